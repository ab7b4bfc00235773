/*
 * A dialog that fills the window, anchors its content at the bottom and slides it up on the first
 * draw. setContentView must get a view containing the touch_outside, panel, sliding_layout and
 * list IDs, because it looks them up, sets the window attributes and then wires the listeners that
 * use those views. A touch above the panel or a back press slides the content out and dismisses
 * the dialog. The sliding panel reaching COLLAPSED dismisses it at once.
 */
package com.jrummyapps.android.directorypicker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class SlidingSheetDialog extends Dialog {

  View contentView;
  ViewGroup panel;
  View dismissArea;
  AbsListView listView;
  SlidingUpPanelLayout slidingPanel;

  public SlidingSheetDialog(Context context, int themeResId) {
    super(context, themeResId);
  }

  protected void setupListeners() {
    // detect touches on the dismissArea area
    dismissArea.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Only a press that starts above the panel's top closes the dialog. Returning false leaves
        // the touch to be handled further.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          if (event.getY() < panel.getTop()) {
            slideOutAndDismiss();
          }
        }
        return false;
      }
    });

    slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
      @Override
      public void onPanelSlide(View panel, float slideOffset) { }

      @Override
      public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
                                      SlidingUpPanelLayout.PanelState newState) {
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
          dismiss();
        }
      }
    });

    contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        // Before the first frame, the content is shifted down by its parent's bottom minus its own
        // top, for example 1920 - 800 = 1120 px. It is then animated back to 0 over 500 ms,
        // becoming visible when the animation starts.
        contentView.setTranslationY(((View) contentView.getParent()).getBottom() - contentView .getTop());
        contentView.animate()
            .translationY(0)
            .setInterpolator(new DecelerateInterpolator(2.f))
            .setDuration(500)
            .setListener(new AnimatorListenerAdapter() {
              @Override
              public void onAnimationStart(Animator animation) {
                contentView.setVisibility(View.VISIBLE);
              }
            });
          // Removed on its first call, so the slide-in runs once. Returning true lets that frame
          // draw.
          contentView.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
      }
    });
  }

  public void slideOutAndDismiss() {
    View parent = (View) contentView.getParent();
    parent.animate()
        .translationY(parent.getBottom() - contentView.getTop()).setInterpolator(new DecelerateInterpolator(2.f))
        .setDuration(700);
    // The dismiss runs 200 ms after the slide-out starts, before the 700 ms animation has
    // finished.
    contentView.postDelayed(new Runnable() {
      @Override
      public void run() {
        dismiss();
      }
    }, 200);
  }

  @Override
  public void onBackPressed() {
    slideOutAndDismiss();
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);

    contentView = view;
    dismissArea = findViewById(Ids.touch_outside);
    panel = (ViewGroup) findViewById(Ids.panel);
    slidingPanel = (SlidingUpPanelLayout) findViewById(Ids.sliding_layout);
    listView = (AbsListView) findViewById(android.R.id.list);

    WindowManager.LayoutParams attrs = getWindow().getAttributes();
    attrs.gravity = Gravity.BOTTOM;
    attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
    attrs.height = WindowManager.LayoutParams.MATCH_PARENT;
    attrs.dimAmount = 0.6f;
    // A zero window animation leaves the slide animations as the only motion, while the 0.6 dim
    // darkens what lies behind the dialog.
    attrs.windowAnimations = 0;
    getWindow().setAttributes(attrs);

    // Runs last, after every view the listeners use has been found.
    setupListeners();
  }

}
