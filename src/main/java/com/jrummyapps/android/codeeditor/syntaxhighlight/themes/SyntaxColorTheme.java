/*
 * Holds an editor color scheme: background and foreground as packed ARGB ints, plus one
 * ThemeAttribute for each kind of token, which highlighters read by field. A theme can be built
 * directly, restored from a Parcel, or loaded from a JSON asset. For an asset, fromAssets opens
 * the stream, parseTheme reads all of it, and the private JSON constructor parses the two base
 * colors and each attribute object. writeToParcel and the Parcel constructor must keep the same
 * field order.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.themes;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SyntaxColorTheme implements Parcelable {

    /**
     * Lets Android recreate a theme from a Parcel by calling the protected Parcel constructor.
     */
    public static final Parcelable.Creator<SyntaxColorTheme> CREATOR = new Parcelable.Creator<SyntaxColorTheme>() {
        @Override
        public SyntaxColorTheme createFromParcel(Parcel source) {
            return new SyntaxColorTheme(source);
        }

        @Override
        public SyntaxColorTheme[] newArray(int size) {
            return new SyntaxColorTheme[size];
        }
    };

    /**
     * Editor background and default text color. Unlike the attributes, these are plain ints and
     * always hold a value.
     */
    @ColorInt
    public final int background;
    @ColorInt
    public final int foreground;
    /**
     * Per-token styles. Each may leave foreground, background or font null, and PatternHighlighter
     * then sets no span of that kind. The JSON path always builds an attribute or throws, so a
     * null here can only come from the public constructor.
     */
    public final ThemeAttribute annotation;
    public final ThemeAttribute comment;
    public final ThemeAttribute keyword;
    public final ThemeAttribute shebang;
    public final ThemeAttribute hereDelim;
    public final ThemeAttribute hereQuote;
    public final ThemeAttribute backtick;
    public final ThemeAttribute number;
    public final ThemeAttribute value;
    public final ThemeAttribute variable;
    public final ThemeAttribute bool;
    public final ThemeAttribute string;
    public final ThemeAttribute symbol;
    public final ThemeAttribute assignment;
    public final ThemeAttribute scalar;
    public final ThemeAttribute tagBegin;
    public final ThemeAttribute tagEnd;
    public final ThemeAttribute classAttr;
    public final ThemeAttribute attribute;
    public final ThemeAttribute operator;

    /**
     * Parameters follow the alphabetical order of the Parcel format, not the order the fields are
     * declared in. They all share one type, so swapping two arguments still compiles and silently
     * swaps the styles.
     */
    public SyntaxColorTheme(int background,
                            int foreground,
                            ThemeAttribute annotation,
                            ThemeAttribute assignment,
                            ThemeAttribute attribute,
                            ThemeAttribute backtick,
                            ThemeAttribute bool,
                            ThemeAttribute classAttr,
                            ThemeAttribute comment,
                            ThemeAttribute hereDelim,
                            ThemeAttribute hereQuote,
                            ThemeAttribute keyword,
                            ThemeAttribute number,
                            ThemeAttribute operator,
                            ThemeAttribute scalar,
                            ThemeAttribute shebang,
                            ThemeAttribute string,
                            ThemeAttribute symbol,
                            ThemeAttribute tagBegin,
                            ThemeAttribute tagEnd,
                            ThemeAttribute value,
                            ThemeAttribute variable) {
        this.background = background;
        this.foreground = foreground;
        this.annotation = annotation;
        this.assignment = assignment;
        this.attribute = attribute;
        this.backtick = backtick;
        this.bool = bool;
        this.classAttr = classAttr;
        this.comment = comment;
        this.hereDelim = hereDelim;
        this.hereQuote = hereQuote;
        this.keyword = keyword;
        this.number = number;
        this.operator = operator;
        this.scalar = scalar;
        this.shebang = shebang;
        this.string = string;
        this.symbol = symbol;
        this.tagBegin = tagBegin;
        this.tagEnd = tagEnd;
        this.value = value;
        this.variable = variable;
    }

    /**
     * Reads in exactly the order writeToParcel writes: two ints, then the twenty attributes. Each
     * attribute is read with ThemeAttribute's class loader so its CREATOR can be found. Reading in
     * any other order would put values into the wrong fields or fail.
     */
    protected SyntaxColorTheme(Parcel in) {
        background = in.readInt();
        foreground = in.readInt();
        annotation = in.readParcelable(ThemeAttribute.class.getClassLoader());
        assignment = in.readParcelable(ThemeAttribute.class.getClassLoader());
        attribute = in.readParcelable(ThemeAttribute.class.getClassLoader());
        backtick = in.readParcelable(ThemeAttribute.class.getClassLoader());
        bool = in.readParcelable(ThemeAttribute.class.getClassLoader());
        classAttr = in.readParcelable(ThemeAttribute.class.getClassLoader());
        comment = in.readParcelable(ThemeAttribute.class.getClassLoader());
        hereDelim = in.readParcelable(ThemeAttribute.class.getClassLoader());
        hereQuote = in.readParcelable(ThemeAttribute.class.getClassLoader());
        keyword = in.readParcelable(ThemeAttribute.class.getClassLoader());
        number = in.readParcelable(ThemeAttribute.class.getClassLoader());
        operator = in.readParcelable(ThemeAttribute.class.getClassLoader());
        scalar = in.readParcelable(ThemeAttribute.class.getClassLoader());
        shebang = in.readParcelable(ThemeAttribute.class.getClassLoader());
        string = in.readParcelable(ThemeAttribute.class.getClassLoader());
        symbol = in.readParcelable(ThemeAttribute.class.getClassLoader());
        tagBegin = in.readParcelable(ThemeAttribute.class.getClassLoader());
        tagEnd = in.readParcelable(ThemeAttribute.class.getClassLoader());
        value = in.readParcelable(ThemeAttribute.class.getClassLoader());
        variable = in.readParcelable(ThemeAttribute.class.getClassLoader());
    }

    /**
     * Base colors go through Color.parseColor, which accepts forms such as "#RRGGBB", "#AARRGGBB"
     * or a color name and throws IllegalArgumentException otherwise. Each attribute comes from the
     * nested object under its key, and ThemeAttribute.fromJson throws a RuntimeException when that
     * object is missing. A theme file must therefore define all twenty keys, even where an entry
     * sets no colors.
     */
    private SyntaxColorTheme(JSONObject data) {
        background = Color.parseColor(data.optString("background"));
        foreground = Color.parseColor(data.optString("foreground"));
        annotation = ThemeAttribute.fromJson(data, "annotation");
        assignment = ThemeAttribute.fromJson(data, "assignment");
        attribute = ThemeAttribute.fromJson(data, "attribute");
        backtick = ThemeAttribute.fromJson(data, "backtick");
        bool = ThemeAttribute.fromJson(data, "bool");
        // The JSON key differs from the field name here, as it does for here_delim, here_q,
        // tag_begin and tag_end.
        classAttr = ThemeAttribute.fromJson(data, "class");
        comment = ThemeAttribute.fromJson(data, "comment");
        hereDelim = ThemeAttribute.fromJson(data, "here_delim");
        hereQuote = ThemeAttribute.fromJson(data, "here_q");
        keyword = ThemeAttribute.fromJson(data, "keyword");
        number = ThemeAttribute.fromJson(data, "number");
        operator = ThemeAttribute.fromJson(data, "operator");
        scalar = ThemeAttribute.fromJson(data, "scalar");
        shebang = ThemeAttribute.fromJson(data, "shebang");
        string = ThemeAttribute.fromJson(data, "string");
        symbol = ThemeAttribute.fromJson(data, "symbol");
        tagBegin = ThemeAttribute.fromJson(data, "tag_begin");
        tagEnd = ThemeAttribute.fromJson(data, "tag_end");
        value = ThemeAttribute.fromJson(data, "value");
        variable = ThemeAttribute.fromJson(data, "variable");
    }

    /**
     * Any failure, whether the asset cannot be opened, the JSON is malformed or a color is not
     * recognized, is rethrown as a RuntimeException naming assetPath. This method never returns
     * null.
     */
    public static SyntaxColorTheme fromAssets(@NonNull AssetManager assetManager, String assetPath) {
        try {
            return parseTheme(assetManager.open(assetPath));
        } catch (Exception e) {
            throw new RuntimeException("Error loading theme from assets: " + assetPath, e);
        }
    }

    /**
     * Copies the whole stream in 4096-byte chunks until read returns -1, then decodes it with
     * ByteArrayOutputStream.toString(), which uses the platform default charset (UTF-8 on
     * Android). The stream is closed in finally whether parsing succeeds or not. A failure to
     * close is ignored so it cannot replace the result or the original exception.
     */
    private static SyntaxColorTheme parseTheme(InputStream is) throws JSONException, IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            return new SyntaxColorTheme(new JSONObject(baos.toString()));
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the wire format that the Parcel constructor reads back. writeParcelable
     * records each attribute's class name along with its data, and a null attribute is written as
     * null and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.background);
        dest.writeInt(this.foreground);
        dest.writeParcelable(this.annotation, 0);
        dest.writeParcelable(this.assignment, 0);
        dest.writeParcelable(this.attribute, 0);
        dest.writeParcelable(this.backtick, 0);
        dest.writeParcelable(this.bool, 0);
        dest.writeParcelable(this.classAttr, 0);
        dest.writeParcelable(this.comment, 0);
        dest.writeParcelable(this.hereDelim, 0);
        dest.writeParcelable(this.hereQuote, 0);
        dest.writeParcelable(this.keyword, 0);
        dest.writeParcelable(this.number, 0);
        dest.writeParcelable(this.operator, 0);
        dest.writeParcelable(this.scalar, 0);
        dest.writeParcelable(this.shebang, 0);
        dest.writeParcelable(this.string, 0);
        dest.writeParcelable(this.symbol, 0);
        dest.writeParcelable(this.tagBegin, 0);
        dest.writeParcelable(this.tagEnd, 0);
        dest.writeParcelable(this.value, 0);
        dest.writeParcelable(this.variable, 0);
    }
}
