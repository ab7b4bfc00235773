/*
 * Turns one line of `ls -l` style output into an `LsEntry`. The constructor hands a regex to the
 * base class, and `parseLine` matches the line against it as `linePattern`. It then takes the
 * captured columns and converts them with inherited helpers for names, link targets, sizes and
 * times. Any failure, including a line that does not match, is rethrown as an `LsParseException`
 * that carries the offending line.
 */
package com.jrummyapps.android.roottools.commands;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LsParser2 extends LsParser {

  /**
   * The inode, link-count and size columns are optional, so listings that lack them still match.
   * Capture groups are: 1 inode, 2 mode, 3 links, 4 owner, 5 group, 6 size, 7 an extra number, 8
   * date, 9 name. For a device line such as `3,   1`, group 6 takes `3,` and group 7 takes `1`.
   */
  private static final Pattern LS_PATTERN = Pattern.compile(
    "^" +
      "\\s*" +
      "(\\d+)?" +                      // inode
      "\\s?" +
      "([rwxSTstdcb\\-lp?]{10})" +     // filemode
      "\\s+" +
      "(\\d+)?" +                      // links
      "\\s?" +
      "(\\S+)" +                       // owner
      "\\s+" +
      "(\\S+)" +                       // group
      "\\s+" +
      "([0-9,]+)?" +                   // size
      "\\s+" +
      "(\\d+)?" +                      // unused
      "\\s?" +
      "([0-9\\-]{10}\\s+[0-9:]{5}|[A-Z][a-z]{2}\\s+[0-9]{1,2}\\s+[0-9:]{4,5})" + // date
      "\\s" +
      "(.*)"                           // filename
  );

  public LsParser2(boolean allowAbsolutePaths) {
    super(LS_PATTERN, allowAbsolutePaths);
  }

  /**
   * Returns the default when an optional group did not match (null), or when the text is not a
   * number or overflows an `int`.
   */
  private int parseIntOrDefault(String string, int defaultVal) {
    if (string == null) {
      return defaultVal;
    }
    try {
      return Integer.parseInt(string);
    } catch (NumberFormatException e) {
      return defaultVal;
    }
  }

  @Override
  public LsEntry parseLine(String path, String line) throws LsParseException {
    try {
      // `matches()` must consume the whole line, so the trailing `(.*)` takes everything after the
      // date as the name.
      Matcher matcher = linePattern.matcher(line);

      if (!matcher.matches()) {
        throw new LsParseException("The line does not match the regex");
      }

      String inodeString = matcher.group(1);
      String fileModeString = matcher.group(2);
      String numLinksString = matcher.group(3);
      String ownerString = matcher.group(4);
      String groupString = matcher.group(5);
      String fileSizeString = matcher.group(6);
      String dateString = matcher.group(8);
      String fileNameString = matcher.group(9);

      // The first mode character is the entry type, for example `d` or `l`. It decides the name
      // and arrow handling, the size parsing and the directory flag.
      char type = fileModeString.charAt(0);
      String fileName = stripSymlinkArrow(fileNameString, type);
      String symlink = resolveLinkTarget(path, fileNameString, type);

      return LsEntry.newBuilder()
        .setPath(joinPath(path, fileName))
        .setPermissions(fileModeString)
        .setName(fileName)
        .setLinkTarget(symlink)
        .setOwner(ownerString)
        .setGroup(groupString)
        .setSize(parseSize(fileSizeString, type))
        .setModifiedTime(parseTime(dateString))
        .setInode(parseLongOrDefault(inodeString, -1L))
        .setLinkCount(parseIntOrDefault(numLinksString, -1))
        .setDirectory(isDirectoryEntry(symlink, type))
        .setSymlink(type == 'l')
        .setType(type)
        .build();
    } catch (Exception e) {
      // The "does not match" exception thrown above is also caught here, so it becomes the cause
      // of this wrapper.
      throw new LsParseException("Error parsing line: '" + line + "'", e);
    }
  }
}
