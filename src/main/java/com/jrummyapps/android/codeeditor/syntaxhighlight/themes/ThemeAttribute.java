package com.jrummyapps.android.codeeditor.syntaxhighlight.themes;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Style for one token kind. A null foreground, background or font means that property is left
 * untouched when highlighting.
 */
public class ThemeAttribute implements Parcelable {

    public static final Parcelable.Creator<ThemeAttribute> CREATOR = new Parcelable.Creator<ThemeAttribute>() {
        @Override
        public ThemeAttribute createFromParcel(Parcel source) {
            return new ThemeAttribute(source);
        }

        @Override
        public ThemeAttribute[] newArray(int size) {
            return new ThemeAttribute[size];
        }
    };

    public final String name;
    public final Integer foreground;
    public final Integer background;
    public final String font;

    /**
     * Reads must follow writeToParcel order. readValue and writeValue keep a null color as null
     * instead of 0.
     */
    protected ThemeAttribute(Parcel in) {
        this.name = in.readString();
        this.foreground = (Integer) in.readValue(Integer.class.getClassLoader());
        this.background = (Integer) in.readValue(Integer.class.getClassLoader());
        this.font = in.readString();
    }

    /** @param builder instance of {@link ThemeAttributeBuilder} */
    ThemeAttribute(ThemeAttributeBuilder builder) {
        name = builder.name;
        foreground = builder.foreground;
        background = builder.background;
        font = builder.font;
    }

    /**
     * The key is required and must map to a JSON object, otherwise this throws RuntimeException.
     * Inside it, "fg", "bg" and "font" are each optional. The attribute takes key as its name.
     */
    public static ThemeAttribute fromJson(JSONObject data, String key) {
        try {
            JSONObject attribute = data.getJSONObject(key);
            return ThemeAttribute.builder(key)
                    .setForeground(readColor(attribute, "fg"))
                    .setBackground(readColor(attribute, "bg"))
                    .setFont(attribute.optString("font", null))
                    .build();
        } catch (JSONException e) {
            throw new RuntimeException("Invalid theme attribute (" + key + ")", e);
        }
    }

    public static ThemeAttributeBuilder builder(String name) {
        return new ThemeAttributeBuilder(name);
    }

    /**
     * Returns null when the key is absent. A value present but not understood by Color.parseColor
     * throws RuntimeException naming the key.
     */
    private static Integer readColor(JSONObject attribute, String key) {
        Integer color = null;
        String colorString = attribute.optString(key, null);
        if (colorString != null) {
            try {
                color = Color.parseColor(colorString);
            } catch (Exception e) {
                throw new RuntimeException("Unknown color for " + key, e);
            }
        }
        return color;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeValue(this.foreground);
        dest.writeValue(this.background);
        dest.writeString(this.font);
    }

    /**
     * To build an instance of {@link ThemeAttribute}
     */
    public static final class ThemeAttributeBuilder {

        final String name;
        Integer foreground;
        Integer background;
        String font;

        private ThemeAttributeBuilder(String name) {
            this.name = name;
        }

        /**
         * @return a new instance of {@link ThemeAttribute} with the set attributes.
         */
        public ThemeAttribute build() {
            return new ThemeAttribute(this);
        }

        /**
         * Sets the color to use for the background color of this {@link ThemeAttribute}.
         *
         * @param background The color to use.
         * @return This instance for continued method calls.
         */
        public ThemeAttributeBuilder setBackground(@ColorInt Integer background) {
            this.background = background;
            return this;
        }

        /**
         * Sets the font to use for this {@link ThemeAttribute}.
         *
         * @param font The font to use.
         * @return This instance for continued method calls.
         */
        public ThemeAttributeBuilder setFont(String font) {
            this.font = font;
            return this;
        }

        /**
         * Sets the color to use for the foreground color of this {@link ThemeAttribute}.
         *
         * @param foreground The color to use.
         * @return This instance for continued method calls.
         */
        public ThemeAttributeBuilder setForeground(@ColorInt Integer foreground) {
            this.foreground = foreground;
            return this;
        }
    }
}
