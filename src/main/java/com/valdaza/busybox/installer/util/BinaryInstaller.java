/*
 * Copies a binary into an install directory through a root shell, gives it mode 4755 (setuid,
 * rwxr-xr-x), and can have busybox create its applet symlinks. installBinary remounts /system
 * read/write, creates the target directory when it is missing, calls copyOver, then sets
 * permissions, and remounts /system read-only whatever the outcome. copyOver tries a fixed list of
 * dd, cat and cp variants in order and stops at the first one that succeeds.
 */
package com.valdaza.busybox.installer.util;

import android.util.Log;

import com.valdaza.busybox.installer.util.CMDProcessor.CommandResult;
import com.valdaza.busybox.installer.util.CMDProcessor.SH;

import java.io.File;

public class BinaryInstaller {

	private static final String TAG = "BinaryInstaller";
	private String mBinaryPath, mInstallLocation, mBinaryName;

	public BinaryInstaller(String binaryPath, String installLocation, String binaryName) {
		mBinaryPath = binaryPath;
		mInstallLocation = installLocation;
		mBinaryName = binaryName;
	}

	public boolean installBinary() {
		String dest = new File(mInstallLocation, mBinaryName).getAbsolutePath();
		boolean success = false;
		SH su = new CMDProcessor().su;

		// A failed remount is only logged; the directory creation and copy are still attempted.
		if (!Helpers.mountSystemRW()) {
			Log.d(TAG, "Failed to mount system read/write;");
		}

		if (!new File(mInstallLocation).isDirectory())
			su.runWaitFor("mkdir -p " + mInstallLocation);

		// The result reflects only the copy: a chmod failure is logged, but installBinary still
		// returns true.
		if (copyOver(mBinaryPath, dest)) {
			success = true;
			if (!Helpers.setPermissions("4755", dest)) {
				Log.d(TAG, "Failed to give permissions to " + dest);
			}
		}

		Helpers.mountSystemRO();

		return success;
	}

	/**
	 * Makes the filesystem holding busyboxLocation writable, runs busybox --install -s to create
	 * symlinks there, remounts it read-only, and returns the install command's success flag.
	 */
	public boolean symlinkBusybox(String busyboxLocation) {
		Helpers.setMount(busyboxLocation, "rw");

		CommandResult install = new CMDProcessor().su.runWaitFor("busybox --install -s "
																+ busyboxLocation);
		if (!install.success()) {
			Log.i(TAG, "Failed to symlink busybox. --install applet most likely not found.");
		}

		Helpers.setMount(busyboxLocation, "ro");
		return install.success();
	}

	public static boolean copyOver(String original, String destination) {
		CommandResult result;
		SH su = new CMDProcessor().su;
		// The order is plain commands on PATH, then toolbox on PATH, then toolbox by absolute
		// path, and last the source binary itself invoked as a multi-call tool with the applet
		// name as its first argument.
		String[] cat = { "dd if=\"" + original + "\" of=\"" + destination + "\"",
						"cat \"" + original + "\" > \"" + destination + "\"",
						"cp \"" + original + "\" \"" + destination + "\"",
						"toolbox dd if=\"" + original + "\" of=\"" + destination + "\"",
						"toolbox cat \"" + original + "\" > \"" + destination + "\"",
						"toolbox cp \"" + original + "\" \"" + destination + "\"",
						"/system/bin/toolbox dd if=\"" + original + "\" of=\"" + destination + "\"",
						"/system/bin/toolbox cat \"" + original + "\" > \"" + destination + "\"",
						"/system/bin/toolbox cp \"" + original + "\" \"" + destination + "\"",
						original + " dd if=\"" + original + "\" of=\"" + destination + "\"",
						original + " cat \"" + original + "\" > \"" + destination + "\"",
						original + " cp \"" + original + "\" \"" + destination + "\"" };
		for (String cmd : cat) {
			result = su.runWaitFor(cmd);
			if (result.success()) {
				return true;
			}
			else if (Constants.IS_DEBUG) {
				Log.d(TAG, "Copying over '" + original + "' failed.");
				Log.d(TAG, "cmd: " + cmd);
				Log.d(TAG, "stdout: " + result.stdout);
				Log.d(TAG, "stderr: " + result.stderr);
				Log.d(TAG, "exit_code: " + result.exit_value);
			}
		}
		return false;
	}

}
