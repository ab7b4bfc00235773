package com.jrummyapps.android.codeeditor.syntaxhighlight.rules;

import java.util.regex.Pattern;

public class HtmlRules extends GenericPatterns {

  /** The opening and closing brackets of a tag with its name. */
  public Pattern tags() {
    return Pattern.compile("</?[\\w:.-]+|/?>|<[!?][\\w-]*|\\?>");
  }

  /** An attribute name inside a tag, followed by '='. */
  public Pattern attributeNames() {
    return Pattern.compile("\\b[\\w:.-]+(?=\\s*=\\s*[\"'])");
  }

  public Pattern attributeValues() {
    return Pattern.compile("(?<==)\\s*(\"[^\"]*\"|'[^']*')");
  }

  /** The body of a script or style element. */
  public Pattern scripts() {
    return Pattern.compile("(?s)(?<=<(?:script|style)[^<>]{0,200}>).*?(?=</(?:script|style)>)");
  }

  /** Entities such as &amp; and &#169;. */
  @Override
  public Pattern numberPattern() {
    return Pattern.compile("&#?\\w+;");
  }

  @Override
  public Pattern commentPattern() {
    return Pattern.compile("<!--(?:.|[\\n\\r])*?-->");
  }
}
