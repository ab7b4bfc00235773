/*
 * Java's keywords, double-quoted strings only, and extra patterns for character literals and
 * annotations, on top of GenericPatterns.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.rules;

import java.util.regex.Pattern;

public class JavaRules extends GenericPatterns {

  @Override
  public Pattern keywordPattern() {
    return Pattern.compile("\\b(" +
        "abstract|assert|boolean|break|byte|case|catch|char|class|const|continue|default|do" +
        "|double|else|enum|extends|false|final|finally|float|for|goto|if|implements|import" +
        "|instanceof|int|interface|long|native|new|null|package|private|protected|public" +
        "|return|short|static|strictfp|super|switch|synchronized|this|throw|throws|transient" +
        "|true|try|void|volatile|while" +
        ")\\b");
  }

  @Override
  public Pattern stringPattern() {
    // Single quotes are left out here, unlike the default, because stringLiterals matches them.
    return Pattern.compile("\"(?:\\\\.|[^\"\\\\\\n])*\"");
  }

  /** Character literals such as 'a' and '\n'. */
  public Pattern stringLiterals() {
    // The + needs at least one character, so '' does not match.
    return Pattern.compile("'(?:\\\\.|[^'\\\\\\n])+'");
  }

  public Pattern annotations() {
    return Pattern.compile("@\\w+");
  }
}
