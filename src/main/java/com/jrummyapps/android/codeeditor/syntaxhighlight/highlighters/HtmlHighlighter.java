/*
 * Colors HTML text by running six pattern highlighters over an Editable after the base pass.
 * setupRules pairs each HtmlRules pattern with a theme color. highlight runs attribute values,
 * attribute names, tags, scripts, entities and finally comments, so later passes add spans over
 * ranges that earlier ones colored.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jrummyapps.android.codeeditor.syntaxhighlight.SyntaxHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.rules.HtmlRules;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;

public class HtmlHighlighter extends SyntaxHighlighter<HtmlRules> {

    /**
     * All six fields stay null until setupRules assigns them, and highlight uses them without null
     * checks.
     */
    private PatternHighlighter tags;
    private PatternHighlighter attributeNames;
    private PatternHighlighter attributeValues;
    private PatternHighlighter scripts;
    private PatternHighlighter comments;
    private PatternHighlighter entities;

    protected HtmlHighlighter(Parcel in) {
        super(in);
    }

    public HtmlHighlighter(@NonNull SyntaxColorTheme theme, @Nullable String language) {
        super(theme, new HtmlRules(), language);
    }

    /**
     * Returns the same Editable after every pass. Attribute values are colored before attribute
     * names and tags, and comments are colored last.
     */
    @Override
    public Editable highlight(Editable editable) {
        super.highlight(editable);
        attributeValues.highlight(editable);
        attributeNames.highlight(editable);
        tags.highlight(editable);
        scripts.highlight(editable);
        entities.highlight(editable);
        comments.highlight(editable);
        return editable;
    }

    /**
     * The entities highlighter takes rules.numbers() with the number color, and scripts use the
     * backtick color. Only the comments highlighter gets setClearExisting(SDK_AT_LEAST_M).
     */
    @Override
    protected void setupRules(SyntaxColorTheme theme, HtmlRules rules) {
        super.setupRules(theme, rules);
        tags = new PatternHighlighter(theme.tagBegin, rules.tags());
        attributeNames = new PatternHighlighter(theme.attribute, rules.attributeNames());
        attributeValues = new PatternHighlighter(theme.value, rules.attributeValues());
        scripts = new PatternHighlighter(theme.backtick, rules.scripts());
        entities = new PatternHighlighter(theme.number, rules.numbers());
        comments = new PatternHighlighter(theme.comment, rules.comments()).setClearExisting(SDK_AT_LEAST_M);
    }

    /**
     * Parcelable creator that restores the highlighter through the Parcel constructor.
     */
    public static final Parcelable.Creator<HtmlHighlighter> CREATOR = new Parcelable.Creator<HtmlHighlighter>() {
        @Override
        public HtmlHighlighter createFromParcel(Parcel in) {
            return new HtmlHighlighter(in);
        }

        @Override
        public HtmlHighlighter[] newArray(int size) {
            return new HtmlHighlighter[size];
        }
    };
}
