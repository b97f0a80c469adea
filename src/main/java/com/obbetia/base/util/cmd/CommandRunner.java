package com.obbetia.base.util.cmd;

import com.obbetia.base.util.log.LogHelper;
import com.obbetia.base.util.process.TimedProcess;

/**
 * Helper used to run commands with a timeout. 有超时功能的命令执行器
 */
public class CommandRunner {
	/**
	 * Supported shell commands.
	 */
	public static enum LinuxCommand {
		LINUX_CMD_CHMOD, LINUX_CMD_MV, LINUX_CMD_CP, LINUX_CMD_PING, LINUX_CMD_PM_INSTALL, 
		LINUX_CMD_SYNC, LINUX_CMD_COUNT;
	}

	/**
	 * Runs the given command with optional arguments.
	 * 
	 * @param ln the command to run
	 * @param arg the arguments appended to the command, may be null or empty
	 * @return the exit code, or -1 on failure or timeout
	 */
	public static int run(LinuxCommand ln, String arg) {
		String cmd = "";
		// Seconds allowed for the command; only pm install gets more, 200 instead of 5.
		int time = 5;
		
		switch (ln) {
		case LINUX_CMD_CHMOD:
			cmd = "chmod";
			break;
		case LINUX_CMD_MV:
			cmd = "mv";
			break;
		case LINUX_CMD_CP:
			cmd = "cp";
			break;
		case LINUX_CMD_PING:
			cmd = "ping";
			break;
		case LINUX_CMD_PM_INSTALL:
			cmd = "pm install";
			time = 200;
			break;
		case LINUX_CMD_SYNC:
			cmd = "sync";
			break;
		default:
			return -1; // -1 means error.
		}

		// Arguments follow one space; null or empty leaves the bare command.
		if (arg != null && !arg.equals("")) {
			cmd += " " + arg;
		}
		LogHelper.info("execCmd: " + cmd + " and the delay time is " + time);

		int code = -1;
		try {
			// exec splits the string on whitespace with no shell, so an argument cannot contain a
			// space.
			Process process = Runtime.getRuntime().exec(cmd);
			TimedProcess wrappedProcess = new TimedProcess(process);
			wrappedProcess.setTimeoutSeconds(time);
			// A timeout throws, so code stays -1, the same as a launch failure.
			code = wrappedProcess.waitFor();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return code;
	}
}
