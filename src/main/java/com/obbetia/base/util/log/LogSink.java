/*
 * The receiving end of Logger: each method gets one finished record to output.
 */
package com.obbetia.base.util.log;

public interface LogSink {
	
	public void info(LogRecord record);
	
	public void warn(LogRecord record);
}
