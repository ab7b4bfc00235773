/*
 * Overrides only the keyword pattern with Scala reserved words, each matched as a whole,
 * case-sensitive word, so 'value' does not match 'val'.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.rules;

import java.util.regex.Pattern;

public class ScalaRules extends GenericPatterns
{
    @Override
    public Pattern getKeywords()
    {
        return Pattern.compile("\\b(val|sealed|case|def|true|trait|implicit|forSome|import|match|object|null|finally|super|override|try|lazy|for|var|catch|throw|type|extends|class|while|with|new|final|yield|abstract|else|do|if|return|protected|private|this|package|false)\\b");
    }
}
