package com.valdaza.busybox.installer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Provides methods to easily manipulate the action bar throughout the
 * application. This makes it easy to implement a title bar on any activity by
 * having this class globally in the activity.
 */
public class TitleBar {

    private final Activity mActivity;
    private final Resources mRes;

    protected LinearLayout mActionBar;

    protected TextView mTitleText;

    protected EditText mSearchBar;

    protected ImageButton mBtnHome;
    protected ImageButton mBtn01;
    protected ImageButton mBtn02;
    protected ImageButton mBtn03;

    protected ProgressBar mPbarSpinner;

    protected LinearLayout mPbarLayout;
    protected RelativeLayout mPbarTitleLayout;
    protected ImageView mPbarTitleImg;
    protected TextView mPbarTitleMsg;
    protected TextView mPbarPerc;
    protected TextView mPbarCount;
    protected TextView mPbarMsg;
    protected ImageView mPbarImage;
    protected ProgressBar mPbarHorz;
    protected Button mBtnHidePbar;
    protected ImageView mBtnCancel;

    public static final int IMGBTN01 = 0;
    public static final int IMGBTN02 = 1;
    public static final int IMGBTN03 = 2;

    public TitleBar(Activity activity) {
        mActivity = activity;
        mRes = mActivity.getResources();

        mActionBar = (LinearLayout) mActivity.findViewById(R.id.Action_Bar);

        mTitleText = (TextView) mActivity.findViewById(R.id.titleBarText);

        mSearchBar = (EditText) mActivity.findViewById(R.id.Search_Bar);

        mBtnHome = (ImageButton) mActivity.findViewById(R.id.Home);
        mBtn01 = (ImageButton) mActivity.findViewById(R.id.imgBtn01);
        mBtn02 = (ImageButton) mActivity.findViewById(R.id.imgBtn02);
        mBtn03 = (ImageButton) mActivity.findViewById(R.id.imgBtn03);

        mPbarSpinner = (ProgressBar) mActivity.findViewById(R.id.Action_Bar_Progress);

        mPbarLayout = (LinearLayout) mActivity.findViewById(R.id.Progress_Layout);
        mPbarTitleLayout = (RelativeLayout) mActivity.findViewById(R.id.pbar_Title);
        mPbarTitleImg = (ImageView) mActivity.findViewById(R.id.pbar_Title_Image);
        mPbarTitleMsg = (TextView) mActivity.findViewById(R.id.pbar_Title_Msg);
        mPbarPerc = (TextView) mActivity.findViewById(R.id.pbar_Percentage);
        mPbarCount = (TextView) mActivity.findViewById(R.id.pbar_Count);
        mPbarMsg = (TextView) mActivity.findViewById(R.id.pbar_Msg);
        mPbarImage = (ImageView) mActivity.findViewById(R.id.pbar_Image);
        mPbarHorz = (ProgressBar) mActivity.findViewById(R.id.progressbar_Horizontal);
        mBtnHidePbar = (Button) mActivity.findViewById(R.id.btn_hide_pbar);
        mBtnCancel = (ImageView) mActivity.findViewById(R.id.Cancel_Operation);
    }

    public void setTypeface(Typeface titleFont, Typeface mainFont) {
        mTitleText.setTypeface(titleFont);
        mSearchBar.setTypeface(mainFont);
        mPbarTitleMsg.setTypeface(titleFont);
        mPbarPerc.setTypeface(mainFont);
        mPbarCount.setTypeface(mainFont);
        mPbarMsg.setTypeface(mainFont);
        mBtnHidePbar.setTypeface(mainFont);
    }

    /**
     * Shows/Hides the title bar
     * 
     * @param show
     *            <code>true</code> shows the action bar, <code>false</code>
     *            hides the action bar
     */
    public void showTitleBar(boolean show) {
        int visible = show ? View.VISIBLE : View.GONE;
        mActionBar.setVisibility(visible);
    }

    /**
     * Sets the title bar text and font
     * 
     * @param title
     *            The text that shows up in the actionbar
     * @param font
     *            The font of the text
     */
    public void setTitleText(String title, Typeface font) {
        mTitleText.setText(title);
        mTitleText.setTypeface(font);
    }

    /**
     * @param resource
     *            The drawable resource ID
     */
    public void setHomeIcon(int resource) {
        mBtnHome.setImageResource(resource);
    }

    /**
     * @param icon
     *            The drawable image to set as the Home button icon
     */
    public void setHomeIcon(Drawable icon) {
        mBtnHome.setImageDrawable(icon);
    }

    public void hideHomeSep() {
        mActivity.findViewById(R.id.Home_Sep).setVisibility(View.GONE);
    }

    /**
     * Set the OnClickListener for the cancel button
     * 
     * @param listener
     *            The OnClickListener
     */
    public void setCancelClickListener(View.OnClickListener listener) {
        mBtnCancel.setOnClickListener(listener);
    }

    /**
     * Easily setup the image buttons
     * 
     * @param button
     *            Which button to setup. Use the following values:
     *            <ul>
     *            <li>IMGBTN01</li>
     *            <li>IMGBTN02</li>
     *            <li>IMGBTN03</li>
     *            </ul>
     * @param show
     *            If <code>true</code> then show the image button, otherwise
     *            hide it
     * @param resource
     *            The resource of the image
     */
    public void setImgBtn(int button, boolean show, int resource) {
        ImageButton btn;
        int sep;
        if (button == IMGBTN01) {
            btn = mBtn01;
            sep = R.id.sep01;
        } else if (button == IMGBTN02) {
            btn = mBtn02;
            sep = R.id.sep02;
        } else if (button == IMGBTN03) {
            btn = mBtn03;
            sep = R.id.sep03;
        } else
            return;
        if (show) {
            btn.setImageResource(resource);
            btn.setVisibility(View.VISIBLE);
            mActivity.findViewById(sep).setVisibility(View.VISIBLE);
        } else {
            btn.setVisibility(View.GONE);
            mActivity.findViewById(sep).setVisibility(View.GONE);
        }
    }

    /**
     * Update the horizontal progress dialog. Use this if the progress dialog
     * has been started with #showProgressHorizontal().
     * 
     * @param icon
     *            The Drawable which is used for the microbox progress layout
     * @param progress
     *            The progress that determines the stage of the progress bar
     * @param max
     *            The max progress value
     * @param perc
     *            The percentage progress value
     * @param message
     *            The progress bar status message
     */
    public void updateProgressHorizontal(Drawable icon, int progress, int max, int perc,
            String message) {
        if (icon != null) {
            mPbarTitleImg.setBackgroundDrawable(icon);
            mPbarImage.setBackgroundDrawable(icon);
        }
        mPbarHorz.setProgress(progress);
        mPbarCount.setText(progress + "/" + max);
        mPbarPerc.setText(perc + "%");
        mPbarMsg.setText(message);
    }

    /**
     * Use only with showProgressHorizontal()
     * 
     * @param show
     *            <code>true</code> to show progress spinner, and
     *            <code>false</code> to hide it
     */
    public void showProgressSpinner(boolean show) {
        if (show) {
            mBtnHome.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.disappear));
            mBtnHome.setVisibility(View.GONE);
            mPbarSpinner.startAnimation(AnimationUtils.loadAnimation(mActivity,
                    android.R.anim.fade_in));
            mPbarSpinner.setVisibility(View.VISIBLE);
        } else {
            if (mPbarSpinner.getVisibility() == View.VISIBLE) {
                mPbarSpinner.startAnimation(AnimationUtils.loadAnimation(mActivity,
                        R.anim.disappear));
                mPbarSpinner.setVisibility(View.GONE);
                mBtnHome.startAnimation(AnimationUtils.loadAnimation(mActivity,
                        android.R.anim.fade_in));
                mBtnHome.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Display a progress bar that uses the horizontal style.
     * Use updateProgressHorizontal() to change the values.
     * 
     * @param max The maximum progress value
     * @param progress The current progress position
     * @param hasTitle If true then show the progress title
     * @param title The progress title
     * @param hasIcon If true then set progress icons
     * @param icon Which icon to show: 0 for the title icon, 1 for the
     *             progress image
     * @param hasHideButton If true then show the hide progress dialog button
     * @param hasCancelButton
     *            If true then show the cancel button
     */
    public void showProgressHorizontal(int max, int progress,
            boolean hasTitle, String title, boolean hasIcon, int icon,
            boolean hasHideButton, boolean hasCancelButton) {
        int perc = (int) Math.floor(((double) progress / (double) max) * 100);
        mPbarHorz.setMax(max);
        mPbarHorz.setProgress(progress);
        mPbarCount.setText(progress + "/" + max); // Set appropriate string
                                                  // instead
        mPbarPerc.setText(perc + "%");
        mPbarMsg.setText(""); // Set appropriate string instead

        // Cancel button
        if (hasCancelButton)
            mBtnCancel.setVisibility(View.VISIBLE);
        else
            mBtnCancel.setVisibility(View.GONE);

        if (hasTitle) {
            mPbarTitleMsg.setText(title);
            mPbarTitleLayout.setVisibility(View.VISIBLE);
        } else
            mPbarTitleLayout.setVisibility(View.GONE);

        if (hasIcon) {
            switch (icon) {
                case 0:
                    mPbarTitleImg.setVisibility(View.VISIBLE);
                    mPbarImage.setVisibility(View.GONE);
                    break;
                case 1:
                    mPbarTitleImg.setVisibility(View.GONE);
                    mPbarImage.setVisibility(View.VISIBLE);
                    break;
                default:
                    mPbarImage.setVisibility(View.GONE);
                    mPbarTitleImg.setVisibility(View.GONE);
                    break;
            }
        } else {
            mPbarTitleImg.setVisibility(View.GONE);
            mPbarImage.setVisibility(View.GONE);
        }

        if (mPbarLayout.getVisibility() == View.GONE) {
            mPbarLayout.setVisibility(View.VISIBLE);
            mPbarLayout.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.appear));
            if (hasHideButton)
                mBtnHidePbar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgressHorizontal() {
        mBtnHidePbar.setVisibility(View.GONE);
        mPbarLayout.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.disappear));
        mPbarLayout.setVisibility(View.GONE);
        mPbarImage.setBackgroundDrawable(mRes.getDrawable(R.drawable.ic_actionbar_loading));
        mPbarTitleImg.setBackgroundDrawable(mRes.getDrawable(R.drawable.ic_actionbar_loading));
    }

    /**
     * Set the TextWatcher for the search bar
     * 
     * @param watcher
     *            The TextWatcher
     */
    public void setSearchTextChangedListener(TextWatcher watcher) {
        mSearchBar.addTextChangedListener(watcher);
    }

    /**
     * Check whether the search bar is showing
     * 
     * @return <code>true</code> if the search bar is showing, otherwise
     *         <code>false</code>
     */
    public boolean isSearchBarVisible() {
        return mSearchBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Show or hide the search bar using a nice animation
     * 
     * @param actionBar
     *            The ImageButton which initializes the search bar. This method
     *            will give a nice animation to it if the search bar is shown
     */
    public void toggleSearchBar(ImageButton actionBar) {
        InputMethodManager keyboard = (InputMethodManager) mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mSearchBar.getVisibility() == View.GONE) {
            mTitleText.startAnimation(AnimationUtils.loadAnimation(mActivity.getBaseContext(),
                    R.anim.shrink_from_bottom)); // hide title
            mTitleText.setVisibility(View.GONE);
            mSearchBar.startAnimation(AnimationUtils.loadAnimation(mActivity.getBaseContext(),
                    R.anim.alertbar_in)); // move and show search bar
            mSearchBar.setVisibility(View.VISIBLE);
            mSearchBar.requestFocus();
            actionBar.setImageResource(R.drawable.ic_actionbar_back);
            actionBar.startAnimation(AnimationUtils.loadAnimation(mActivity.getBaseContext(),
                    R.anim.alertbar_in));
            keyboard.showSoftInput(mSearchBar, InputMethodManager.SHOW_FORCED);
        } else {
            keyboard.hideSoftInputFromWindow(mSearchBar.getWindowToken(), 0);
            mSearchBar.startAnimation(AnimationUtils.loadAnimation(mActivity.getBaseContext(),
                    R.anim.shrink_from_bottom)); // hide and move search bar
            mSearchBar.setVisibility(View.GONE);
            mTitleText.startAnimation(AnimationUtils.loadAnimation(mActivity.getBaseContext(),
                    R.anim.alertbar_in)); // show title
            mTitleText.setVisibility(View.VISIBLE);
            if (actionBar.getVisibility() == View.VISIBLE) {
                actionBar.setImageResource(R.drawable.ic_actionbar_search);
                actionBar.startAnimation(AnimationUtils.loadAnimation(mActivity.getBaseContext(),
                        R.anim.alertbar_in));
            }
            mSearchBar.setText("");
        }
    }
}
