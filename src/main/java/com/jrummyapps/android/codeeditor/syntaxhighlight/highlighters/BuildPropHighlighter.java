/*
 * Colors property-file text in an Editable by running five highlighters after the base class pass.
 * setupRules builds them from the theme and a PropertiesRules instance. highlight then applies
 * them in a fixed order that ends with comments. The numbers pass uses a nested highlighter that
 * colors a match only when the text after it is whitespace-separated or numeric.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jrummyapps.android.codeeditor.syntaxhighlight.SyntaxHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.rules.PropertiesRules;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.ThemeAttribute;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BuildPropHighlighter extends SyntaxHighlighter<PropertiesRules> {

  /**
   * Each highlighter field stays null until setupRules assigns it, and highlight dereferences all
   * five without a null check.
   */
  private PatternHighlighter values;
  private PatternHighlighter comments;
  private PatternHighlighter keys;
  private PatternHighlighter literals;
  private ValueHighlighter numbers;

  protected BuildPropHighlighter(Parcel in) {
    super(in);
  }

  public BuildPropHighlighter(@NonNull SyntaxColorTheme theme, @Nullable String language) {
    super(theme, new PropertiesRules(), language);
  }

  /**
   * Runs the base pass, then keys, numbers, values, literals and comments over the same Editable.
   * Later passes add their spans after earlier ones, so comment spans come last. Returns the
   * Editable it was given.
   */
  @Override
  public Editable highlight(Editable editable) {
    super.highlight(editable);
    keys.highlight(editable);
    numbers.highlight(editable);
    values.highlight(editable);
    literals.highlight(editable);
    comments.highlight(editable);
    return editable;
  }

  /**
   * Pairs each theme color with a rule pattern, and only the comments highlighter gets
   * setClearExisting(SDK_AT_LEAST_M). The numbers field is a ValueHighlighter fed rules.strings()
   * with the string color.
   */
  @Override
  protected void setupRules(SyntaxColorTheme theme, PropertiesRules rules) {
    super.setupRules(theme, rules);
    keys = new PatternHighlighter(theme.variable, rules.propertyNames());
    values = new PatternHighlighter(theme.attribute, rules.keys());
    comments = new PatternHighlighter(theme.comment, rules.comments()).setClearExisting(SDK_AT_LEAST_M);
    numbers = new ValueHighlighter(theme.string, rules.strings());
    literals = new PatternHighlighter(theme.bool, rules.constants());
  }

  /**
   * Highlights a match when the character after the next one is whitespace, or when the text
   * following the match start up to the line end parses as a number.
   */
  private static class ValueHighlighter extends PatternHighlighter {

    ValueHighlighter(ThemeAttribute color, Pattern pattern) {
      super(color, pattern);
    }

    /**
     * Skips any match with fewer than two characters after its end. A match is colored when the
     * character at end + 1 is whitespace. Otherwise the text from the match start to the next
     * newline, minus its first character, must parse as a float. For a match starting at '=' in
     * "=320\n", that text is "320", so start..end is colored.
     */
    @Override
    public void highlight(Editable e) {
      String text = e.toString();
      final int len = text.length();
      Matcher m = pattern.matcher(e);
      while (m.find()) {
        int end = m.end();
        if (end + 1 >= len) {
          continue;
        }

        if (Character.isWhitespace(text.charAt(end + 1))) {
          applySpans(e, m.start(), end);
          continue;
        }

        // If no newline follows the match, indexOf gives -1 and substring throws. The catch then
        // drops that match, as it does for any text Float.parseFloat rejects.
        try {
          int startIndex = m.start();
          String substring = text.substring(startIndex);
          int endIndex = substring.indexOf("\n");
          String number = substring.substring(1, endIndex);
          //noinspection ResultOfMethodCallIgnored
          Float.parseFloat(number);
          applySpans(e, startIndex, end);
        } catch (Exception ignored) {
        }
      }
    }
  }

  /**
   * Rebuilds the highlighter through the Parcel constructor when it is restored from a Parcel.
   */
  public static final Parcelable.Creator<BuildPropHighlighter> CREATOR = new Parcelable.Creator<BuildPropHighlighter>() {
    @Override
    public BuildPropHighlighter createFromParcel(Parcel in) {
      return new BuildPropHighlighter(in);
    }

    @Override
    public BuildPropHighlighter[] newArray(int size) {
      return new BuildPropHighlighter[size];
    }
  };
}
