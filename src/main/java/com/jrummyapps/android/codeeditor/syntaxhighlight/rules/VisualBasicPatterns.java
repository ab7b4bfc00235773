/*
 * Visual Basic keywords matched in any case, comments after an apostrophe or REM, and strings
 * without escapes.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.rules;

import java.util.regex.Pattern;

public class VisualBasicPatterns extends GenericPatterns {

  @Override
  public Pattern keywordPattern() {
    return Pattern.compile("\\b(" +
        "AddHandler|And|AndAlso|As|Boolean|ByRef|Byte|ByVal|Call|Case|Catch|Class|Const" +
        "|Dim|Do|Double|Each|Else|ElseIf|End|Enum|Error|Exit|False|Finally|For|Function|Get" +
        "|GoTo|If|Implements|Imports|In|Inherits|Integer|Interface|Is|Let|Long|Loop|Me|Module" +
        "|New|Next|Not|Nothing|Object|On|Option|Optional|Or|OrElse|Private|Property|Protected" +
        "|Public|ReDim|Resume|Return|Select|Set|Shared|Single|Static|Step|String|Structure|Sub" +
        "|Then|Throw|To|True|Try|Until|Wend|While|With" +
        ")\\b", Pattern.CASE_INSENSITIVE);
  }

  @Override
  public Pattern commentPattern() {
    // (?i) covers only the REM branch, so rem and Rem also start a comment.
    return Pattern.compile("'.*|(?i)\\bREM\\b.*");
  }

  @Override
  public Pattern stringPattern() {
    // A doubled quote inside a string is matched as two strings.
    return Pattern.compile("\"[^\"\\n]*\"");
  }
}
