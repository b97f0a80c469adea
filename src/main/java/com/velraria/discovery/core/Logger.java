/*
 * Prints tag, colon and message to standard output; untagged calls use a default tag, and debug
 * output matches info.
 */
package com.velraria.discovery.core;

class Logger
{

	public static void info(String msg)
	{
		infoWithTag("skyde", msg);
	}

	public static void infoWithTag(String tag, String msg)
	{
		System.out.println(tag + ":" + msg);
	}

	public static void debug(String msg)
	{
		debugWithTag("skyde", msg);
	}

	public static void debugWithTag(String tag, String msg)
	{
		System.out.println(tag + ":" + msg);
	}
}
