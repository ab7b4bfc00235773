/*
 * Colors CSS text in an Editable with four pattern highlighters built from CssPatterns and the
 * theme. setupRules must assign them before highlight runs. highlight applies the base pass and
 * then selectors, properties, values and comments, in that order.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jrummyapps.android.codeeditor.syntaxhighlight.SyntaxHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.rules.CssPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;

public class CssHighlighter extends SyntaxHighlighter<CssPatterns> {

  private PatternHighlighter selectors;
  private PatternHighlighter comments;
  private PatternHighlighter values;
  private PatternHighlighter properties;

  protected CssHighlighter(Parcel in) {
    super(in);
  }

  public CssHighlighter(@NonNull SyntaxColorTheme theme, @Nullable String language) {
    super(theme, new CssPatterns(), language);
  }

  /**
   * Comments run last, so their spans are added after the others. Returns the Editable passed in,
   * and every field must already be set.
   */
  @Override
  public Editable highlight(Editable editable) {
    super.highlight(editable);
    selectors.highlight(editable);
    properties.highlight(editable);
    values.highlight(editable);
    comments.highlight(editable);
    return editable;
  }

  /**
   * Values use the theme's bool color with rules.literals(). Only the comments highlighter gets
   * setClearExisting(SDK_AT_LEAST_M).
   */
  @Override
  protected void setupRules(SyntaxColorTheme theme, CssPatterns rules) {
    super.setupRules(theme, rules);
    selectors = new PatternHighlighter(theme.tagBegin, rules.selectors());
    properties = new PatternHighlighter(theme.attribute, rules.properties());
    values = new PatternHighlighter(theme.bool, rules.literals());
    comments = new PatternHighlighter(theme.comment, rules.comments()).setClearExisting(SDK_AT_LEAST_M);
  }

  /**
   * Restores instances from a Parcel through the protected constructor.
   */
  public static final Parcelable.Creator<CssHighlighter> CREATOR = new Parcelable.Creator<CssHighlighter>() {
    @Override
    public CssHighlighter createFromParcel(Parcel in) {
      return new CssHighlighter(in);
    }

    @Override
    public CssHighlighter[] newArray(int size) {
      return new CssHighlighter[size];
    }
  };
}
