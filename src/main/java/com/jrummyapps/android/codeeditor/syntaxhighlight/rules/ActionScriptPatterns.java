/*
 * Supplies the ActionScript keyword set: reserved words plus type names and global functions such
 * as parseInt and isNaN. The alternation sits between word boundaries and has no case-insensitive
 * flag, so "isNaN(x)" matches while "isnan" or "parseIntValue" do not.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.rules;

import java.util.regex.Pattern;

public class ActionScriptPatterns extends GenericPatterns {

  @Override
  public Pattern keywordPattern() {
    return Pattern.compile("\\b(" +
        "-Infinity|\\.\\.\\.rest" +
        "|Array|as|AS3|Boolean|break" +
        "|case|catch|const|continue" +
        "|Date|decodeURI|decodeURIComponent|default|delete|do|dynamic" +
        "|each|else|encodeURI|encodeURIComponent|escape|extends" +
        "|false|final|finally|flash_proxy|for" +
        "|get|if|implements|import|in|include|Infinity|instanceof" +
        "|int|internal|is|isFinite|isNaN|isXMLName" +
        "|label|namespace|NaN|native|new|null|Null|Number" +
        "|Object|object_proxy|override" +
        "|parseFloat|parseInt|private|protected|public" +
        "|return|set|static|String|super|switch" +
        "|this|throw|true|try|typeof|uint|undefined|unescape|use|void" +
        "|while|with" +
        ")\\b");
  }
}
