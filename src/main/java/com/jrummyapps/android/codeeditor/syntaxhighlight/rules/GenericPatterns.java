package com.jrummyapps.android.codeeditor.syntaxhighlight.rules;

import java.util.regex.Pattern;

/**
 * The patterns of a language, with defaults for a C-like text. Each kind of pattern goes by
 * three names (keywordPattern, getKeywords, keywords); each name calls the next, so a subclass may
 * override any one of them and every caller gets it. A null pattern colours nothing.
 */
public class GenericPatterns implements LanguagePatterns {

  public Pattern keywordPattern() {
    return null;
  }

  public Pattern getKeywords() {
    return keywordPattern();
  }

  public Pattern keywords() {
    return getKeywords();
  }

  public Pattern blockCommentPattern() {
    return Pattern.compile("/\\*(?:.|[\\n\\r])*?\\*/");
  }

  public Pattern commentPattern() {
    return Pattern.compile("//.*|" + blockCommentPattern().pattern());
  }

  public Pattern getComments() {
    return commentPattern();
  }

  public Pattern comments() {
    return getComments();
  }

  public Pattern stringPattern() {
    return Pattern.compile("\"(?:\\\\.|[^\"\\\\\\n])*\"|'(?:\\\\.|[^'\\\\\\n])*'");
  }

  public Pattern getStrings() {
    return stringPattern();
  }

  public Pattern strings() {
    return getStrings();
  }

  public Pattern numberPattern() {
    return Pattern.compile("\\b(0[xX][0-9a-fA-F]+|\\d*\\.?\\d+(?:[eE][-+]?\\d+)?)[fFdDlL]?\\b");
  }

  public Pattern getNumbers() {
    return numberPattern();
  }

  public Pattern numbers() {
    return getNumbers();
  }

  public Pattern literalPattern() {
    return Pattern.compile("\\b(true|false|null)\\b");
  }

  public Pattern getLiterals() {
    return literalPattern();
  }

  public Pattern literals() {
    return getLiterals();
  }

  public Pattern constants() {
    return literals();
  }

  public Pattern typePattern() {
    return null;
  }

  public Pattern getTypes() {
    return typePattern();
  }

  public Pattern types() {
    return getTypes();
  }

  /** A quoted name followed by ':', as in JSON. */
  public Pattern keyPattern() {
    return Pattern.compile("\"(?:\\\\.|[^\"\\\\\\n])*\"(?=\\s*:)");
  }

  public Pattern getKeys() {
    return keyPattern();
  }

  public Pattern keys() {
    return getKeys();
  }

  /** The name before '=' at the start of a line, as in a properties file. */
  public Pattern propertyNames() {
    return Pattern.compile("(?m)^\\s*[\\w.\\-]+(?=\\s*=)");
  }

  public Pattern variablePattern() {
    return Pattern.compile("\\$\\{\\S+?\\}|\\$\\w+");
  }

  public Pattern getBracedVariables() {
    return variablePattern();
  }

  public Pattern operatorPattern() {
    return Pattern.compile("[-+*/%=<>!&|^~?:;,.(){}\\[\\]]");
  }
}
