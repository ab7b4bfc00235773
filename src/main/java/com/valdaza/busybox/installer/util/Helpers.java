/*
 * Root and shell helpers for remounting filesystems, locating, inspecting and removing busybox,
 * setting file modes, and reading system details. Mount handling starts from /proc/mounts.
 * getMounts finds the entry for a mount point, getMount builds remount commands from that entry's
 * device and filesystem type, and setMount picks which mount points cover a given path.
 * setPermissions and removeBusybox wrap their root commands between setMount rw and ro calls.
 * Commands run through CMDProcessor's sh or su runners and are judged by their success flag and
 * output.
 */
package com.valdaza.busybox.installer.util;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;

import com.valdaza.busybox.installer.util.CMDProcessor.CommandResult;
import com.valdaza.busybox.installer.util.CMDProcessor.SH;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Helpers {

	private static final String TAG = "BusyboxHelper";

	private static final String MOUNTS = "/proc/mounts";

	/**
	 * Returns the whitespace-split fields (device, mount point, type, options and so on) of the
	 * first /proc/mounts line whose second field equals path; null when no line matches or the
	 * file can't be read.
	 */
	public static String[] getMounts(String path) {
		try {
			BufferedReader br;
			br = new BufferedReader(new FileReader(MOUNTS), 256);
			String s;
			while ((s = br.readLine()) != null) {
				String[] st = s.split("\\s+");
				if (st.length >= 2) {
					if (st[1].equals(path)) {
						br.close();
						return s.split("\\s+");
					}
				}
			}
			br.close();
		} catch (FileNotFoundException e) {
			Log.d(TAG, "/proc/mounts does not exist");
		} catch (IOException e) {
			Log.d(TAG, "Error reading /proc/mounts");
		}
		return null;
	}

	/**
	 * Tries remount commands in turn and returns true at the first success: mount with the type
	 * and device from /proc/mounts, then the same through toolbox, then busybox mount by mount
	 * point alone. The busybox form is the only attempt when the mount point is not listed.
	 */
	public static boolean getMount(String mountPoint, String value) {
		CMDProcessor cmd = new CMDProcessor();

		String[] s = Helpers.getMounts(mountPoint);
		if (s != null && s.length >= 3) {
			CommandResult res = cmd.su.runWaitFor("mount -o " + value + ",remount -t " + s[2] + " "
													+ s[0] + " " + s[1]);
			if (res.success()) {
				return true;
			}
			else {
				if (cmd.su.runWaitFor("toolbox mount -o " + value + ",remount -t " + s[2] + " "
										+ s[0] + " " + s[1]).success()) {
					return true;
				}
			}
		}
		return cmd.su.runWaitFor("busybox mount -o remount," + value + " " + mountPoint)
						.success();
	}

	/**
	 * Builds, without running, the first command getMount would try, falling back to the busybox
	 * form.
	 */
	public static String getMountCommand(String mountPoint, String value) {
		String[] s = Helpers.getMounts(mountPoint);
		if (s != null && s.length >= 3) {
			return "mount -o " + value + ",remount -t " + s[2] + " " + s[0] + " " + s[1];
		}
		else {
			return "busybox mount -o remount," + value + " " + mountPoint;
		}
	}

	public static List<String> getMountPoints() {
		List<String> mounts = new ArrayList<String>();
		try {
			BufferedReader br;
			br = new BufferedReader(new FileReader(MOUNTS), 256);
			String s;
			while ((s = br.readLine()) != null) {
				String[] st = s.split("\\s+");
				if (st.length >= 2) {
					mounts.add(st[1]);
				}
			}
			br.close();
		} catch (FileNotFoundException e) {
			Log.d(TAG, "/proc/mounts does not exist");
		} catch (IOException e) {
			Log.d(TAG, "Error reading /proc/mounts");
		}

		return mounts;
	}

	/**
	 * For root itself or a file directly under root, remounts /. Otherwise it remounts every
	 * listed mount point other than / that equals the path or is a directory prefix of it.
	 * Example: /system/xbin/busybox matches /system but not /sys. The results of getMount are
	 * ignored.
	 */
	public static void setMount(String path, String value) {
		File f = new File(path);
		if (f.getParentFile() == null || f.getParent().equals("/")) {
			getMount("/", value);
		}
		else {
			for (String s : getMountPoints()) {
				if (!s.equals("/")
					&& (f.getAbsolutePath().equals(s) || f.getAbsolutePath().startsWith(s + "/"))) {
					getMount(s, value);
				}
			}
		}
	}

	public static boolean mountSystemRW() {
		return getMount("/system", "rw");
	}

	public static boolean mountSystemRO() {
		return getMount("/system", "ro");
	}

	public static boolean isBusyboxInstalled() {
		CommandResult res = new CMDProcessor().sh.runWaitFor("busybox");
		return res.success();
	}

	public static boolean isBinaryInstalled(String name) {
		CommandResult result = new CMDProcessor().sh.runWaitFor("busybox which " + name);
		return result.success();
	}

	/**
	 * Asks busybox which first, then checks /system/xbin and then /system/bin with ls; null when
	 * all three fail.
	 */
	public static String getBinaryPath(String busybox, String binaryName) {
		SH sh = new CMDProcessor().sh;
		CommandResult result = sh.runWaitFor(busybox + " which " + binaryName);
		if (result.success() && result.stdout != null) {
			return result.stdout;
		}

		result = sh.runWaitFor("ls /system/xbin/" + binaryName);
		if (result.success()) {
			return "/system/xbin/" + binaryName;
		}

		result = sh.runWaitFor("ls /system/bin/" + binaryName);
		if (result.success()) {
			return "/system/bin/" + binaryName;
		}

		Log.i(TAG, binaryName + " does not exist");
		return null;
	}

	/**
	 * Resolves with getCanonicalPath, and uses busybox readlink -f only when that throws; null for
	 * a null file or when both fail.
	 */
	public static String readlink(String busybox, String file) {
		SH sh = new CMDProcessor().sh;
		String path = null;

		if (file != null) {
			File f = new File(file);
			try {
				path = f.getCanonicalPath();
			} catch (IOException e) {
				// Canonical path failed, try readlink from busybox
				CommandResult result = sh.runWaitFor(busybox + " readlink -f " + file);
				if (result.success()) {
					path = result.stdout;
				}
			}
		}

		return path;
	}

	/**
	 * Returns N/A instead of null when the binary is not found.
	 */
	public static String getBinaryDir(String binary) {
		String bb = "busybox";
		String path = getBinaryPath(bb, binary);
		return path != null ? new File(path).getParent() : "N/A";
	}

	/**
	 * Prefers busybox --list, which prints one applet per line. If that fails, it parses the usage
	 * text from running busybox bare: every token after the line ending in functions: is an
	 * applet, with commas stripped and blank tokens dropped.
	 */
	public static List<String> getBusyboxApplets(String busyboxExec) {
		List<String> commands = new ArrayList<String>();
		SH sh = new CMDProcessor().sh;
		CommandResult res = sh.runWaitFor(busyboxExec + " --list");

		if (res.success()) {

			String resList[] = res.stdout.split("[\r\n]+");
			commands.addAll(Arrays.asList(resList));

		}
		else {
			res = sh.runWaitFor(busyboxExec);

			if (res.success()) {

				String resList[] = res.stdout.split("[\r\n]+");

				boolean startAdding = false;

				for (String line : resList) {
					if (startAdding) {
						String[] values = line.split("\\s+");
						for (String s : values) {
							s = s.replace(",", "");
							if (!s.trim().equals("")) {
								commands.add(s);
							}
						}
					}
					else if (line.trim().endsWith("functions:")) {
						startAdding = true;
						continue;
					}
				}
			}
		}

		return commands;
	}

	/**
	 * The version is the second whitespace-separated word of the first output line. N/A is kept
	 * when the command fails or that line has too few words.
	 */
	public static String getBusyboxVersion(String busyboxLocation) {
		String version = "N/A";
		SH sh = new CMDProcessor().sh;
		CommandResult res = sh.runWaitFor(busyboxLocation);
		if (res.success()) {
			try {
				String output = res.stdout.split("[\r\n]+")[0];
				version = output.split("\\s+")[1];
			} catch (IndexOutOfBoundsException ignored) {}
		}
		return version;
	}

	/**
	 * Repeats: find busybox, delete it as root between rw and ro remounts, and loop again while
	 * busybox still answers and the delete succeeded. Returns true only when the last delete
	 * succeeded and no busybox answers afterwards, and false when none was found.
	 */
	public static boolean removeBusybox() {
		boolean successful = false;
		SH su;
		while (true) {
			String installedPath = getBinaryPath("busybox", "busybox");
			successful = false;
			if (installedPath != null) {
				setMount(installedPath, "rw");
				CMDProcessor cmd = new CMDProcessor();
				su = cmd.su;
				successful = su.runWaitFor("busybox rm -f \"" + installedPath + "\"").success();
				setMount(installedPath, "ro");
			}
			if (isBusyboxInstalled() && successful)
				continue;
			else
				break;
		}
		return successful;
	}

	/**
	 * Tries each chmod variant in order as root until one succeeds, with the file's mount made
	 * writable around the attempts.
	 */
	public static boolean setPermissions(String permissions, String file) {
		boolean success = false;

		String[] cmds = { "chmod", "toolbox chmod", Constants.CHMOD, "busybox chmod", "/system/bin/toolbox chmod" };

		CMDProcessor cmd = new CMDProcessor();
		SH sh = cmd.su;
		setMount(file, "rw");
		for (String s : cmds) {
			CommandResult out = sh.runWaitFor(s + " " + permissions + " " + file);
			if (out.success()) {
				success = true;
				break;
			}
		}
		setMount(file, "ro");

		return success;
	}

	/**
	 * Uses ro.modversion when it is set and nonempty, otherwise Build.DISPLAY.
	 */
	public static String getRomVersion() {
		String version = Build.DISPLAY;

		CMDProcessor cmd = new CMDProcessor();
		CommandResult result = cmd.sh.runWaitFor("getprop " + "ro.modversion");
		if (result.success() && !result.stdout.equals("")) {
			version = result.stdout;
		}

		return version;
	}

	/**
	 * Free space is free blocks times block size; for example, 1,000 blocks of 4,096 bytes gives
	 * 4,096,000 bytes, formatted for display. N/A remains if the size calls throw
	 * IllegalArgumentException.
	 */
	public static String getAvailableSystemStorage(Context ctx) {
		StatFs stat = new StatFs("/system");
		String result = "N/A";

		try {
			@SuppressWarnings("deprecation")
			long blockSize = stat.getBlockSize(), freeBlocks = stat.getFreeBlocks(), sdAvailSize = freeBlocks
									* blockSize;
			result = Formatter.formatFileSize(ctx, sdAvailSize);
		} catch (IllegalArgumentException e) {}
		return result;
	}

	/**
	 * Deletes any existing file first and then writes the contents; a failure is only logged.
	 */
	public static void writeNewFile(String path, String contents) {
		File f = new File(path);
		if (f.exists())
			f.delete();
		try {
			FileWriter fstream = new FileWriter(f);
			BufferedWriter out = new BufferedWriter(fstream);
			out.write(contents);
			out.close();
		} catch (Exception e) {
			Log.d(TAG, "Failed to create " + path + " File contents: " + contents);
		}
	}
}
