/*
 * Shows text in a WebView page built from an HTML template asset. setText fills the template with
 * the current color, size, font family and escaped text and loads it, while the font, color and
 * size setters change the live page through javascript: URLs. A WebViewFastScroller receives this
 * view's draw, touch, scroll and size callbacks. Font family and text size are saved in
 * EditorPreferences, and init falls back to them when the layout gives none.
 */
package com.jrummyapps.texteditor.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import shared.editor.app.WebEditorAttrs;
import app.editor.prefs.EditorPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class WebEditor extends WebView {

    /**
     * Template text, read once per process and shared by every instance.
     */
    private static String cachedTemplate;

    private EditorPreferences prefs;
    private WebViewFastScroller fastScroller;
    private String fontFamily;
    private int textSize;
    private int textColor;

    public WebEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Reads the asset in 4 KB chunks on first use. The cache is set only after a full read, so a
     * failed read throws and the next call tries again.
     */
    private static String loadTemplate(Context context) {
        if (cachedTemplate == null) {
            ByteArrayOutputStream template = new ByteArrayOutputStream();
            InputStream asset = null;
            byte[] buf = new byte[4096];
            try {
                asset = context.getAssets().open("html/texteditor_template.html");
                int len;
                while ((len = asset.read(buf)) != -1) {
                    template.write(buf, 0, len);
                }
                cachedTemplate = template.toString();
            } catch (Exception e) {
                throw new RuntimeException("Error reading asset file. Are you sure it is included in the APK?");
            } finally {
                if (asset != null) {
                    try {
                        asset.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return cachedTemplate;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(Context context, AttributeSet attrs) {
        this.prefs = new EditorPreferences(context);
        this.fastScroller = new WebViewFastScroller(this);
        // Layout attributes win over preferences: a size attribute replaces the stored size, and a
        // non-empty family attribute replaces the stored family.
        TypedArray values = context.obtainStyledAttributes(attrs, WebEditorAttrs.ATTRS);
        fontFamily = values.getString(WebEditorAttrs.FONT_FAMILY);
        textSize = values.getInt(WebEditorAttrs.TEXT_SIZE, prefs.getWebViewTextSize());
        values.recycle();
        
        if (TextUtils.isEmpty(fontFamily)) {
            fontFamily = prefs.getFontFamily();
        }
        requestFocus(View.FOCUS_DOWN);

        final WebSettings settings = getSettings();
        settings.setSaveFormData(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        // JavaScript must be on for the javascript: URLs that the font, color and size setters
        // send.
        settings.setJavaScriptEnabled(true);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (fastScroller != null) {
            int scrollYOffset = this.getScrollY();
            if (scrollYOffset != 0) {
                // if the webview is scrolled we need to adjust the drawing position of the fast scroll
                int saveCount = canvas.save();
                canvas.translate(0, scrollYOffset);
                fastScroller.draw(canvas);
                canvas.restoreToCount(saveCount);
            } else {
                fastScroller.draw(canvas);
            }
        }
    }

    public int getTextSize() {
        return textSize;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // Clears only the variation bits of the input type and sets the web password variation,
        // keeping the class and flag bits the WebView chose.
        outAttrs.inputType = (outAttrs.inputType & ~InputType.TYPE_MASK_VARIATION) | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
        return connection;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The fast scroller sees each touch first; the WebView gets it only when the scroller does
        // not claim it.
        return this.fastScroller != null && this.fastScroller.onInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (fastScroller != null) {
            fastScroller.onScrollChanged(t);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (fastScroller != null) {
            fastScroller.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return fastScroller != null && fastScroller.onTouchEvent(ev) || super.onTouchEvent(ev);
    }

    @SuppressLint("AddJavascriptInterface")
    public void setEditableInterface(TextChangeListener listener) {
        // Exposes the listener to page scripts under the name editable; only its
        // JavascriptInterface methods can be called.
        addJavascriptInterface(listener, "editable");
    }

    public void setFontFamily(String fontFamily) {
        // Updates the live page, then stores the family both in preferences and in the field that
        // the next setText uses.
        this.loadUrl(String.format("javascript:setFontFamily('%s');", fontFamily));
        prefs.setFontFamily(fontFamily);
        this.fontFamily = fontFamily;
    }

    public void setText(CharSequence text) {
        String html = loadTemplate(getContext());
        // Drops the alpha byte and prints six hex digits, so 0xFF336699 becomes #336699; textColor
        // starts at 0, which gives #000000 until setTextColor runs.
        String color = String.format("#%06X", ((textColor & 0x00ffffff)));
        String fontSize = String.valueOf(textSize);
        // & must be escaped before <, otherwise the & in "&lt;" would be escaped a second time.
        String escapedText = text.toString().replace("&", "&amp;").replace("<", "&lt;");
        // The template must hold four format specifiers in the order color, size, family, text,
        // and any literal percent sign in it must be written as %%.
        String data = String.format(html, color, fontSize, fontFamily, escapedText);
        loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
    }

    public void setTextColor(int color) {
        this.loadUrl(String.format("javascript:setFontColor('%s');", String.format("#%06X", ((color & 0x00ffffff)))));
        // Only stored here; setText reads it the next time the page is rebuilt.
        textColor = color;
    }

    public void setTextSize(int size) {
        // Locale.ENGLISH keeps the number in ASCII digits, so the JavaScript can parse it.
        this.loadUrl(String.format(Locale.ENGLISH, "javascript:setTextSize(%d);", size));
        prefs.setWebViewTextSize(size);
        textSize = size;
    }

    @Override
    public void setVerticalScrollbarPosition(int position) {
        super.setVerticalScrollbarPosition(position);
        if (fastScroller != null) {
            fastScroller.setPosition(position);
        }
    }

    /**
     * Callback for page scripts; the annotation makes onTextChanged reachable through the editable
     * bridge.
     */
    public interface TextChangeListener {

        @JavascriptInterface
        void onTextChanged();
    }
}
