/*
 * Python keywords, comments that start with # or are triple-quoted blocks, and the literals True,
 * False and None.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.rules;

import java.util.regex.Pattern;

public class PythonPatterns extends GenericPatterns {

  @Override
  public Pattern keywordPattern() {
    return Pattern.compile("\\b(" +
        "and|as|assert|async|await|break|class|continue|def|del|elif|else|except|finally" +
        "|for|from|global|if|import|in|is|lambda|nonlocal|not|or|pass|print|raise|return" +
        "|try|while|with|yield" +
        ")\\b");
  }

  @Override
  public Pattern commentPattern() {
    // The lazy *? ends a triple-quoted block at the first closing triple quote.
    return Pattern.compile("#.*|\"\"\"(?:.|[\\n\\r])*?\"\"\"");
  }

  @Override
  public Pattern literalPattern() {
    return Pattern.compile("\\b(True|False|None)\\b");
  }
}
