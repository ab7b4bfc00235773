/*
 * Overrides the comment and number patterns for key=value text and adds value and separator
 * patterns keyed on '='.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.rules;

import java.util.regex.Pattern;

public class PropertiesRules extends GenericPatterns
{

    @Override
    public Pattern getComments()
    {
        return Pattern.compile("\\s#.*|^#.*");
    }

    @Override
    public Pattern getNumbers()
    {
        // For example, 'x=1.5' yields group 1 '1.5', but '= 1.5' fails because \b does not hold
        // between '=' and a space.
        return Pattern.compile("=\\b(\\d*[.]?\\d+)\\b");
    }


    public Pattern getValue()
    {
        return Pattern.compile("=.*");
    }

    public Pattern getSeparator()
    {
        return Pattern.compile("=");
    }

}
