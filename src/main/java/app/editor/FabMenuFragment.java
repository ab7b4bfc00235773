/*
 * Hosts a floating action menu over an animated SVG graphic, with an overlay view that covers the
 * screen while the menu is open. Opening and closing the menu trigger onMenuExpanded and
 * onMenuCollapsed through the update listener set in onViewCreated. These grow or shrink the
 * overlay around a point near the menu's bottom-right corner, using a circular reveal on API 21
 * and later and a fade before that. A tap on the overlay, a back press or either action button
 * collapses the menu, and the two buttons then ask a TextEditorActivity host to open a new file or
 * browse for one. A snackbar message passed in the arguments is shown only on first creation.
 */
package app.editor;

import android.animation.Animator;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.core.common.ui.fragments.BaseFragment;
import app.anim.Animations;
import app.util.ScreenUtil;
import app.res.ids.Ids;
import app.res.ids.LayoutRes;
import app.core.editor.listeners.FabMenuListener;

import com.google.android.material.snackbar.Snackbar;
import com.jaredrummler.android.widget.AnimatedSvgView;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.jrummyapps.texteditor.activities.TextEditorActivity;

public class FabMenuFragment extends BaseFragment implements FloatingActionsMenu.OnFloatingActionsMenuUpdateListener, FabMenuListener  {

    @Override
    public void onMenuCollapsed() {
        // Declared final so the animation listener can hide it once the shrink finishes.
        final View overlay = findView(Ids.fabOverlay);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            FloatingActionsMenu fabMenu = findView(Ids.fabMenu);
            int bottomMargin = ((ViewGroup.MarginLayoutParams) fabMenu.getLayoutParams()).bottomMargin;
            int rightMargin = ((ViewGroup.MarginLayoutParams) fabMenu.getLayoutParams()).rightMargin;

            // Example with the overlay's top at 0, bottom 1920 px, a bottom margin of 48 px and 28
            // dp equal to 84 px: cy = 1920 - 48 - 84 = 1788. The centre therefore sits 28 dp in
            // from the menu's margin. cx is worked out the same way from the left, right and right
            // margin.
            int cy = (overlay.getTop() + overlay.getBottom()) - bottomMargin - ScreenUtil.dpToPx(28.0F);
            int cx = (overlay.getLeft() + overlay.getRight()) - rightMargin - ScreenUtil.dpToPx(28.0F);

            // Shrinks from the larger side length down to 0. The overlay is hidden only in
            // onAnimationEnd, so it stays visible while it shrinks.
            Animator animator = ViewAnimationUtils.createCircularReveal(overlay, cx, cy, Math.max(overlay.getWidth(), overlay.getHeight()), 0);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    overlay.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animator.start();
        } else {
            // Before API 21 there is no circular reveal, so the overlay simply fades out.
            Animations.FADE_OUT.builder().playOn(overlay);
        }
    }

    @Override
    public void onMenuExpanded() {
        View overlay = findView(Ids.fabOverlay);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Before the overlay has been laid out its width is 0, so the coordinator layout's
            // bounds are used instead to find the centre and the radius.
            View layout = overlay.getWidth() <= 0 ? findView(Ids.coordinatorLayout) : overlay;
            FloatingActionsMenu fabMenu = findView(Ids.fabMenu);
            int bottomMargin = ((ViewGroup.MarginLayoutParams) fabMenu.getLayoutParams()).bottomMargin;
            int rightMargin = ((ViewGroup.MarginLayoutParams) fabMenu.getLayoutParams()).rightMargin;

            int cy = (layout.getTop() + layout.getBottom()) - bottomMargin - ScreenUtil.dpToPx(28.0F);
            int cx = (layout.getLeft() + layout.getRight()) - rightMargin - ScreenUtil.dpToPx(28.0F);

            // Grows from radius 0 to the larger side. The overlay is made visible before start, so
            // the reveal has a view to draw into.
            Animator animator = ViewAnimationUtils.createCircularReveal(overlay, cx, cy, 0, Math.max(layout.getWidth(), layout.getHeight()));
            overlay.setVisibility(View.VISIBLE);
            animator.start();
        } else {
            Animations.FADE_IN.builder().playOn(overlay);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when it used the back press to collapse an open menu, and false so the
        // caller handles the press otherwise.
        FloatingActionsMenu fabMenu = findView(Ids.fabMenu);
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragmentFabMenu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final AnimatedSvgView svgView = findView(Ids.animatedSvgView);
        final FloatingActionsMenu fabMenu = findView(Ids.fabMenu);

        // Runs only when there is no saved state, so the snackbar isn't shown again when the view
        // is recreated after a configuration change.
        if (savedInstanceState == null && getArguments() != null) {
            if (getArguments().containsKey("snackbar_message")) {
                String msg = getArguments().getString("snackbar_message");
                if (msg != null) {
                    Snackbar snackbar = Snackbar.make((CoordinatorLayout) findView(Ids.coordinatorLayout), msg, Snackbar.LENGTH_LONG);
                    // Looks up the snackbar's inner text view so the message can be drawn in white
                    // on a custom background.
                    TextView textView = (TextView) snackbar.getView().findViewById(Ids.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.getView().setBackgroundColor(0xffcc0000);
                    snackbar.show();
                }
            }
        }

        // Paths and colors are matched by index, and each array holds nine entries. The same
        // colors are used for both the trace and the fill, inside a 512 by 512 viewport.
        svgView.setGlyphStrings(glyphPaths);
        svgView.setFillColors(fillColors);
        svgView.setViewportSize(512, 512);
        svgView.setTraceResidueColor(0x32000000);
        svgView.setTraceColors(fillColors);
        svgView.rebuildGlyphData();
        svgView.start();

        fabMenu.setOnFloatingActionsMenuUpdateListener(this);

        findView(Ids.fabPrimaryAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapses the menu, then asks the host to open a new file, but only when the
                // host is a TextEditorActivity. With any other host the menu just closes.
                fabMenu.collapse();
                if (getActivity() instanceof TextEditorActivity) {
                    ((TextEditorActivity) getActivity()).openNewFile();
                }
            }
        });

        findView(Ids.fabSecondaryAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.collapse();
                if (getActivity() instanceof TextEditorActivity) {
                    ((TextEditorActivity) getActivity()).browseFile();
                }
            }
        });

        findView(Ids.fabOverlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.collapse();
            }
        });
    }

    /**
     * SVG path data in the 512 by 512 viewport, one glyph per entry. Entry i is filled and traced
     * with fillColors[i].
     */
    private static final String[] glyphPaths = new String[]{
            "M302.5,0H104.7C85.5,0,69.8,15.7,69.8,34.9v442.2c0,19.2,15.7,34.9,34.9,34.9h302.5c19.2,0,34.9-15.7,34.9-34.9V139.6L302.5,0z",
            "M302.5,104.7V0l139.7,139.6H337.4C318.2,139.6,302.5,123.9,302.5,104.7z",
            "M442.2,235.6l-106.8-96h106.8V235.6z",
            "M256,162.5v25H156v-25H256z",
            "M366,212.5v25H156v-25H366z",
            "M331,262.5v25H156v-25H331z",
            "M356,312.5v25H156v-25H356z",
            "M361,362.5v25H156v-25H361z",
            "M306,412.5v25H156v-25H306z"};

    private static final int[] fillColors = new int[]{
            0xFF4F4F4F,
            0xFF606161,
            0xFF454545,
            0xFFE86A60,
            0xFFF0D357,
            0xFFFFFFFF,
            0xFFE86A60,
            0xFFF0D357,
            0xFFFFFFFF};
}
