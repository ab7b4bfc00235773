/*
 * Marks pattern sets; extending Serializable lets a highlighter write its patterns into a Parcel.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.rules;

import java.io.Serializable;

public interface LanguagePatterns extends Serializable {

}
