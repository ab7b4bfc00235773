/*
 * Starts an "sh" or "su" shell process, feeds it one command on standard input and gathers exit
 * status, stdout and stderr into a CommandResult. canSU runs "id" through the su shell to check
 * for root.
 */
package com.valdaza.busybox.installer.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs a command through an "su" or an "sh" process and waits for it to end.
 */
public class CMDProcessor {

	private static final String TAG = "CMDProcessor";

	public final SH sh = new SH("sh");
	public final SH su = new SH("su");

	/** Whether a root shell can be had: "su" runs "id" and reports uid 0. */
	public boolean canSU() {
		CommandResult result = su.runWaitFor("id");
		// The null check covers the failure path, where stdout is null; "id" run as root prints
		// uid=0 among its fields.
		return result.success() && result.stdout != null && result.stdout.contains("uid=0");
	}

	public static class SH {

		private final String mShell;

		public SH(String shell) {
			mShell = shell;
		}

		/** Writes the command to the shell's input and waits for the shell to exit. */
		public CommandResult runWaitFor(String command) {
			Process process = null;
			try {
				process = new ProcessBuilder(mShell).start();
				OutputStream stdin = process.getOutputStream();
				// The trailing exit ends the shell after the command, and closing stdin also gives
				// it end of input.
				stdin.write((command + "\nexit\n").getBytes());
				stdin.flush();
				stdin.close();
				// Stderr is drained on its own thread while stdout is read here, so a full pipe on
				// either side can't stall the process.
				StreamReader stderr = new StreamReader(process.getErrorStream());
				stderr.start();
				String stdout = readAll(process.getInputStream());
				int exit = process.waitFor();
				// Joining after waitFor makes sure the stderr text is complete before it is used.
				stderr.join();
				return new CommandResult(exit, stdout, stderr.text);
			} catch (IOException | InterruptedException e) {
				Log.d(TAG, "Failed running: " + command, e);
				// A shell that can't start or an interrupted wait gives exit -1, null stdout and
				// the exception's message as stderr.
				return new CommandResult(-1, null, e.getMessage());
			} finally {
				// Runs on success and failure alike, ending the process.
				if (process != null) process.destroy();
			}
		}
	}

	static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
		// Decodes with the platform charset and trims surrounding whitespace, including the final
		// newline.
		return out.toString().trim();
	}

	private static class StreamReader extends Thread {
		private final InputStream mIn;
		String text;

		StreamReader(InputStream in) {
			mIn = in;
		}

		@Override
		public void run() {
			try {
				text = readAll(mIn);
			} catch (IOException e) {
				text = e.getMessage();
			}
		}
	}

	public static class CommandResult {
		public final int exit_value;
		public final String stdout;
		public final String stderr;

		public CommandResult(int exitValue, String stdout, String stderr) {
			this.exit_value = exitValue;
			this.stdout = stdout;
			this.stderr = stderr;
		}

		public boolean success() {
			return exit_value == 0;
		}
	}
}
