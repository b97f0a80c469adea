/*
 * Forwards log records to Android's Log at info or warn priority. Each record is tagged with its
 * own tag or, when that is null, with the caller's class name stripped of its package, and
 * stripped names are cached per full class name.
 */
package com.obbetia.base.util.log;

import android.util.Log;

import java.util.Hashtable;

public class AndroidLogSink implements LogSink
{
	private Hashtable<String, String> shortNameCache = new Hashtable<String, String>();

	/**
	 * Returns the text after the last dot, or the whole name when there is no dot or the dot comes
	 * first; e.g. "a.b.Foo" gives "Foo".
	 */
	private String shortName(String className)
	{
		String shortName = shortNameCache.get(className);
		if (shortName == null)
		{
			int idx = className.lastIndexOf('.');
			if (idx > 0)
			{
				shortName = className.substring(idx + 1);
			}
			else
			{
				shortName = className;
			}
			shortNameCache.put(className, shortName);
		}
		return shortName;
	}

	@Override
	public void info(LogRecord record)
	{
		if (record.tag != null)
		{
			Log.i(record.tag, record.toString());
		}
		else
		{
			Log.i(shortName(record.className), record.toString());
		}
	}

	@Override
	public void warn(LogRecord record)
	{
		if (record.tag != null)
		{
			Log.w(record.tag, record.toString());
		}
		else
		{
			Log.w(shortName(record.className), record.toString());
		}
	}

}
