/*
 * Colors Java source in an Editable with seven highlighters after the base pass. Six are plain
 * PatternHighlighters built from JavaRules. The seventh, ClassNameHighlighter, builds its pattern
 * on each call from a fixed list of well-known class names plus the names imported and declared in
 * the text. It skips matches inside the import block by remembering where the last import ends.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jrummyapps.android.codeeditor.syntaxhighlight.SyntaxHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.rules.JavaRules;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.ThemeAttribute;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JavaHighlighter extends SyntaxHighlighter<JavaRules> {

  private PatternHighlighter imports;
  private PatternHighlighter comments;
  private PatternHighlighter keywords;
  private PatternHighlighter strings;
  private PatternHighlighter literals;
  private PatternHighlighter annotations;
  private PatternHighlighter numbers;

  protected JavaHighlighter(Parcel in) {
    super(in);
  }

  public JavaHighlighter(@NonNull SyntaxColorTheme theme, @Nullable String language) {
    super(theme, new JavaRules(), language);
  }

  /**
   * The order is imports, strings, literals, keywords, annotations, numbers, then comments. The
   * returned Editable is the one passed in.
   */
  @Override
  public Editable highlight(Editable editable) {
    super.highlight(editable);
    imports.highlight(editable);
    strings.highlight(editable);
    literals.highlight(editable);
    keywords.highlight(editable);
    annotations.highlight(editable);
    numbers.highlight(editable);
    comments.highlight(editable);
    return editable;
  }

  /**
   * Field names and rules cross over here. literals uses rules.strings() with the string color,
   * while strings uses rules.stringLiterals() with the backtick color. Numbers and comments get
   * setClearExisting(SDK_AT_LEAST_M).
   */
  @Override
  protected void setupRules(SyntaxColorTheme theme, JavaRules rules) {
    super.setupRules(theme, rules);
    annotations = new PatternHighlighter(theme.annotation, rules.annotations());
    imports = new ClassNameHighlighter(theme.classAttr);
    comments = new PatternHighlighter(theme.comment, rules.comments()).setClearExisting(SDK_AT_LEAST_M);
    keywords = new PatternHighlighter(theme.keyword, rules.keywords());
    literals = new PatternHighlighter(theme.string, rules.strings());
    strings = new PatternHighlighter(theme.backtick, rules.stringLiterals());
    numbers = new PatternHighlighter(theme.number, rules.numbers()).setClearExisting(SDK_AT_LEAST_M);
  }

  private static class ClassNameHighlighter extends PatternHighlighter {

    /**
     * Only letters and dots may appear between "import " and ";". Wildcard imports such as
     * java.util.* and names with digits or underscores therefore do not match.
     */
    private static final Pattern importPattern = Pattern.compile("import [A-Za-z\\.]*;");
    /**
     * Captures the letters after "class ", and the + requires at least one letter.
     */
    private static final Pattern classPattern = Pattern.compile("class [A-Za-z]+");

    /**
     * Offset just past the last non-static import that buildPattern matched, and reset to 0 on
     * each build. highlight reads it to skip names inside the import block, so buildPattern must
     * run first.
     */
    private int importEnd;

    /**
     * Passes a null pattern because highlight is overridden and compiles its own pattern on each
     * call.
     */
    ClassNameHighlighter(ThemeAttribute color) {
      super(color, null);
    }

    /**
     * Builds a pattern of well-known class names plus the classes imported and declared in the text.
     */
    private Pattern buildPattern(Editable e) {
      StringBuilder builder = new StringBuilder();

      builder.append(
          "\\b(AbsListView|ActionBar|Activity|Adapter|AdapterView|AlarmManager|AlertDialog|Animation|AnimationListener|AnimationSet|AnimationUtils|Animator|Application|ApplicationInfo|Array|ArrayIndexOutOfBoundsException|ArrayList|Arrays|ArrayStoreException|ArrayType|AssertionError|AsyncHandler|"
              + "AtomicBoolean|AtomicInteger|AtomicIntegerArray|AtomicIntegerFieldUpdater|AtomicLong|AtomicLongArray|AtomicLongFieldUpdater|AtomicMarkableReference|AtomicMoveNotSupportedException|"
              + "AtomicReference|AtomicReferenceArray|AtomicReferenceFieldUpdater|AtomicStampedReference|Attr|Attribute|Attributes|BackgroundColorSpan|BackupAgent|BackupManager|Base64|"
              + "BaseAdapter|BigDecimal|BigInteger|Bitmap|BitmapDrawable|BitmapFactory|Boolean|Buffer|BufferedInputStream|BufferedOutputStream|BufferedReader|BufferedWriter|Byte|"
              + "ByteArrayInputStream|ByteArrayOutputStream|ByteBuffer|Calendar|Callable|CallableStatement|Callback|CallbackHandler|CallSite|Canvas|Certificate|Character|Characters|"
              + "Charset|CharSequence|CharsetDecoder|CharsetEncoder|CharsetProvider|Cipher|CipherInputStream|CipherOutputStream|Class|ClassCastException|ClassLoader|Clipboard|Cloneable|"
              + "Closeable|Collection|Collections|Color|Comparable|Comparator|Component|Configuration|ContentProvider|Context|Cursor|Date|DateFormat|DateFormatter|DateUtils|DecimalFormat|Dialog|"
              + "Double|Drawable|EditText|Element|Enum|Enumeration|EnumMap|EnumSet|Environment|EOFException|Exception|Executor|Field|File|FileReader|Files|FileWriter|Float|Format|Formatter|"
              + "FragmentActivity|GestureDetectory|GridLayout|GridView|GZIPInputStream|GZIPOutputStream|Handler|HandlerHorizontalScrollView|HashMap|HashSet|Hashtable|Html|HttpRequest|HttpURLException|IBinder|"
              + "IllegalArgumentException|InputMethod|InputStream|InputStreamReader|Integer|Intent|IntentFilter|IOException|Iterable|JarEntry|JarException|JarFile|JarInputStream|JarOutputStream|"
              + "JobInfo|JSONArray|JSONException|JSONObject|JsonReader|JsonWriter|Keyboard|LayoutParams|LayoutParams|LinkedList|Linkify|ListView|LoaderManager|Locale|Log|Long|Looper|Map|Matcher|"
              + "Matcher|Math|Media|MediaPlayer|Menu|NumberFormat|NumberFormatException|Object|Objects|OnClickListener|OnKeyListener|OnTouchListener|OutputStream|OutputStreamWriter|PackageInfo|PackageManager|"
              + "PagerAdapter|PagerTabStrip|Paint|Parcelable|Point|PointF|Popup|PopupMenu|PopupMenu|PopupWindow|Preferences|PreferenceScreen|" + "Process|" + "R.id" + "|R.layout|R.menu|R.mipmap|R.string|R.style|"
              + "R.styleable|R.xml|RadioButton|RadioGroup|RandomAccessFile|RatingBar|RectF|RecyclerView|RemoteView|RSAKey|Runnable|RunTime|RuntimeException|Scanner|ScrollView|SearchBar|"
              + "SearchView|SecurityException|Service|Set|Settings|Shader|Short|Signature|SimpleAdapter|Socket|String|StringBuffer|StringBufferInputStream|StringBuilder|StringWriter|Switch|"
              + "SwitchCompat|System|TabHost|TextUtils|TextView|Thread|Throwable|Timer|TimeUtils|Toast|ToggleButton|Toolbar|Uri|URI|URI|URL|Util|UUID|View|Void|WebViewZipEntry|ZipError|"
              + "ZipException|ZipFile|ZipInputStream|ZipOutputStream");

      String cs = e.toString();
      // Clearing this before the scan means a text with no imports leaves it at 0, so no match is
      // skipped.
      importEnd = 0;
      Matcher m = importPattern.matcher(e);
      while (m.find()) {
        try {
          String importName = cs.substring(m.start(), m.end());
          // An import containing " static " adds no name and leaves importEnd unchanged.
          if (importName.contains(" static ")) {
            continue;
          }
          // For "import android.os.Parcel;", the text after the last dot minus the trailing ';' is
          // "Parcel". That name is added as another alternative, and importEnd moves past the ';'.
          importName = importName.substring(importName.lastIndexOf(".") + 1, importName.length() - 1);
          builder.append('|').append(importName);
          importEnd = m.end();
        } catch (Exception ignored) {
        }
      }

      m = classPattern.matcher(e);
      while (m.find()) {
        try {
          // Skips the six characters of "class ", so "class Foo" contributes "Foo".
          String className = cs.substring(m.start() + 6, m.end());
          builder.append('|').append(className);
        } catch (IndexOutOfBoundsException ignored) {
        }
      }

      // Closes the group. The word boundaries stop a name from matching inside a longer
      // identifier, so String does not match within StringUtils.
      builder.append(")\\b");
      return Pattern.compile(builder.toString());
    }

    @Override
    public void highlight(Editable e) {
      // The pattern is rebuilt on every call, so new imports and class declarations are picked up
      // on the next highlight. Matches ending before importEnd are skipped. The last import's own
      // name ends at its ';', one character before importEnd, so it is skipped too.
      Matcher m = buildPattern(e).matcher(e);
      while (m.find()) {
        if (m.end() < importEnd) {
          continue;
        }
        applySpans(e, m.start(), m.end());
      }
    }
  }

  /**
   * Restores instances from a Parcel through the protected constructor.
   */
  public static final Parcelable.Creator<JavaHighlighter> CREATOR = new Parcelable.Creator<JavaHighlighter>() {
    @Override
    public JavaHighlighter createFromParcel(Parcel in) {
      return new JavaHighlighter(in);
    }

    @Override
    public JavaHighlighter[] newArray(int size) {
      return new JavaHighlighter[size];
    }
  };
}
