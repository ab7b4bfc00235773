/*
 * Colors source text with a caller-supplied GenericPatterns set, so one class serves any language
 * whose rules fit its six shared categories. setupRules turns each rule into a PatternHighlighter
 * paired with a theme color. highlight applies them after the base pass, with comments last.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jrummyapps.android.codeeditor.syntaxhighlight.SyntaxHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.rules.GenericPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;

public class GlobalHighlighter extends SyntaxHighlighter<GenericPatterns> {

  private PatternHighlighter comments;
  private PatternHighlighter keywords;
  private PatternHighlighter strings;
  private PatternHighlighter numbers;
  private PatternHighlighter literals;
  private PatternHighlighter types;

  protected GlobalHighlighter(Parcel in) {
    super(in);
  }

  /**
   * Unlike the other highlighters here, this one takes its rules from the caller instead of
   * creating them in the constructor.
   */
  public GlobalHighlighter(@NonNull SyntaxColorTheme theme, @NonNull GenericPatterns rules, @Nullable String language) {
    super(theme, rules, language);
  }

  /**
   * Keywords and types are skipped when their pattern is null, while literals, strings, numbers
   * and comments run with no such check. The order is literals, strings, keywords, types, numbers,
   * then comments.
   */
  @Override
  public Editable highlight(Editable editable) {
    super.highlight(editable);
    literals.highlight(editable);
    strings.highlight(editable);
    if (keywords.pattern != null) keywords.highlight(editable);
    if (types.pattern != null) types.highlight(editable);
    numbers.highlight(editable);
    comments.highlight(editable);
    return editable;
  }

  /**
   * Numbers and comments both get setClearExisting(SDK_AT_LEAST_M), and the other four
   * highlighters do not.
   */
  @Override
  protected void setupRules(SyntaxColorTheme theme, GenericPatterns rules) {
    super.setupRules(theme, rules);
    comments = new PatternHighlighter(theme.comment, rules.comments()).setClearExisting(SDK_AT_LEAST_M);
    keywords = new PatternHighlighter(theme.keyword, rules.keywords());
    strings = new PatternHighlighter(theme.string, rules.strings());
    numbers = new PatternHighlighter(theme.number, rules.numbers()).setClearExisting(SDK_AT_LEAST_M);
    literals = new PatternHighlighter(theme.bool, rules.literals());
    types = new PatternHighlighter(theme.classAttr, rules.types());
  }

  public static final Parcelable.Creator<GlobalHighlighter> CREATOR = new Parcelable.Creator<GlobalHighlighter>() {
    @Override
    public GlobalHighlighter createFromParcel(Parcel in) {
      return new GlobalHighlighter(in);
    }

    @Override
    public GlobalHighlighter[] newArray(int size) {
      return new GlobalHighlighter[size];
    }
  };
}
