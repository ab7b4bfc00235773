/*
 * Draws a draggable fast-scroll thumb, with an optional track, over a WebView that forwards its
 * draw, touch, scroll and size callbacks here, as WebEditor does. Each scroll maps the scroll
 * position to a thumb offset, shows the thumb and posts a ScrollbarFader. When that runs, the
 * state becomes exit, and draw slides and fades the thumb frame by frame until it drops back to
 * none. A press on the thumb starts dragging, and each move maps the offset back to a scroll
 * position with the inverse formula. Every state change goes through setState.
 */
package com.jrummyapps.texteditor.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import app.res.ids.DimenIds;

@SuppressWarnings("FieldCanBeLocal")
public class WebViewFastScroller {

    // Styleable indices, specific for fast scroll attrs
    private static final int FAST_SCROLL_TEXT_COLOR = 0;
    private static final int FAST_SCROLL_THUMB_DRAWABLE = 1;
    private static final int FAST_SCROLL_TRACK_DRAWABLE = 2;
    private static final int FAST_SCROLL_PREVIEW_BACKGROUND_LEFT = 3;
    private static final int FAST_SCROLL_PREVIEW_BACKGROUND_RIGHT = 4;
    private static final int FAST_SCROLL_OVERLAY_POSITION = 5;

    private static final int[] PRESSED_STATE_SET = {
            android.R.attr.state_pressed
    };
    private static final int[] EMPTY_STATE_SET = {};

    /**
     * Each index constant above matches the attribute at the same place here; reordering one
     * without the other reads the wrong attribute.
     */
    private static final int[] FAST_SCROLL_ATTRS = {
            android.R.attr.fastScrollTextColor,
            android.R.attr.fastScrollThumbDrawable,
            android.R.attr.fastScrollTrackDrawable,
            android.R.attr.fastScrollPreviewBackgroundLeft,
            android.R.attr.fastScrollPreviewBackgroundRight,
            android.R.attr.fastScrollOverlayPosition
    };

    /**
     * No state uses 1, and onInterceptTouchEvent relies on every state other than STATE_NONE being
     * greater than 0.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_VISIBLE = 2;
    private static final int STATE_DRAGGING = 3;
    private static final int STATE_EXIT = 4;

    /** Overlay position: the preview floats over the view */
    public static final int OVERLAY_FLOATING = 0;

    /**
     * One fader is reused for every fade; it is posted after a scroll or after a drag ends, and
     * setState removes it.
     */
    private ScrollbarFader fadeRunnable;

    /**
     * Bound to the looper of the thread that builds the scroller, so the fader runs on that
     * thread.
     */
    private final Handler handler = new Handler();

    private final Runnable dragRunnable = new Runnable() {
        @Override
        public void run() {
            if (webView.getHeight() > 0) {
                startDragging();
                int viewHeight = webView.getHeight();
                int newThumbOffset = (int) touchDownY - thumbHeight + 10;
                if (newThumbOffset < 0)
                    newThumbOffset = 0;
                else if (newThumbOffset + thumbHeight > viewHeight)
                    newThumbOffset = viewHeight - thumbHeight;
                thumbOffset = newThumbOffset;
                scrollToFraction((float) thumbOffset / (viewHeight - thumbHeight));
            }
            dragging = false;
        }
    };

    private RectF previewRect;
    private Drawable previewDrawable;
    private Drawable previewLeftDrawable;
    private Drawable previewRightDrawable;
    private Paint paint;
    private Drawable thumbDrawable;
    private Drawable trackDrawable;
    private WebView webView;

    /**
     * Vertical scrollbar side as in View's SCROLLBAR_POSITION constants, where 1 is left and 0 or
     * 2 is right; layout, drawing and hit testing all read it.
     */
    private int position;
    private int overlayPosition;
    private int state;

    private boolean dragging;
    private float touchDownY;
    private int touchSlop;

    /**
     * Side length of the square preview rect; the paint text size is half of it.
     */
    private int defaultSize;
    private int thumbWidth;
    private int thumbHeight;
    /**
     * Top of the thumb in view coordinates, kept between 0 and view height minus thumb height.
     */
    private int thumbOffset;
    /**
     * When true, every scroll counts as needing the scrollbar and no fade is scheduled.
     */
    private boolean alwaysVisible;

    /**
     * Set when the thumb size or bounds change outside layoutThumb; the next scroll made while not
     * dragging lays the thumb out again.
     */
    private boolean metricsDirty;

    /** Whether there is a visible scrollbar. */
    private boolean needsScrollbar;

    /** Whether dragging the thumb should scroll the view. */
    private boolean shouldScroll;

    public WebViewFastScroller(WebView webView) {
        this.webView = webView;
        init(webView.getContext());
    }

    public int getState() {
        return state;
    }

    /**
     * Fades the thumb in two steps: the posted run switches to STATE_EXIT and stamps the start
     * time, after which draw polls getAlpha and keeps invalidating until it reaches 0.
     */
    public class ScrollbarFader implements Runnable {
        long fadeStart;
        long fadeDuration;

        /** Starts fading out the thumb. */
        void startFade() {
            fadeDuration = 200;
            fadeStart = SystemClock.uptimeMillis();
            setState(STATE_EXIT);
        }

        /**
         * Alpha is 208 outside the exit state. During the 200 ms fade it falls linearly, so 100 ms
         * in gives 208 - 208*100/200 = 104, and it is 0 once the time is up.
         */
        int getAlpha() {
            if (getState() != STATE_EXIT) {
                return 208;
            }

            long now = SystemClock.uptimeMillis();
            if (now > fadeStart + fadeDuration) {
                return 0;
            } else {
                int alpha = (int) (208 - (208 * (now - fadeStart) / fadeDuration));
                return alpha;
            }
        }

        @Override
        public void run() {
            // The posted run only starts the fade; the later branch applies only if it runs again
            // while already exiting.
            if (getState() != STATE_EXIT) {
                startFade();
                return;
            }

            if (getAlpha() > 0) {
                webView.invalidate();
            } else {
                setState(STATE_NONE);
            }
        }
    }

    private int contentToThumbOffset(int position) {
        // Scroll position to thumb offset. The range is the doubled content height minus the view
        // height, matching scrollToFraction, so change both together. For example, height 1000,
        // thumb 48, content 2000 and t 1500 give 952*1500/3000 = 476.
        return ((webView.getHeight() - thumbHeight) * (position) / (webView.getContentHeight() * 2 - webView.getHeight()));
    }

    private void cancelTouch() {
        // Cancel long press and touch events
        MotionEvent cancelLP = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        // Ends the WebView's own press and long-press handling once the thumb takes over. With
        // WebEditor the event passes through onTouchEvent here first, which clears dragging and
        // returns false.
        webView.onTouchEvent(cancelLP);
        cancelLP.recycle();
    }

    private void init(Context context) {
        final Resources res = context.getResources();
        // Reads the theme's thumb, track, preview backgrounds, text color and overlay position;
        // the array is recycled only after the last read.
        TypedArray ta = context.getTheme().obtainStyledAttributes(FAST_SCROLL_ATTRS);

        setThumbDrawable(context, ta.getDrawable(FAST_SCROLL_THUMB_DRAWABLE));
        trackDrawable = ta.getDrawable(FAST_SCROLL_TRACK_DRAWABLE);
        previewLeftDrawable = ta.getDrawable(FAST_SCROLL_PREVIEW_BACKGROUND_LEFT);
        previewRightDrawable = ta.getDrawable(FAST_SCROLL_PREVIEW_BACKGROUND_RIGHT);
        overlayPosition = ta.getInt(FAST_SCROLL_OVERLAY_POSITION, OVERLAY_FLOATING);
        shouldScroll = true;

        defaultSize = (int) res.getDimension(DimenIds.fastScrollOverlaySize);

        previewRect = new RectF();
        fadeRunnable = new ScrollbarFader();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(defaultSize / 2);
        paint.setColor(ta.getColorStateList(FAST_SCROLL_TEXT_COLOR).getDefaultColor());
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Lays out at once only if the view already has a size; otherwise the first onSizeChanged
        // does it.
        if (webView.getWidth() > 0 && webView.getHeight() > 0) {
            onSizeChanged(webView.getWidth(), webView.getHeight(), 0, 0);
        }

        state = STATE_NONE;
        updateDrawableStates();
        ta.recycle();

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Also picks the preview background for the WebView's current scrollbar side.
        setPosition(webView.getVerticalScrollbarPosition());
    }

    private void updateDrawableStates() {
        // Thumb and track look pressed only while dragging.
        final int[] states = (state == STATE_DRAGGING) ? PRESSED_STATE_SET : EMPTY_STATE_SET;
        if (thumbDrawable != null && thumbDrawable.isStateful()) {
            thumbDrawable.setState(states);
        }
        if (trackDrawable != null && trackDrawable.isStateful()) {
            trackDrawable.setState(states);
        }
    }

    private void layoutThumb() {
        final int width = webView.getWidth();
        // Position 1 puts the thumb at the left edge and 0 or 2 at the right, while other values
        // keep the old bounds; resetting alpha to 208 undoes the fade that draw applied.
        switch (position) {
            case 0:
                thumbDrawable.setBounds(width - thumbWidth, 0, width, thumbHeight);
                break;
            case 1:
                thumbDrawable.setBounds(0, 0, thumbWidth, thumbHeight);
                break;
            case 2:
                thumbDrawable.setBounds(width - thumbWidth, 0, width, thumbHeight);
                break;
        }
        thumbDrawable.setAlpha(208);
    }

    private void setThumbDrawable(Context context, Drawable drawable) {
        thumbDrawable = drawable;
        // Nine-patch thumbs take their size from dimension resources, and other drawables from
        // their intrinsic size.
        if (drawable instanceof NinePatchDrawable) {
            thumbWidth = (int) context.getResources().getDimension(DimenIds.fastScrollThumbWidth);
            thumbHeight = (int) context.getResources().getDimension(DimenIds.fastScrollThumbHeight);
        } else {
            thumbWidth = drawable.getIntrinsicWidth();
            thumbHeight = drawable.getIntrinsicHeight();
        }
        metricsDirty = true;
    }

    /**
     * Entering STATE_DRAGGING cancels any pending fade; the cancel event then ends the WebView's
     * own touch handling.
     */
    void startDragging() {
        setState(STATE_DRAGGING);
        if (webView != null) {
            // Keep parent views from intercepting touch events while dragging.
            webView.requestDisallowInterceptTouchEvent(true);
        }
        cancelTouch();
    }

    void stopDragging() {
        webView.removeCallbacks(dragRunnable);
        dragging = false;
    }

    /**
     * WebEditor calls this after its own draw with the canvas shifted by scrollY, so the bounds
     * here are relative to the visible view. Nothing is drawn in STATE_NONE.
     */
    public void draw(Canvas canvas) {
        if (state == STATE_NONE) {
            return;
        }

        final int offset = thumbOffset;

        final int viewWidth = webView.getWidth();
        int alpha = -1;
        // During exit the thumb slides off its edge as alpha falls, so with thumb width 40 and
        // alpha 104 on the right, left is view width minus 20 and the thumb is half hidden. Its
        // opacity, alpha times 2, drops below 208 only in the second half of the fade.
        if (state == STATE_EXIT) {
            alpha = fadeRunnable.getAlpha();
            if (alpha < 104) {
                thumbDrawable.setAlpha(alpha * 2);
            }

            int left = 0;
            switch (position) {
                case 0:
                    left = viewWidth - (thumbWidth * alpha / 208);
                    break;
                case 1:
                    left = -thumbWidth + (thumbWidth * alpha / 208);
                    break;
                case 2:
                    left = viewWidth - (thumbWidth * alpha / 208);
                    break;
            }

            final int right = left + thumbWidth;
            thumbDrawable.setBounds(left, 0, right, thumbHeight);
            // The slid bounds are not the normal layout, so the next scroll runs layoutThumb
            // again.
            metricsDirty = true;
        }

        if (trackDrawable != null) {
            Rect thumbBounds = thumbDrawable.getBounds();
            final int track_left = thumbBounds.left;
            // The track is centred horizontally on the thumb and inset at top and bottom by half
            // the thumb height.
            final int margin = (thumbBounds.bottom - thumbBounds.top) / 2;
            final int trackWidth = trackDrawable.getIntrinsicWidth();
            final int track_left2 = track_left + (thumbWidth / 2) - (trackWidth / 2);
            trackDrawable.setBounds(track_left2, margin, track_left2 + trackWidth, webView.getHeight() - margin);
            trackDrawable.draw(canvas);
        }

        // The thumb's bounds start at y 0, so the canvas is shifted by thumbOffset and shifted
        // back for whatever is drawn later.
        canvas.translate(0, offset);
        thumbDrawable.draw(canvas);
        canvas.translate(0, -offset);

        // Keeps frames coming until alpha reaches 0 and then drops to STATE_NONE; without a track,
        // only a thumb-sized rectangle is redrawn.
        if (state == STATE_EXIT) {
            if (alpha == 0) {
                setState(STATE_NONE);
            } else if (trackDrawable != null) {
                webView.invalidate();
            } else {
                webView.invalidate(viewWidth - thumbWidth, offset, viewWidth, offset + thumbHeight);
            }
        }
    }

    /**
     * True when x lies within a thumb width of the scrollbar edge and, without a track, y lies on
     * the thumb, for example 476 to 524 for offset 476 and height 48; with a track, any y in that
     * band counts.
     */
    boolean isOnThumb(float x, float y) {
        boolean acceptButton = false;
        if (position == 1 ? x < thumbWidth : x > (webView.getWidth() - thumbWidth)) {
            if (trackDrawable != null) {
                acceptButton = true;
            } else {
                acceptButton = y >= thumbOffset && y <= thumbOffset + thumbHeight;
            }
        }
        return acceptButton;
    }

    /**
     * Claims a down press that lands on a shown thumb. Other downs, ups and cancels stop any drag
     * and let the event through, and all other actions pass untouched.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (state > STATE_NONE && isOnThumb(ev.getX(), ev.getY())) {
                    startDragging();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                break;
            default:
                return false;
        }

        stopDragging();
        return false;
    }

    public void onScrollChanged(int t) {
        // needsScrollbar only ever turns true. Content height divided by 3 must exceed view
        // height, so a view 1000 high needs content of at least 3003; content 3000 gives exactly
        // 1000, which is not enough.
        if (alwaysVisible) {
            needsScrollbar = true;
        }
        if (!needsScrollbar) {
            needsScrollbar = webView.getContentHeight() / 3 > webView.getHeight();
        }
        // Keeps the built-in vertical scrollbar enabled exactly when the fast thumb is not in use,
        // and calls the setter only when that differs.
        if (webView.isVerticalScrollBarEnabled() == needsScrollbar) {
            webView.setVerticalScrollBarEnabled(!needsScrollbar);
        }
        if (needsScrollbar) {
            if (state != STATE_DRAGGING) {
                // While dragging, the thumb offset follows the finger, not the scroll position.
                thumbOffset = contentToThumbOffset(t);

                if (metricsDirty) {
                    layoutThumb();
                    metricsDirty = false;
                }
            }

            // Lets dragging scroll again after scrollToFraction cleared the flag.
            shouldScroll = true;

            // Each scroll restarts the countdown: setState removes the pending fader, which is
            // then posted again for 1500 ms.
            if (state != STATE_DRAGGING) {
                setState(STATE_VISIBLE);
                if (!alwaysVisible) {
                    handler.postDelayed(fadeRunnable, 1500);
                }
            }

            return;
        } else if (state != STATE_NONE) {
            setState(STATE_NONE);
        }
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Update the bounds of the thumb and the preview.
        if (thumbDrawable != null) {
            // Any position other than 1 puts the thumb on the right.
            switch (position) {
                default:
                case 0:
                    thumbDrawable.setBounds(w - thumbWidth, 0, w, thumbHeight);
                    break;
                case 1:
                    thumbDrawable.setBounds(0, 0, thumbWidth, thumbHeight);
                    break;
            }
        }
        // The floating preview rect is centred horizontally with its top at a tenth of the height,
        // so w 1080, h 1920 and size 104 give left 488, right 592, top 192 and bottom 296.
        if (overlayPosition == OVERLAY_FLOATING) {
            previewRect.left = (w - defaultSize) / 2;
            previewRect.right = previewRect.left + defaultSize;
            previewRect.top = h / 10;
            previewRect.bottom = previewRect.top + defaultSize;
            if (previewDrawable != null) {
                previewDrawable.setBounds((int) previewRect.left, (int) previewRect.top, (int) previewRect.right, (int) previewRect.bottom);
            }
        }
    }

    public boolean onTouchEvent(MotionEvent me) {
        // No touch is handled while the thumb is hidden.
        if (state == STATE_NONE) {
            return false;
        }

        final int action = me.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            final float x = me.getX();
            final float y = me.getY();

            if (isOnThumb(x, y)) {
                startDragging();
                return true;
            }
            return false;
        }

        if (action == MotionEvent.ACTION_UP) {
            if (dragging) {
                startDragging();
                int viewHeight = webView.getHeight();
                int newThumbOffset = (int) me.getY() - thumbHeight + 10;
                if (newThumbOffset < 0)
                    newThumbOffset = 0;
                else if (newThumbOffset + thumbHeight > viewHeight)
                    newThumbOffset = viewHeight - thumbHeight;
                thumbOffset = newThumbOffset;
                scrollToFraction((float) thumbOffset / (viewHeight - thumbHeight));
                stopDragging();
            }

            // Ending a drag lets parents intercept again, returns to STATE_VISIBLE and schedules
            // the fade after 1000 ms, sooner than the 1500 ms used after a scroll.
            if (this.state == STATE_DRAGGING) {
                if (this.webView != null) {
                    this.webView.requestDisallowInterceptTouchEvent(false);
                }
                setState(STATE_VISIBLE);
                handler.removeCallbacks(fadeRunnable);
                if (!alwaysVisible) {
                    handler.postDelayed(fadeRunnable, 1000);
                }

                webView.invalidate();
                return true;
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (dragging) {
                if (Math.abs(me.getY() - touchDownY) > touchSlop) {
                    setState(STATE_DRAGGING);
                    if (webView != null) {
                        webView.requestDisallowInterceptTouchEvent(true);
                    }
                    cancelTouch();
                    stopDragging();
                }
            }
            if (this.state == STATE_DRAGGING) {
                // Puts the thumb's bottom 10 px below the finger, clamped to the track. With
                // height 1000, thumb 48 and y 300, the offset is 262, and 262/952 is about 0.275
                // of the range.
                int viewHeight = webView.getHeight();
                int newThumbOffset = (int) me.getY() - thumbHeight + 10;
                if (newThumbOffset < 0) {
                    newThumbOffset = 0;
                } else if (newThumbOffset + thumbHeight > viewHeight) {
                    newThumbOffset = viewHeight - thumbHeight;
                }

                // Moves of under 2 px are consumed without scrolling, which avoids redundant
                // scrollTo calls.
                if (Math.abs(thumbOffset - newThumbOffset) < 2) {
                    return true;
                }

                thumbOffset = newThumbOffset;

                // Skipped after a scrollToFraction until onScrollChanged sets the flag again.
                if (shouldScroll) {
                    scrollToFraction((float) thumbOffset / (viewHeight - thumbHeight));
                }

                return true;
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            // A cancel stops dragging but leaves the state as it is.
            stopDragging();
        }

        return false;
    }

    /**
     * Inverse of contentToThumbOffset over the same doubled range: 0.275 with content 2000 and
     * height 1000 scrolls to 825, which maps back to offset 261.
     */
    void scrollToFraction(float fraction) {
        shouldScroll = false;
        webView.scrollTo(0, (int) (fraction * (webView.getContentHeight() * 2 - webView.getHeight())));
    }

    /**
     * Also chooses the left preview background for position 1 and the right one otherwise.
     */
    public void setPosition(int position) {
        this.position = position;
        switch (position) {
            case 1:
                previewDrawable = previewLeftDrawable;
                break;
            default:
                previewDrawable = previewRightDrawable;
                break;
        }
    }

    /**
     * The side effects run before the field changes, so STATE_VISIBLE lays out the thumb only when
     * coming from another state, which restores bounds and alpha after an exit slide. STATE_NONE,
     * STATE_VISIBLE and STATE_DRAGGING cancel the pending fade, and STATE_EXIT invalidates to
     * start the fade frames.
     */
    public void setState(int state) {
        switch (state) {
            case STATE_NONE:
                handler.removeCallbacks(fadeRunnable);
                webView.invalidate();
                break;
            case STATE_VISIBLE:
                if (this.state != STATE_VISIBLE) {
                    layoutThumb();
                }
                handler.removeCallbacks(fadeRunnable);
                break;
            case STATE_DRAGGING:
                handler.removeCallbacks(fadeRunnable);
                break;
            case STATE_EXIT:
                webView.invalidate();
                break;
        }
        this.state = state;
        updateDrawableStates();
    }
}
