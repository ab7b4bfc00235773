/*
 * Supplies CSS patterns for comments, single-character operators, declarations and selectors;
 * literals are the declaration values.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.rules;

import java.util.regex.Pattern;

public class CssPatterns extends GenericPatterns {

  @Override
  public Pattern blockCommentPattern() {
    return Pattern.compile("/\\*(?:.|[\\n\\r])*?\\*/");
  }

  @Override
  public Pattern operatorPattern() {
    return Pattern.compile("(!|,|\\(|\\)|\\+|\\-|\\*|<|>|=|\\.|\\?|;|:|\\{|\\}|\\[|\\])");
  }

  public Pattern cssPropertyPattern() {
    // In "color: red;" group 1 is "color" and group 2 is " red".
    return Pattern.compile("(.+?):(.+?);");
  }

  public Pattern cssValuePattern() {
    return Pattern.compile(":(.+?);");
  }

  /** The selector before a block's '{'. */
  public Pattern selectors() {
    // Lazy growth stops where only whitespace and "{" follow: in "a.b > c {" the match is "a.b >
    // c".
    return Pattern.compile("[^{};/\\s][^{};/]*?(?=\\s*\\{)");
  }

  public Pattern properties() {
    return cssPropertyPattern();
  }

  @Override
  public Pattern literalPattern() {
    return cssValuePattern();
  }
}
