/*
 * Supplies AppleScript's keyword set, covering control words, ordinals such as first and last, and
 * command and class names, as one case-sensitive alternation between word boundaries.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.rules;

import java.util.regex.Pattern;

public class AppleScriptPatterns extends GenericPatterns {

  @Override
  public Pattern keywordPattern() {
    // Word boundaries keep short entries from matching inside longer words: in "everything",
    // "every" matches its letters but \b then fails before "t", so nothing is highlighted.
    // "AppleScript" matches only in that exact casing.
    return Pattern.compile(
        "\\b(" +
            "after" +
            "|before|beginning" +
            "|continue|copy" +
            "|each|end|every" +
            "|from|return" +
            "|get|global" +
            "|in|local" +
            "|named|of|set|some" +
            "|that|the|then|times|to" +
            "|where|whose|with|without" +
            "|first|second|third|fourth|fifth|sixth|seventh|eighth|ninth|tenth|last|front|back|middle" +
            "|activate|add|alias|AppleScript|ask|attachment" +
            "|boolean" +
            "|class|constant" +
            "|delete|duplicate" +
            "|empty|exists" +
            "|false|id|integer|list|make|message|modal|modified" +
            "|new|no|paragraph|pi|properties" +
            "|quit" +
            "|real|record|remove|rest|result|reveal|reverse|run|running" +
            "|save|string" +
            "|true" +
            "|word" +
            "|yes" +
            ")\\b");
  }
}
