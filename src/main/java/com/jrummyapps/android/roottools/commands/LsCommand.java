package com.jrummyapps.android.roottools.commands;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.root.RootUtils;
import app.shell.Shell;
import app.shell.ShellException;
import app.util.StringArrays;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.shell.tools.Box;
import com.jrummyapps.android.shell.tools.BusyBox;
import com.jrummyapps.android.shell.tools.ToolBox;
import com.jrummyapps.android.shell.tools.ToyBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds and runs an ls -l command, then parses its lines into LsEntry objects with a parser
 * chosen for the installed utility box.
 */
public class LsCommand {

  /**
   * volatile lets the double-checked locking in getInstance publish a fully built instance.
   */
  private static volatile LsCommand instance;

  @NonNull
  private final LsParser parser;
  private final boolean directoryOnly;
  @Nullable
  private final Box utilityBox;
  private final boolean showHidden;
  private final boolean showInode;
  private final boolean numericIds;

  LsCommand(LsCommandBuilder builder) {
    this.parser = builder.parser;
    this.utilityBox = builder.utilityBox;
    this.directoryOnly = builder.absolutePaths;
    this.showHidden = builder.directoryOnly;
    this.showInode = builder.showHidden;
    this.numericIds = builder.showInode;
  }

  @Nullable
  public static LsEntry getEntry(@NonNull String path) {
    // Returns null when the shell fails or when the listing does not yield exactly one entry.
    final LsCommand lsCommand = builder().setAbsolutePaths(true).build();
    try {
      final List<LsEntry> entries = lsCommand.listPath(path);
      if (entries.size() == 1) return entries.get(0);
    } catch (ShellException ignore) {
    }
    return null;
  }

  public static LsCommand getInstance() {
    if (instance == null) {
      synchronized (LsCommand.class) {
        if (instance == null) instance = builder().build();
      }
    }
    return instance;
  }

  /**
   * Lists the entries at the given path.
   *
   * @param su   true to run the command as root.
   * @param path The path to list.
   * @return The parsed entries, or an empty list if the shell fails.
   */
  public static List<LsEntry> listEntries(boolean su, @NonNull String path) {
    final LsCommand lsCommand = getInstance();
    try {
      return lsCommand.listUsingShell(su, path);
    } catch (ShellException ignore) {
      return Collections.emptyList();
    }
  }

  public static LsCommandBuilder builder() {
    return new LsCommandBuilder();
  }

  /**
   * Test if a {@link LocalFile} needs root access.
   * <p/>
   * This happens if an su binary is available and the file either cannot be read or is one of:
   * <ul> <li>{@code /}</li> <li>{@code /proc}</li> <li>{@code /system/bin}</li>
   * <li>{@code /system/xbin}</li> </ul>
   *
   * @param file The file to check.
   * @return true if root access is needed to read the file.
   */
  public static boolean needsRootAccess(LocalFile file) {
    // Paths are compared exactly, so "/system/bin/" with a trailing slash does not match.
    return RootUtils.hasSuBinary() && (!file.canRead() || StringArrays.contains(
        new String[]{"/", "/proc", "/system/bin", "/system/xbin"}, file.path));
  }

  /**
   * Builds the ls command to list the contents of the given path.
   *
   * @param path The path to list.
   */
  public String buildCommand(@NonNull String path) {
    // Collapses doubled slashes, e.g. "/sdcard//a" becomes "/sdcard/a". A run of three still
    // leaves two.
    String dir = path.replaceAll("//", "/");
    StringBuilder cmd = new StringBuilder();
    if (utilityBox != null) {
      cmd.append(utilityBox.path);
      cmd.append(' ');
    }
    cmd.append("ls -l");

    if (showHidden) {
      // toolbox gets 'a'. Other boxes get 'A', which leaves out . and .. from the listing.
      if (utilityBox instanceof ToolBox) {
        cmd.append('a');
      } else {
        cmd.append('A');
      }
    }

    if (directoryOnly) {
      cmd.append('d');
    }

    if (showInode) {
      cmd.append('i');
    }
    if (numericIds) {
      cmd.append('n');
    }

    cmd.append(" '");
    // Single-quotes the path and rewrites each embedded quote, so the shell sees one literal
    // argument, e.g. it's becomes 'it'\''s'.
    cmd.append(dir.replace("'", "'\\''"));
    cmd.append("'");

    return cmd.toString();
  }

  /**
   * Runs the {@code ls} command in the given session and parses its output, line by line.
   *
   * @param session Shell session to use
   * @param path    The path to list
   */
  public List<LsEntry> parseOutput(@NonNull Shell.Session session, @NonNull String path) {
    List<LsEntry> entries = new ArrayList<>();
    for (String line : session.run(buildCommand(path)).output) {
      // Skips the block-count summary line.
      if (line.startsWith("total")) continue;
      try {
        final LsEntry entry = parser.parseLine(path, line);
        // Rejected lines are logged and dropped, so the result can be shorter than the output.
        if (!".".equals(entry.name) && !"..".equals(entry.name)) entries.add(entry);
      } catch (LsParser.LsParseException e) {
        e.printStackTrace();
      }
    }
    return entries;
  }

  public List<LsEntry> listPath(@NonNull String path) throws ShellException {
    final boolean su = needsRootAccess(new LocalFile(path));
    return listUsingShell(su, path);
  }

  public List<LsEntry> listUsingShell(boolean su, @NonNull String path) throws ShellException {
    final Shell.Session session = su ? Shell.SU.session() : Shell.SH.session();
    return parseOutput(session, path);
  }

  public static final class LsCommandBuilder {
    LsParser parser;
    @Nullable
    Box utilityBox = RootUtils.getUtilityBox();
    boolean absolutePaths = false;
    boolean directoryOnly = true;
    boolean showHidden = false;
    boolean showInode = true;

    LsCommandBuilder() {
    }

    public LsCommand build() {
      // An explicit parser always wins. Otherwise each known box gets its own parser, and with no
      // known box the SDK level decides: Nougat and later use LsParser2.
      if (parser == null) {
        if (utilityBox instanceof BusyBox) {
          parser = new BusyBoxLsParser(absolutePaths);
        } else if (utilityBox instanceof ToyBox) {
          parser = new LsParser2(absolutePaths);
        } else if (utilityBox instanceof ToolBox) {
          parser = new ToolBoxLsParser(absolutePaths);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          parser = new LsParser2(absolutePaths);
        } else {
          parser = new ToolBoxLsParser(absolutePaths);
        }
      }
      return new LsCommand(this);
    }

    public LsCommandBuilder setAbsolutePaths(boolean absolutePaths) {
      this.absolutePaths = absolutePaths;
      return this;
    }
  }
}
