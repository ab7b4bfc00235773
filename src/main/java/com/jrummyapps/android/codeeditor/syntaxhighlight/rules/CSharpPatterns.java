/*
 * Supplies the C# keyword pattern; all other patterns come from GenericPatterns.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.rules;

import java.util.regex.Pattern;

public class CSharpPatterns extends GenericPatterns {

  @Override
  public Pattern keywordPattern() {
    // The \b on both sides keeps a keyword from matching inside a longer word, so "int" is
    // coloured alone but not within "print" or "pointer", while "internal" matches as its own
    // keyword.
    return Pattern.compile("\\b(" +
        "abstract|as|base|bool|break|byte|case|catch|char|checked|class|const|continue" +
        "|decimal|default|delegate|do|double|else|enum|event|explicit|extern|finally|fixed|float" +
        "|for|foreach|goto|if|implicit|in|int|interface|internal|is|lock|long|namespace|new" +
        "|object|operator|out|override|params|private|protected|public|readonly|ref|return" +
        "|sbyte|sealed|short|sizeof|stackalloc|static|string|struct|switch|this|throw|try" +
        "|typeof|uint|ulong|unchecked|unsafe|ushort|using|var|virtual|void|volatile|while" +
        ")\\b");
  }
}
