/*
 * Colors JSON text with four pattern highlighters built from StringLiteralPatterns and the theme.
 * highlight runs the base pass and then literals, strings, keys and numbers, in that order, with
 * no comments pass.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jrummyapps.android.codeeditor.syntaxhighlight.SyntaxHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.rules.StringLiteralPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;

public class JsonHighlighter extends SyntaxHighlighter<StringLiteralPatterns> {

  private PatternHighlighter literals;
  private PatternHighlighter strings;
  private PatternHighlighter keys;
  private PatternHighlighter numbers;

  protected JsonHighlighter(Parcel in) {
    super(in);
  }

  public JsonHighlighter(@NonNull SyntaxColorTheme theme, @Nullable String language) {
    super(theme, new StringLiteralPatterns(), language);
  }

  /**
   * Keys run after strings, so key spans are added after any string spans over the same text.
   * Returns the Editable passed in.
   */
  @Override
  public Editable highlight(Editable editable) {
    super.highlight(editable);
    literals.highlight(editable);
    strings.highlight(editable);
    keys.highlight(editable);
    numbers.highlight(editable);
    return editable;
  }

  /**
   * Only numbers get setClearExisting(SDK_AT_LEAST_M). Keys use the attribute color and literals
   * the bool color.
   */
  @Override
  protected void setupRules(SyntaxColorTheme theme, StringLiteralPatterns rules) {
    super.setupRules(theme, rules);
    keys = new PatternHighlighter(theme.attribute, rules.keys());
    strings = new PatternHighlighter(theme.string, rules.strings());
    numbers = new PatternHighlighter(theme.number, rules.numbers()).setClearExisting(SDK_AT_LEAST_M);
    literals = new PatternHighlighter(theme.bool, rules.literals());
  }

  /**
   * Restores instances from a Parcel through the protected constructor.
   */
  public static final Parcelable.Creator<JsonHighlighter> CREATOR = new Parcelable.Creator<JsonHighlighter>() {
    @Override
    public JsonHighlighter createFromParcel(Parcel in) {
      return new JsonHighlighter(in);
    }

    @Override
    public JsonHighlighter[] newArray(int size) {
      return new JsonHighlighter[size];
    }
  };
}
