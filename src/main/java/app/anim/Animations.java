package app.anim;

import android.view.View;

/**
 * View animations: each constant animates a view's alpha to its end value.
 */
public enum Animations {

    FADE_IN(0f, 1f),
    FADE_OUT(1f, 0f);

    private final float fromAlpha;
    private final float toAlpha;

    Animations(float fromAlpha, float toAlpha) {
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
    }

    public Builder builder() {
        return new Builder(this);
    }

    public interface OnEndListener {
        void onEnd(Player player);
    }

    public static class Builder {
        private final Animations animation;
        private OnEndListener onEnd;

        Builder(Animations animation) {
            this.animation = animation;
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
            view.setAlpha(builder.animation.fromAlpha);
            view.animate().alpha(builder.animation.toAlpha).setDuration(300)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            if (builder.onEnd != null) builder.onEnd.onEnd(Player.this);
                        }
                    }).start();
        }
    }
}
