/*
 * Supplies Pascal keywords, type names and a few routines such as writeln, as one alternation
 * between word boundaries.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.rules;

import java.util.regex.Pattern;

public class PascalPatterns extends GenericPatterns {

  @Override
  public Pattern keywordPattern() {
    // Every entry is lowercase and no case-insensitive flag is set, so "begin" matches but "Begin"
    // or "BEGIN" does not. In "writeln(", "write" matches first, \b fails before "l", and
    // backtracking reaches "writeln".
    return Pattern.compile("\\b(" +
        "abs|addr|and|ansichar|ansistring|array|as|asm|begin|boolean|byte|cardinal|case|char|class|comp|const" +
        "|constructor|currency|destructor|div|do|double|downto|else|end|except|exports|extended" +
        "|false|file|finalization|finally|for|function|goto|if|implementation|in|inherited" +
        "|int64|initialization|integer|interface|is|label|library|longint|longword" +
        "|mod|nil|not|object|of|on|or|packed|pansichar|pansistring|pchar|pcurrency|pdatetime|pextended|pint64" +
        "|pointer|private|procedure|program|property|pshortstring|pstring|pvariant|pwidechar|pwidestring" +
        "|protected|public|published|raise|real|real48|record|repeat" +
        "|set|shl|shortint|shortstring|shr|single|smallint|string" +
        "|then|threadvar|to|true|try|type" +
        "|unit|until|uses|val|var|variant" +
        "|while|widechar|widestring|with|word|write|writeln|xor" +
        ")\\b");
  }

}
