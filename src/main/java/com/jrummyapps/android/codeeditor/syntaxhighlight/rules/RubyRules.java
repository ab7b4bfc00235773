/*
 * Overrides only the keyword pattern, matching Ruby reserved words and core class names as whole,
 * case-sensitive words.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.rules;

import java.util.regex.Pattern;

public class RubyRules extends GenericPatterns
{
    @Override
    public Pattern getKeywords()
    {
        // 'File::Stat' comes before 'File', so the longer name is tried first and matched whole.
        return Pattern.compile("\\b(alias|and|BEGIN|begin|break|case|class|def|define_method|defined|do|each|else|elsif|END|end|ensure|false|for|if|in|module|new|next|nil|not|or|raise|redo|rescue|retry|return|self|super|then|throw|true|undef|unless|until|when|while|yield|Array|Bignum|Binding|Class|Continuation|Dir|Exception|FalseClass|File::Stat|File|Fixnum|Float|Hash|Integer|IO|MatchData|Method|Module|NilClass|Numeric|Object|Proc|Range|Regexp|String|Struct::TMS|Symbol|ThreadGroup|Thread|Time|TrueClass)\\b");
    }
}
