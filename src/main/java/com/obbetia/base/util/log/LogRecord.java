package com.obbetia.base.util.log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogRecord {

	public String time ="";
	public String className ="";
	public String methodName ="";
	public String lineNumber ="";
	public String message ="";
	public String tag = null;

	protected int flags = 0; // control the log format

	public LogRecord() {
	}

	/**
	 * @param flag
	 *            control the output format
	 * @param msg
	 *            the message
	 * @param desc
	 *            the tag, or null to use the caller's class name
	 */
	public LogRecord(int flag, String msg, String desc) {
		flags = flag;
		// 记录时间
		if ((flag & 0x1) > 0) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			time += df.format(new Date());
		}
		// 记录类名、方法名和行号
		StackTraceElement ste = new Throwable().getStackTrace()[3];
		// Frame 3 is the caller of LogHelper: 0 is this constructor, 1 Logger, 2 LogHelper.
		if ((flag & 0x2) > 0) {
			className = ste.getClassName();
		}
		if ((flag & 0x4) > 0) {
			methodName = ste.getMethodName();
		}
		if ((flag & 0x8) > 0) {
			lineNumber = "" + ste.getLineNumber();
		}

		message = msg;
		tag = desc;
	}

	public String toString() {
		// Flags 0 give the bare message with no brackets.
		if (flags == 0) {
			return message;
		}

		String ts = "";
		// With flags 0x3 the text is "[<time> <class>]msg"; no space comes before the message.
		ts += "[";
		if ((flags & 0x1) > 0)
			ts += time;
		if ((flags & 0x2) > 0)
			ts += " " + className;
		if ((flags & 0x4) > 0)
			ts += ":" + methodName;
		if ((flags & 0x8) > 0)
			ts += " " + lineNumber;
		ts += "]";
		ts += message;

		return ts;
	}
}
