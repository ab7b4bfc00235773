package com.jaredrummler.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.PathParser;

/**
 * Stand-in for the maker's animated SVG view library: it fills the given glyph paths in their
 * colours, scaled from the viewport to the view. The trace animation is not drawn.
 */
public class AnimatedSvgView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] glyphStrings = new String[0];
    private int[] fillColors = new int[0];
    private Path[] glyphs = new Path[0];
    private float viewportWidth = 1;
    private float viewportHeight = 1;

    public AnimatedSvgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGlyphStrings(String... glyphStrings) {
        this.glyphStrings = glyphStrings;
    }

    public void setFillColors(int[] fillColors) {
        this.fillColors = fillColors;
    }

    public void setViewportSize(float width, float height) {
        viewportWidth = width;
        viewportHeight = height;
    }

    /** The trace colours belong to the animation, which this stand-in does not draw. */
    public void setTraceResidueColor(int color) {
    }

    public void setTraceColors(int[] colors) {
    }

    public void rebuildGlyphData() {
        glyphs = new Path[glyphStrings.length];
        for (int i = 0; i < glyphStrings.length; i++) {
            glyphs[i] = PathParser.createPathFromPathData(glyphStrings[i]);
        }
    }

    public void start() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float scale = Math.min(getWidth() / viewportWidth, getHeight() / viewportHeight);
        canvas.save();
        canvas.translate((getWidth() - viewportWidth * scale) / 2, (getHeight() - viewportHeight * scale) / 2);
        canvas.scale(scale, scale);
        for (int i = 0; i < glyphs.length && i < fillColors.length; i++) {
            paint.setColor(fillColors[i]);
            canvas.drawPath(glyphs[i], paint);
        }
        canvas.restore();
    }
}
