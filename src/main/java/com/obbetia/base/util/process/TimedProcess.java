/*
 * Waits up to a time limit for a started process to exit, while a helper thread reads its standard
 * output and then its standard error and logs each line as a warning. waitFor starts the drainer,
 * joins it for timeoutSeconds, and returns the exit code the drainer stored. If no code was
 * stored, the process is destroyed and TimeoutException is thrown. setTimeoutSeconds only takes
 * effect if it is called before waitFor.
 */
package com.obbetia.base.util.process;

import com.obbetia.base.util.log.LogHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeoutException;

/**
 * Drains a process's output on a separate thread and waits for its exit code
 * up to a timeout.
 */
public class TimedProcess {

	Process m_process;
	StreamDrainer m_drainer;
	private int timeoutSeconds = 5;

	public TimedProcess(Process p) {
		m_process = p;

		m_drainer = new StreamDrainer();
	}

	public void setTimeoutSeconds(int s) {
		timeoutSeconds = s;
	}

	public int waitFor() throws InterruptedException, TimeoutException {
		m_drainer.start();

		try {
			// join returns when the drainer ends or the limit passes; e.g. 5 seconds waits at most
			// 5000 ms, and a value of 0 makes join wait with no limit.
			m_drainer.join(timeoutSeconds * 1000);

			int result = -1;
			if (m_drainer.exitCode == null) {
				// the command is stopped, which also ends the drainer
				m_process.destroy();
				throw new TimeoutException();
			} else {
				result = m_drainer.exitCode;
			}

			return result;
		} catch (InterruptedException inter) {
			m_drainer.interrupt();
			Thread.currentThread().interrupt();
			throw inter;
		}
	}

	private class StreamDrainer extends Thread {
		private Integer exitCode;

		@Override
		public void run() {
			try {
				InputStream inputStream = m_process.getInputStream();
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

				while (true) {
					String line = bufferedReader.readLine();
					if (line == null)
						break;
					LogHelper.warn("STDOUT>" + line);
				}

				InputStream errorStream = m_process.getErrorStream();

				InputStreamReader errorStreamReader = new InputStreamReader(errorStream);
				BufferedReader errorBufferedReader = new BufferedReader(errorStreamReader);

				while (true) {
					String line = errorBufferedReader.readLine();
					if (line == null)
						break;
					LogHelper.warn("STDERR>" + line);
				}

				try {
					// exitCode stays null if the drainer is interrupted here or hits an
					// IOException, and waitFor treats that the same as a timeout.
					exitCode = m_process.waitFor();
					
				} catch (InterruptedException e) {
					return;
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}
}
