/*
 * Shows the MD5 and SHA-1 checksums of one file passed in the fragment arguments. The user can
 * copy either value or compare a typed value against it. onViewCreated binds two ViewFinder
 * sections, wires the watchers and copy buttons, then calls loadChecksums, which either restores
 * saved text or starts one background ChecksumTask per algorithm. Each task posts a ChecksumResult
 * on the default EventBus, and onEvent writes it into the matching section on the main thread. The
 * fragment is registered with the bus from onCreate to onDestroy, and saved state stores the
 * displayed text under the algorithm names as keys.
 */
package com.jrummyapps.android.fileproperties.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.ui.holder.ViewFinder;
import app.res.LayoutIds;
import app.res.StringResources;
import app.res.ViewIds;
import app.theme.ActivityHolder;
import core.framework.app.ui.fragments.BaseFragment;
import app.util.ToastUtil;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.materialviewpager.ScrollPagerHelper;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChecksumFragment extends BaseFragment {

  /**
   * Set from the arguments in onViewCreated; onEvent drops any result whose file is not equal to
   * it.
   */
  private LocalFile file;
  /**
   * Wrappers over the md5_layout and sha1_layout subtrees; both stay null until onViewCreated
   * runs, which onEvent checks before writing.
   */
  ViewFinder md5Section;
  ViewFinder sha1Section;

  /**
   * One listener serves both copy buttons. It tells them apart by identity against each section's
   * copy_button view and copies that section's current checksum text, so pressing before a result
   * arrives copies whatever text the view holds.
   */
  private final View.OnClickListener copyListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
      if (v == md5Section.findView(ViewIds.copy_button)) {
        clipboard.setPrimaryClip(ClipData.newPlainText("MD5", md5Section.findTextView(ViewIds.checksum).getText().toString()));
      } else if (v == sha1Section.findView(ViewIds.copy_button)) {
        clipboard.setPrimaryClip(ClipData.newPlainText("SHA-1", sha1Section.findTextView(ViewIds.checksum).getText().toString()));
      }
      // If making or showing the snackbar throws, for example when there is no fragment view, a
      // toast with the same message is shown instead.
      try {
        Snackbar snackbar = Snackbar.make(getView(), StringResources.copied_to_clipboard, Snackbar.LENGTH_LONG);
        TextView tv = snackbar.getView().findViewById(ViewIds.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snackbar.show();
      } catch (Exception e) {
        ToastUtil.showToastResId(StringResources.copied_to_clipboard);
      }
    }
  };

  /**
   * Stores the file under the "file" key, which onViewCreated reads back with the same key.
   */
  public static ChecksumFragment newInstance(LocalFile file) {
    ChecksumFragment fragment = new ChecksumFragment();
    Bundle args = new Bundle();
    args.putParcelable("file", file);
    fragment.setArguments(args);
    return fragment;
  }

  // Sets the error text color through reflection on the private error view
  static void setErrorColor(TextInputLayout inputLayout, int textColor) {
    try {
      Field mError = TextInputLayout.class.getDeclaredField("mErrorView");
      mError.setAccessible(true);
      TextView textView = (TextView) mError.get(inputLayout);
      Field mCurTextColor = TextView.class.getDeclaredField("mCurTextColor");
      mCurTextColor.setAccessible(true);
      mCurTextColor.set(textView, textColor);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Tasks run only on a fresh start. After recreation, the text saved in onSaveInstanceState is
   * put back without hashing again, so it is whatever the views showed at save time.
   * THREAD_POOL_EXECUTOR lets the two hashes run in parallel rather than one after the other.
   */
  public void loadChecksums(@Nullable Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      new ChecksumTask("MD5").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file);
      new ChecksumTask("SHA-1").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file);
    } else {
      md5Section.setText(ViewIds.checksum, savedInstanceState.getString("MD5"));
      sha1Section.setText(ViewIds.checksum, savedInstanceState.getString("SHA-1"));
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(LayoutIds.fragment_checksums, container, false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  /**
   * ThreadMode.MAIN delivers on the UI thread so views can be set directly; an algorithm name
   * other than the two cases is ignored.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(ChecksumResult result) {
    if (md5Section == null || sha1Section == null || !result.file.equals(file)) {
      return;
    }
    switch (result.algorithm) {
      case "MD5":
        md5Section.setText(ViewIds.checksum, result.checksum);
        break;
      case "SHA-1":
        sha1Section.setText(ViewIds.checksum, result.checksum);
        break;
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("MD5", md5Section.findTextView(ViewIds.checksum).getText().toString());
    outState.putString("SHA-1", sha1Section.findTextView(ViewIds.checksum).getText().toString());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {

    file = getArguments().getParcelable("file");

    md5Section = new ViewFinder(view.findViewById(ViewIds.md5_layout));
    sha1Section = new ViewFinder(view.findViewById(ViewIds.sha1_layout));

    ObservableScrollView scrollView = view.findViewById(ViewIds.scroll_view);
    ScrollPagerHelper.registerScrollView(getActivity(), scrollView, null);

    EditText md5EditText = (EditText) md5Section.findView(ViewIds.compare_input);
    EditText sha1EditText = (EditText) sha1Section.findView(ViewIds.compare_input);
    ImageButton md5CopyBtn = (ImageButton) md5Section.findView(ViewIds.copy_button);
    ImageButton sha1CopyBtn = (ImageButton) sha1Section.findView(ViewIds.copy_button);
    md5Section.setText(ViewIds.algorithm_name, "MD5");
    sha1Section.setText(ViewIds.algorithm_name, "SHA-1");

    md5EditText.addTextChangedListener(new ChecksumTextWatcher(md5Section));
    sha1EditText.addTextChangedListener(new ChecksumTextWatcher(sha1Section));

    ActivityHolder holder = ActivityHolder.of(getActivity());
    md5CopyBtn.setOnClickListener(copyListener);
    sha1CopyBtn.setOnClickListener(copyListener);
    md5CopyBtn.setColorFilter(holder.getIconColor());
    sha1CopyBtn.setColorFilter(holder.getIconColor());
    // Runs last, after both sections exist, since both branches write into them.
    loadChecksums(savedInstanceState);
  }

  /**
   * Re-checks the typed value on every edit against the section's current checksum text. Empty
   * input shows the compare hint and clears the error. Otherwise the error line reports a match or
   * a difference, ignoring case, so "AB12" matches "ab12". The error slot is enabled once in the
   * constructor and is recoloured for each state.
   */
  private final class ChecksumTextWatcher implements TextWatcher {

    private final ViewFinder section;
    private final TextInputLayout layout;

    public ChecksumTextWatcher(ViewFinder section) {
      this.section = section;
      this.layout = (TextInputLayout) section.findView(ViewIds.compare_layout);
      layout.setErrorEnabled(true);
    }

    @Override
    public void afterTextChanged(Editable editable) {
      String checksum = section.findTextView(ViewIds.checksum).getText().toString();
      if (TextUtils.isEmpty(editable.toString())) {
        layout.setHint(getString(StringResources.compare_hint));
        layout.setError(null);
      } else if (checksum.equalsIgnoreCase(editable.toString())) {
        setErrorColor(layout, 0xFF259B24);
        layout.setError("Checksums are the same");
        layout.setHint(null);
      } else {
        setErrorColor(layout, 0xFFE51C23);
        layout.setError("Checksums are different");
        layout.setHint(null);
      }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
  }

  /**
   * Static, so it keeps no reference to the fragment and reports through the bus instead, leaving
   * the fragment to filter by file. doInBackground hashes the first varargs element and throws
   * IllegalArgumentException for any name other than "MD5" or "SHA-1".
   */
  private static class ChecksumTask extends AsyncTask<LocalFile, Void, ChecksumResult> {

    private final String algorithm;

    ChecksumTask(String algorithm) {
      this.algorithm = algorithm;
    }

    @Override
    protected ChecksumResult doInBackground(LocalFile... params) {
      String checksum;
      switch (algorithm) {
        case "MD5":
          checksum = params[0].getMd5();
          break;
        case "SHA-1":
          checksum = params[0].getSha1();
          break;
        default:
          throw new IllegalArgumentException("unsupported algorithim");
      }
      return new ChecksumResult(params[0], algorithm, checksum);
    }

    @Override
    protected void onPostExecute(ChecksumResult result) {
      EventBus.getDefault().post(result);
    }
  }

  /**
   * Immutable message carrying the hashed file, the algorithm name that picks the section, and the
   * checksum text.
   */
  private static final class ChecksumResult {

    final LocalFile file;
    final String algorithm;
    final String checksum;

    ChecksumResult(LocalFile file, String algorithm, String checksum) {
      this.file = file;
      this.algorithm = algorithm;
      this.checksum = checksum;
    }
  }
}
