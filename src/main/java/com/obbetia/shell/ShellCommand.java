/*
 * Pairs a key string with a value string; public fields only, no behavior.
 */
package com.obbetia.shell;

public class ShellCommand {
	public String key;
	public String value;
}
