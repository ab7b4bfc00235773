/*
 * Static wrappers that carry out file and process operations through shell commands. Each locates
 * a binary with `RootUtils`, builds a command line with file paths single-quoted by `shellQuote`,
 * and runs it through `Shell.DEFAULT`. They return the command's success or parsed output.
 * Commands that modify files run through `RootUtils.runCommandOnMount(s)`, except the copy, which
 * remounts the destination itself. When the binary is missing, some operations fall back to
 * `java.io.File` methods, and others return false or null.
 */
package com.jrummyapps.android.roottools.commands;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.root.RootUtils;
import app.shell.CommandResult;
import app.shell.Shell;
import app.util.Log2;

import com.jrummyapps.android.files.FileOperations;
import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.storage.MountPoint;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnixCommands {

  /**
   * Wraps the value in single quotes and turns each embedded `'` into `'\''`, which closes the
   * quote, adds an escaped quote and reopens it. For example, `it's` becomes `'it'\''s'`.
   */
  private static String shellQuote(@NonNull String value) {
    return "'" + value.replace("'", "'\\''") + "'";
  }

  @Nullable
  public static String readFiles(@NonNull File... files) {
    // Returns the concatenated output of `cat` over all the files. It returns null when `cat` is
    // missing or the command fails.
    String command = RootUtils.findBinary("cat");
    if (command == null) return null;

    for (File file : files) {
      command += " " + shellQuote(RootUtils.toPrimaryStoragePath(file));
    }
    CommandResult r = Shell.DEFAULT.run(command);
    return r.isSuccessful() ? r.getOutput() : null;
  }

  public static boolean changeMode(@NonNull String mode, boolean recursive, @NonNull File... files) {
    String command = RootUtils.findBinary("chmod");
    // An empty file list fails before any command is run. The mode is passed unquoted, as given
    // (for example `755`).
    if (command == null || files.length == 0) return false;

    if (recursive) {
      command += " -R";
    }
    command += " " + mode;

    for (File file : files) {
      command += " " + shellQuote(file.getAbsolutePath());
    }

    return RootUtils.runCommandOnMounts(files, command).isSuccessful();
  }

  public static boolean changeModeNonRecursive(@NonNull String mode, @NonNull File... files) {
    return changeMode(mode, false, files);
  }

  public static boolean setOwnerIds(int uid, int gid, boolean followSymlinks, @NonNull File... files) {
    // Numeric ids are passed as text. This path is never recursive, and `followSymlinks` only
    // controls `-L`.
    return changeOwnerFollowingLinks("" + uid, "" + gid, followSymlinks, files);
  }

  public static boolean setOwnerIdsNonRecursive(int uid, int gid, @NonNull File... files) {
    return changeOwnerFollowingLinks("" + uid, "" + gid, false, files);
  }

  public static boolean changeOwner(@NonNull String owner,
                                    @Nullable String group,
                                    boolean recursive,
                                    boolean followLinks,
                                    @NonNull File... files) {
    String chown = RootUtils.findBinary("chown");
    if (chown == null || files.length == 0) return false;

    StringBuilder command = new StringBuilder();
    command.append(chown);
    command.append(" ");
    if (recursive) {
      command.append("-R ");
    }
    if (followLinks) {
      command.append("-L ");
    }

    // A null or empty group changes only the owner. For example, owner `1000` with group `1000`
    // becomes `1000:1000`.
    if (!TextUtils.isEmpty(group)) {
      owner = owner + ":" + group;
    }
    command.append(owner);

    for (File file : files) {
      command.append(" ").append(shellQuote(file.getAbsolutePath()));
    }

    return RootUtils.runCommandOnMounts(files, command.toString()).isSuccessful();
  }

  public static boolean changeOwnerFollowingLinks(@NonNull String owner, @Nullable String group, boolean followLinks, @NonNull File... files) {
    return changeOwner(owner, group, false, followLinks, files);
  }

  public static boolean changeOwnerNonRecursive(@NonNull String user, @NonNull String group, @NonNull File... files) {
    return changeOwnerFollowingLinks(user, group, false, files);
  }

  public static boolean copyFile(@NonNull File source, @NonNull File destination) {
    return copyFileOptionally(source, destination, false);
  }

  public static boolean copyFileOptionally(@NonNull File source, @NonNull File destination, boolean preservePermissions) {
    // Uses the first of `cp`, `cat` or `dd` found. Directories can only be copied with `cp`. The
    // `endsWith` checks work on the binary's full path.
    String command = RootUtils.findFirstBinary("cp", "cat", "dd");
    if (command == null || (source.isDirectory() && !command.endsWith("cp"))) {
      return false;
    }

    if (command.endsWith("cp")) {
      command += " ";
      if (source.isDirectory()) {
        command += "-R ";
      }
      if (preservePermissions) {
        command += "-p ";    // preserve mode,ownership,timestamp
      }
      command += "-f ";        // force copy

      command += shellQuote(RootUtils.toPrimaryStoragePath(source)) + " " + shellQuote(RootUtils.toPrimaryStoragePath(destination));
      // `cp -p` already copies mode and ownership, so the separate permission step below is
      // skipped for `cp`.
      preservePermissions = false;
    }
    else if (command.endsWith("cat")) {
      // The shell `>` redirect writes the destination, so the destination is created or truncated.
      command += " " + shellQuote(RootUtils.toPrimaryStoragePath(source)) + " > " + shellQuote(RootUtils.toPrimaryStoragePath(destination));
    }
    else {
      command += " if=" + shellQuote(RootUtils.toPrimaryStoragePath(source)) + " of=" + shellQuote(RootUtils.toPrimaryStoragePath(destination));
    }

    // If the destination's mount is read-only, it is remounted read-write. It goes back to
    // read-only below only when this call did the remount. A failed lookup is ignored and the copy
    // is still tried.
    boolean didRemount = false;
    MountPoint mountPoint = null;
    try {
      mountPoint = MountPoint.fromPath(destination.getAbsolutePath());
      if (mountPoint.isReadOnly()) {
        didRemount = mountPoint.remount("rw");
      }
    } catch (MountPoint.MountPointException e) {
      // don't try
    }

    CommandResult result = Shell.DEFAULT.run(command);

    // For `cat` and `dd`, the source's octal mode and uid/gid are applied to the copy. A failure
    // here is only logged and does not change the returned result.
    if (result.isSuccessful() && preservePermissions) {
      try {
        FilePermission permission = FilePermission.fromPath(source.getAbsolutePath());
        changeModeNonRecursive(permission.octal, destination);
        UnixCommands.setOwnerIds(permission.ownerId, permission.groupId, false, destination);

      } catch (Exception e) {
        Log2.warn("Failed to set permission on " + destination.getPath());
      }
    }

    if (didRemount) {
      mountPoint.remount("ro");
    }

    // The result reflects only the copy command, not the permission step or the remount.
    return result.isSuccessful();
  }

  /**
   * File-API fallback used only when `rm` is missing. Symlinked directories are deleted as links
   * instead of being descended into. The return value reflects only deleting `currFile`, which
   * fails if any child could not be removed.
   */
  private static boolean deleteRecursively(@NonNull File currFile) {
    if (currFile.isDirectory()) {
      File[] files = currFile.listFiles();

      if (files == null) { // could not be listed
        return currFile.delete();
      }

      for (File f : files) {
        if (f.isDirectory() && !FileOperations.isSymlink(f)) {
          deleteRecursively(f);
        } else {
          f.delete();
        }
      }
    }

    return currFile.delete();
  }

  public static boolean killProcessByName(@NonNull String name) {
    // `killall` is tried first. If it is missing or fails, the code looks up a pid with `pidof`
    // and sends `kill -9`.
    String command = RootUtils.findBinary("killall");
    if (command != null) {
      CommandResult killall = Shell.DEFAULT.run(command + " " + name);
      if (killall.isSuccessful()) {
        return true;
      }
    }

    command = RootUtils.findBinary("kill");
    if (command == null) {
      return false;
    }
    final String pidof = RootUtils.findBinary("pidof");
    int pid = -1;
    if (pidof != null) {
      final CommandResult pidResult = Shell.DEFAULT.run(pidof + " " + name);
      if (pidResult.isSuccessful()) {
        try {
          // The whole output must parse as one number. Output listing several pids fails to parse,
          // leaving the pid at -1, so the method returns false.
          pid = Integer.parseInt(pidResult.getOutput());
        } catch (NumberFormatException ignored) {
        }
      }
    }
    if (pid != -1) {
      return Shell.DEFAULT.run(command + " -9 " + pid).isSuccessful();
    }

    return false;
  }

  public static boolean createSymlink(@NonNull File source, @NonNull File destination) {
    String command = RootUtils.findBinary("ln");
    if (command == null) return false;

    // The link target is the source path text as given, not converted to the primary storage path,
    // so a relative source stays relative.
    return RootUtils.runCommandOnMount(destination, command + " -s " + shellQuote(source.toString()) + " " + shellQuote(destination.toString())).isSuccessful();
  }

  @Nullable
  public static String computeMd5(@NonNull File file) {
    // Prefers `md5sum`, then `md5`. It returns null when neither exists, the command fails or the
    // output does not start with 32 hex digits.
    String md5 = RootUtils.findFirstBinary("md5sum", "md5");
    if (md5 == null) {
      return null;
    }

    CommandResult result = Shell.DEFAULT.run(md5 + " " + shellQuote(RootUtils.toPrimaryStoragePath(file)));
    if (!result.isSuccessful()) {
      return null;
    }

    Matcher matcher = Pattern.compile("^([A-Fa-f0-9]{32})").matcher(result.getOutput());
    return matcher.find() ? matcher.group(1) : null;
  }

  public static boolean makeDirectories(@NonNull File destination) {
    String command = RootUtils.findBinary("mkdir");
    if (command == null) {
      // Without `mkdir`, this falls back to `File.mkdirs()`. With it, `-p` creates missing parents
      // and accepts an existing directory.
      return destination.mkdirs();
    }

    return RootUtils.runCommandOnMount(destination, command + " -p " + shellQuote(RootUtils.toPrimaryStoragePath(destination))).isSuccessful();
  }

  public static boolean moveFile(@NonNull File source, @NonNull File destination) {
    String command = RootUtils.findBinary("mv");
    if (command == null) {
      // Without `mv`, this falls back to `File.renameTo`. Otherwise `mv -f` overwrites an existing
      // destination.
      return source.renameTo(destination);
    }

    return RootUtils.runCommandOnMount(destination, command + " -f " + shellQuote(RootUtils.toPrimaryStoragePath(source)) + " " + shellQuote(RootUtils.toPrimaryStoragePath(destination))).isSuccessful();
  }

  public static boolean deleteFile(@NonNull File toDelete) {
    String command = RootUtils.findBinary("rm");
    if (command == null) {
      if (toDelete.isDirectory()) {
        return deleteRecursively(toDelete);
      }
      return toDelete.delete();
    }

    // Whether the target is a directory is checked through the Java file API, and that decides
    // whether `-R` is added.
    boolean isDirectory = toDelete.isDirectory();
    command += " ";
    if (isDirectory) {
      command += "-R ";
    }
    command += "-f ";
    command += shellQuote(RootUtils.toPrimaryStoragePath(toDelete));

    return RootUtils.runCommandOnMount(toDelete, command).isSuccessful();
  }

  public static boolean setProperty(@NonNull String property, @NonNull String value) {
    // Only the value is quoted. For example, `setProperty("sys.powerctl", "reboot")` runs `setprop
    // sys.powerctl 'reboot'`.
    String command = "setprop " + property + " " + shellQuote(value);
    return Shell.DEFAULT.run(command).isSuccessful();
  }

  @Nullable
  public static String computeSha1(@NonNull File file) {
    // Returns the leading 40-hex-digit hash from `sha1sum`. It returns null if the binary is
    // missing, the command fails or no such hash starts the output.
    String sha1sum = RootUtils.findBinary("sha1sum");
    if (sha1sum == null) {
      return null;
    }

    CommandResult result = Shell.DEFAULT.run(sha1sum + " " + shellQuote(RootUtils.toPrimaryStoragePath(file)));
    if (!result.isSuccessful()) {
      return null;
    }

    Matcher matcher = Pattern.compile("^([A-Fa-f0-9]{40})").matcher(result.getOutput());
    return matcher.find() ? matcher.group(1) : null;
  }
}
