/*
 * Animates a view's alpha, vertical translation and scale from a constant's start values to its
 * end values with the view's property animator. A constant gives builder(), which holds a duration
 * (300 ms unless set) and an optional end listener. playOn creates a Player whose constructor sets
 * the start values at once and starts the animation, so nothing has to be called after playOn.
 */
package app.anim;

import android.view.View;

/**
 * View animations: each constant animates a view's alpha to its end value, and its translation
 * (in view heights) and scale where it names them.
 */
public enum Animations {

    /**
     * The two-value constants keep translation at 0 and scale at 1, so only alpha changes.
     */
    FADE_IN(0f, 1f),
    FADE_OUT(1f, 0f),
    /**
     * Translations are fractions of the view's height when playOn runs: on a 200 px view,
     * FADE_IN_UP starts 50 px lower and ends at 0. A view not yet laid out has height 0 and
     * doesn't move.
     */
    FADE_IN_UP(0f, 1f, .25f, 0f, 1f, 1f),
    FADE_OUT_DOWN(1f, 0f, 0f, .25f, 1f, 1f),
    ZOOM_IN(0f, 1f, 0f, 0f, 0f, 1f),
    ZOOM_OUT(1f, 0f, 0f, 0f, 1f, 0f);

    private final float fromAlpha;
    private final float toAlpha;
    private final float fromY, toY, fromScale, toScale;

    Animations(float fromAlpha, float toAlpha) {
        this(fromAlpha, toAlpha, 0f, 0f, 1f, 1f);
    }

    Animations(float fromAlpha, float toAlpha, float fromY, float toY, float fromScale, float toScale) {
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
        this.fromY = fromY;
        this.toY = toY;
        this.fromScale = fromScale;
        this.toScale = toScale;
    }

    /**
     * Each call returns a new Builder, so settings made on one don't carry over to another.
     */
    public Builder builder() {
        return new Builder(this);
    }

    public interface OnEndListener {
        void onEnd(Player player);
    }

    public static class Builder {
        private final Animations animation;
        private OnEndListener onEnd;
        private long duration = 300;

        Builder(Animations animation) {
            this.animation = animation;
        }

        public Builder duration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder onEnd(OnEndListener listener) {
            this.onEnd = listener;
            return this;
        }

        public Player playOn(View view) {
            return new Player(this, view);
        }
    }

    /**
     * A running animation on one view.
     */
    public static class Player {

        Player(final Builder builder, View view) {
            Animations a = builder.animation;
            view.setAlpha(a.fromAlpha);
            view.setTranslationY(a.fromY * view.getHeight());
            view.setScaleX(a.fromScale);
            view.setScaleY(a.fromScale);
            view.animate().alpha(a.toAlpha).translationY(a.toY * view.getHeight()).scaleX(a.toScale)
                    .scaleY(a.toScale).setDuration(builder.duration)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // The listener is read from the builder when the animation ends, not
                            // when it starts.
                            if (builder.onEnd != null) builder.onEnd.onEnd(Player.this);
                        }
                    }).start();
        }
    }
}
