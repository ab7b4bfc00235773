/*
 * Maps a file extension to a highlighter and gives every highlighter its base. The base keeps the
 * language, color theme and pattern set, strips old color and typeface spans before highlighting,
 * and writes itself to a Parcel. The public constructor and setTheme both go through initialize,
 * which stores theme and patterns and then calls setupRules, where subclasses build their passes.
 * highlight here only clears spans, so overrides must call it and add their spans after. The
 * Parcel constructor reads fields in writeToParcel's order and calls setupRules itself.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jrummyapps.android.codeeditor.syntaxhighlight.rules.ActionScriptPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.rules.AppleScriptPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.rules.CppPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.rules.CSharpPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.rules.ColdFusionPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.rules.GenericPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.rules.GroovyPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.rules.JavaScriptPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.rules.LanguagePatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.rules.PascalPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.rules.PerlPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.rules.PhpPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.rules.PowerShellRules;
import com.jrummyapps.android.codeeditor.syntaxhighlight.rules.PythonPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.rules.RubyRules;
import com.jrummyapps.android.codeeditor.syntaxhighlight.rules.CssRules;
import com.jrummyapps.android.codeeditor.syntaxhighlight.rules.ScalaRules;
import com.jrummyapps.android.codeeditor.syntaxhighlight.rules.SqlRules;
import com.jrummyapps.android.codeeditor.syntaxhighlight.rules.VisualBasicPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters.BuildPropHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters.CssHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters.GlobalHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters.HtmlHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters.JavaHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters.JsonHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters.ShellHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;

/**
 * Patterns is the pattern type a subclass works with, so getPatterns and setupRules hand it over
 * already typed.
 */
public abstract class SyntaxHighlighter<Patterns extends LanguagePatterns> implements Parcelable {

  /**
   * True on API 23 and later; it is evaluated once when the class loads, and is protected so
   * subclasses can test it.
   */
  protected static final boolean SDK_AT_LEAST_M = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

  @Nullable protected final String language;
  @NonNull protected SyntaxColorTheme theme;
  @NonNull protected Patterns patterns;

  /**
   * language is assigned before initialize so it is already set when setupRules runs. Since
   * setupRules is called from this constructor, a subclass override runs before that subclass's
   * own field initializers, and sees those fields at their default values.
   */
  public SyntaxHighlighter(@NonNull SyntaxColorTheme theme, @NonNull Patterns patterns, @Nullable String language) {
    this.language = language;
    initialize(theme, patterns);
  }

  /**
   * Reads in exactly the order writeToParcel writes: language, theme, patterns. Changing one side
   * alone misreads the parcel. The passes are then built from what was read, as initialize does.
   */
  protected SyntaxHighlighter(Parcel in) {
    language = in.readString();
    theme = in.readParcelable(SyntaxColorTheme.class.getClassLoader());
    // Under erasure this cast checks only for LanguagePatterns, so a pattern object of another
    // subtype passes here and fails with ClassCastException only where code expects the concrete
    // type.
    patterns = (Patterns) in.readSerializable();
    setupRules(theme, patterns);
  }

  /**
   * Chooses by an exact, case-sensitive match on ext and passes ext on as the language. For
   * example, "php4" falls through the PHP labels to a GlobalHighlighter with PhpPatterns, while
   * "PHP" or "txt" reach default and get GenericPatterns. A null ext throws NullPointerException,
   * as any switch on a null String does.
   */
  public static SyntaxHighlighter createHighlighter(@NonNull SyntaxColorTheme theme, @NonNull String ext) {

    switch (ext) {

      // Though written first, default runs only when no case label matches, since Java picks
      // labels by value, not position.
      default:
        return new GlobalHighlighter(theme, new GenericPatterns(), ext);

      // json highlighter
      case "json":
        return new JsonHighlighter(theme, ext);

      // java highlighter
      case "java":
        return new JavaHighlighter(theme, ext);

      // build.prop highlighter
      case "properties":
      case "conf":
      case "prop":
        return new BuildPropHighlighter(theme, ext);

      case "groovy":
        return new GlobalHighlighter(theme, new GroovyPatterns(), ext);

      case "sql":
        return new GlobalHighlighter(theme, new SqlRules(), ext);

      case "as":
        return new GlobalHighlighter(theme, new ActionScriptPatterns(), ext);

      case "applescript":
      case "scpt":
        return new GlobalHighlighter(theme, new AppleScriptPatterns(), ext);

      case "c":
      case "cpp":
        return new GlobalHighlighter(theme, new CppPatterns(), ext);

      case "cs":
        return new GlobalHighlighter(theme, new CSharpPatterns(), ext);

      case "pascal":
      case "pas":
        return new GlobalHighlighter(theme, new PascalPatterns(), ext);

      case "pl":
      case "plx":
        return new GlobalHighlighter(theme, new PerlPatterns(), ext);

      case "php5":
      case "php":
      case "php3":
      case "php4":
      case "phps"  :
      case "phtml"  :
        return new GlobalHighlighter(theme, new PhpPatterns(), ext);

      case "py":
        return new GlobalHighlighter(theme, new PythonPatterns(), ext);

      case "rb":
      case "rbw":
        return new GlobalHighlighter(theme, new RubyRules(), ext);

      case "ps1":
        return new GlobalHighlighter(theme, new PowerShellRules(), ext);

      case "scl":
      case "scala":
        return new GlobalHighlighter(theme, new ScalaRules(), ext);

      case "sh":
      case "rc":
      case "bsh":
        return new ShellHighlighter(theme, ext);

      case "vb":
      case "vbs":
        return new GlobalHighlighter(theme, new VisualBasicPatterns(), ext);

      case "cfm":
      case "cfml":
        return new GlobalHighlighter(theme, new ColdFusionPatterns(), ext);

      case "scss":
      case "sass":
        return new GlobalHighlighter(theme, new CssRules(), ext);

      case "html":
      case "htm":
      case "xml":
      case "xhtm":
      case "xhtml":
      case "rss":
      case "svg":
        return new HtmlHighlighter(theme, ext);

      case "css":
        return new CssHighlighter(theme, ext);

      case "js":
      case "es":
        return new GlobalHighlighter(theme, new JavaScriptPatterns(), ext);
    }
  }

  /**
   * Removes each span of type clazz that getSpans reports for start..end, and removes it whole, so
   * a span reaching past either end loses its outside part too.
   */
  public static void removeSpansInRange(Editable editable, int start, int end, Class<? extends CharacterStyle> clazz) {
    CharacterStyle[] spans = editable.getSpans(start, end, clazz);
    for (CharacterStyle span : spans) {
      editable.removeSpan(span);
    }
  }

  public static void removeSpansOfType(Editable editable, Class<? extends CharacterStyle> clazz) {
    // Querying 0 to length covers the whole text; on empty text the array is empty and nothing
    // changes.
    CharacterStyle[] spans = editable.getSpans(0, editable.length(), clazz);
    for (CharacterStyle span : spans) {
      editable.removeSpan(span);
    }
  }

  /**
   * Removes just these three span classes, leaving other spans, and returns the same Editable,
   * changed in place.
   */
  @NonNull
  public Editable clearSpans(@NonNull Editable text) {

    removeSpansOfType(text, ForegroundColorSpan.class);
    removeSpansOfType(text, BackgroundColorSpan.class);
    removeSpansOfType(text, TypefaceSpan.class);

    return text;
  }

  @Nullable
  public String getLanguage() {
    return language;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @NonNull
  public Patterns getPatterns() {
    return patterns;
  }

  @NonNull
  public SyntaxColorTheme getTheme() {
    return theme;
  }

  @CallSuper
  @NonNull
  public Editable highlight(Editable text) {
    return clearSpans(text);
  }

  @CallSuper
  protected void initialize(@NonNull SyntaxColorTheme theme, @NonNull Patterns patterns) {
    // Fields are set before setupRules so an override reading this.theme or this.patterns sees the
    // new values rather than the previous ones.
    this.patterns = patterns;
    this.theme = theme;
    setupRules(theme, patterns);
  }

  /**
   * Builds the highlighter's passes from the theme and patterns; initialize runs it.
   */
  @CallSuper
  protected void setupRules(@NonNull SyntaxColorTheme theme, @NonNull Patterns patterns) {
  }

  /**
   * Keeps the current patterns and rebuilds the passes for the new theme; spans already on a text
   * keep their old colors until highlight runs again.
   */
  public void setTheme(@NonNull SyntaxColorTheme theme) {
    initialize(theme, patterns);
  }

  /**
   * Write order must match the Parcel constructor; subclasses must call this and write their own
   * fields after it, reading them back after super(in). patterns goes through Java serialization,
   * allowed because LanguagePatterns extends Serializable.
   */
  @CallSuper
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(language);
    dest.writeParcelable(theme, flags);
    dest.writeSerializable(patterns);
  }
}
