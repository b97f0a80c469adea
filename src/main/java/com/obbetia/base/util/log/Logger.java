package com.obbetia.base.util.log;

public class Logger {
	/**
	 * 控制LogRecord中是否纪录对应的字段
	 * 
	 * 0x1 time
	 * 
	 * 0x2 class
	 * 
	 * 0x4 method
	 * 
	 * 0x8 line
	 */
	protected int level = -1;

	/**
	 * msk picks outputs (0x4 info, 0x2 warn); lvl becomes LogRecord's format flags.
	 */
	public Logger(LogSink instance, int msk, int lvl) {
		mask = msk;
		sink = instance;
		level = lvl;
	}

	public void info(String desc, String message) {
		if ((mask & 0x4) > 0) {
			sink.info(new LogRecord(level, message, desc));
		}
	}

	public void warn(String desc, String message) {
		if ((mask & 0x2) > 0) {
			sink.warn(new LogRecord(level, message, desc));
		}
	}

	/**
	 * Enabled outputs: 0x4 info, 0x2 warn.
	 */
	protected int mask = -1;
	protected LogSink sink = null;
}
