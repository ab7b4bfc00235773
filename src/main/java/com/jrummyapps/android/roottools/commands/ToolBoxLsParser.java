package com.jrummyapps.android.roottools.commands;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses toolbox ls -l lines. Each line may start with an inode, and its date may be ISO or
 * month-day form.
 */
public class ToolBoxLsParser extends LsParser {

  /**
   * Pattern for typical lines output by toolbox ls.
   */
  private static final Pattern toolBoxPattern = Pattern.compile(
      "^\\s*" +                                                                // Preceding whitespace
          "(\\d+)?" +                                                          // inode number is optional
          "\\s?([rwxSTstdcb\\-lp?]{10})" +     // symbolic file permission string
          "\\s+(\\S+)" +                       // uid or user name
          "\\s+(\\S+)" +                       // gid or group name
          "\\s+([0-9,]+)?" +                   // Size. With commas or blank for special files.
          "\\s+(\\d+)?" +                      // link count
          "\\s?" +                             // optional whitespace
          "([0-9\\-]{10}" +                    // date in YYYY-MM-DD format or alternatively:
          "\\s+[0-9:]{5}" +                    // time in HH:MM format
          "|[A-Z][a-z]{2}\\s+[0-9]{1,2}" +     // or in the format Jul 5
          "\\s+[0-9:]{4,5})" +                 // followed by time or year
          "\\s(.*)");                          // filename or link -> dest

  public ToolBoxLsParser(boolean absolutePaths) {
    super(toolBoxPattern, absolutePaths);
  }

  @Override
  public LsEntry parseLine(String dir, String line) throws LsParseException {
    try {
      // matches() must cover the whole line, so any trailing text ends up in the filename group.
      Matcher m = linePattern.matcher(line);

      if (!m.matches()) {
        throw new LsParseException("The line does not match the regex");
      }

      // Group-1 = inode No (may be blank).
      // Group-2 = file permissions.
      // Group-3 = uid.
      // Group-4 = gid.
      // Group-5 = size (may be blank for special files).
      // Group-6 = link count
      // Group-7 = date.
      // Group-8 = The rest (file name or filename -> link)
      String inodeString = m.group(1);
      String permissions = m.group(2);
      String owner = m.group(3);
      String group = m.group(4);
      String sizeStr = m.group(5);
      String dateStr = m.group(7);
      String restOfLine = m.group(8);

      // The first permission character is the file type, e.g. 'd', 'l' or '-'.
      char fileType = permissions.charAt(0);
      String filename = stripSymlinkArrow(restOfLine, fileType);
      String linkTarget = resolveLinkTarget(dir, restOfLine, fileType);
      // An inode of -1 marks a line without an inode column.
      return LsEntry.newBuilder()
          .setPath(joinPath(dir, filename))
          .setPermissions(permissions)
          .setName(filename)
          .setLinkTarget(linkTarget)
          .setOwner(owner)
          .setGroup(group)
          .setSize(parseSize(sizeStr, fileType))
          .setModifiedTime(parseTime(dateStr))
          .setInode(parseLongOrDefault(inodeString, -1))
          .setDirectory(isDirectoryEntry(linkTarget, fileType))
          .setSymlink(fileType == 'l')
          .setType(fileType)
          .build();
    } catch (Exception e) {
      // Every failure, including a date ParseException, is wrapped, so callers catch only one
      // exception type.
      throw new LsParseException("Error parsing line: '" + line + "'", e);
    }
  }
}
