/*
 * Supplies JavaScript keywords, matched case-sensitively as whole words: "for" matches in "for ("
 * but not in "forEach", where \b fails before "E".
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.rules;

import java.util.regex.Pattern;

public class JavaScriptPatterns extends GenericPatterns {

  @Override
  public Pattern keywordPattern() {
    return Pattern.compile("\\b(" +
        "break|case|catch|continue|default|delete|" +
        "do|else|false|for|function|if|in|instanceof|new|null|return|super|" +
        "switch|this|throw|true|try|typeof|var|while|with" +
        ")\\b");
  }
}
