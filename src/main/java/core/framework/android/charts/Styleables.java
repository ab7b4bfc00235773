/*
 * Gives the BaseChart styleable array and the indexes of its attributes, for reading a TypedArray
 * obtained with CHART.
 */
package core.framework.android.charts;

import com.valdaza.busybox.installer.R;

/**
 * The chart attributes that BaseChart reads.
 */
public final class Styleables {
    public static final int[] CHART = R.styleable.BaseChart;
    /**
     * Each constant is an index into the TypedArray read with CHART, not an attribute id.
     */
    public static final int LEGEND_HEIGHT = R.styleable.BaseChart_legendHeight;
    public static final int LEGEND_TEXT_SIZE = R.styleable.BaseChart_legendTextSize;
    public static final int ANIMATION_TIME = R.styleable.BaseChart_animationTime;
    public static final int SHOW_DECIMAL = R.styleable.BaseChart_showDecimal;
    public static final int LEGEND_COLOR = R.styleable.BaseChart_legendColor;
    public static final int EMPTY_DATA_TEXT = R.styleable.BaseChart_emptyDataText;
}
