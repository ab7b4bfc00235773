/*
 * Supplies Groovy's keyword set as one case-sensitive alternation between word boundaries; "def"
 * matches in "def x" but not in "define", since \b fails before "i".
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.rules;

import java.util.regex.Pattern;

public class GroovyPatterns extends GenericPatterns {

  @Override
  public Pattern keywordPattern() {
    return Pattern.compile(
        "\\b(" +
            "as|assert" +
            "|break" +
            "|case|catch|class|continue" +
            "|def|default|do" +
            "|else|extends" +
            "|finally|if" +
            "|in|implements|import|instanceof|interface" +
            "|new" +
            "|package|property" +
            "|return" +
            "|switch" +
            "|throw|throws|try" +
            "|while" +
            "|public|protected|private|static" +
            ")\\b");
  }
}
