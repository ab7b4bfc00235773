/*
 * Overrides stringPattern with a lazy match, so "a" + "b" yields two strings, each within one
 * line.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.rules;

import java.util.regex.Pattern;

public class StringLiteralPatterns extends GenericPatterns {

  @Override
  public Pattern stringPattern() {
    return Pattern.compile("\".*?\"");
  }
}
