package com.obbetia.base.util.log;

/**
 * Static logging helper backed by a lazily created Logger. For other format
 * flags or tags use Logger directly.
 */
public class LogHelper {
	/** Creates the shared logger on first use. */
	private static void ensureLogger() {
		if (logger == null) {
			// Mask -1 enables info and warn; format flags 0 log the bare message, with no time or
			// caller.
			logger = new Logger(new AndroidLogSink(), -1, 0);
		}
	}

	/** Logs an info message. */
	public static void info(String message) {
		LogHelper.ensureLogger();
		logger.info(null, message);
	}

	/** Logs a warning message. */
	public static void warn(String message) {
		LogHelper.ensureLogger();
		logger.warn(null, message);
	}

	private static Logger logger = null;
}
