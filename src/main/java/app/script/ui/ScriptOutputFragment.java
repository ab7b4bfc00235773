/*
 * Shows a shell script in a code editor, runs it on a background thread and renders its console
 * output as coloured HTML. Pressing the action button reveals the output panel and, once the
 * animation ends, starts a ShellJob tagged with runCode. The job's line and result events come
 * back through EventBus on the main thread; only events carrying the current runCode are used. The
 * running and outputView flags decide which menu items are visible, and every change to them is
 * followed by invalidateOptionsMenu. All state is written in onSaveInstanceState and read back in
 * initState, which onViewCreated must call before setParams and setContent.
 */
package app.script.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import app.anim.Animations;
import app.icon.IconManager;
import app.root.RootUtils;
import app.core.common.ui.fragments.BaseFragment;
import app.suite.common.util.BitmapUtils;
import app.util.ScreenUtil;
import app.suite.editor.R;
import app.files.FileSettings;
import app.files.WriteFileTask;
import app.suite.editor.script.params.ScriptParamsDialog;
import app.shell2.ShellJob;
import app.editor.theme.EditorTheme;
import app.editor.theme.EditorThemes;

import com.google.android.material.snackbar.Snackbar;
import com.jrummyapps.android.codeeditor.widget.CodeEditText;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.widget.TwoDScrollView;
import com.jrummyapps.android.widget.fab.FloatingActionButton;
import com.jrummyapps.texteditor.activities.TextEditorActivity;
import com.jrummyapps.texteditor.shell.activities.ScriptExecutorActivity;
import com.safedk.android.utils.Logger;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Runs a shell script and displays the console output
 */
public class ScriptOutputFragment extends BaseFragment implements ScriptParamsDialog.OnParamsChangedListener {

  /**
   * Matches a colour sequence such as "[1;31m": a bracket, one digit, a semicolon, any digits and
   * "m".
   */
  private static final Pattern colorCodePattern = Pattern.compile("\\[\\d;(\\d*)m");
  /**
   * Matches only the reset sequence "[0m", which closes a colour run.
   */
  private static final Pattern resetCodePattern = Pattern.compile("\\[0m");

  /**
   * Converts a subset of ANSI codes to HTML
   *
   * @param text text with ANSI codes
   * @return text with HTML instead of ANSI codes
   */
  private static String ansiToHtml(String text) {
    // The two matchers advance independently, so each loop pass pairs the next colour sequence
    // with the next reset sequence.
    final Matcher matcherStart = colorCodePattern.matcher(text);
    final Matcher matcherEnd = resetCodePattern.matcher(text);
    String html = text;

    // The loop ends as soon as either matcher runs out, so a colour sequence with no later reset
    // is left in the text as it is.
    while (matcherStart.find() && matcherEnd.find()) {

      // color sequence found
      final String colorSequence = text.substring(matcherStart.start(), matcherStart.end());
      // The digit before the semicolon picks the shade: "[1;31m" gives red and "[0;31m" gives
      // maroon.
      final boolean bright = colorSequence.startsWith("[1;");

      String colorAttr;
      // Splitting "[1;31m" on ";" yields "31m", which the switch below matches.
      String colorCode = colorSequence.split(";")[1];
      switch (colorCode) {
        case "30m":
          colorAttr = bright ? "gray" : "black";
          break;
        case "31m":
          colorAttr = bright ? "red" : "maroon";
          break;
        case "32m":
          colorAttr = bright ? "lime" : "green";
          break;
        case "33m":
          colorAttr = bright ? "yellow" : "olive";
          break;
        case "34m":
          colorAttr = bright ? "blue" : "navy";
          break;
        case "35m":
          colorAttr = bright ? "fuchsia" : "purple";
          break;
        case "36m":
          colorAttr = bright ? "cyan" : "teal";
          break;
        case "37m":
          colorAttr = bright ? "white" : "silver";
          break;
        case "0m":
          colorAttr = "black";
          break;
        // An unknown code skips this pair, but both matchers have already advanced, so the reset
        // paired with it is skipped as well.
        default:
          continue;
      }
      String colorTag = "<font color='" + colorAttr + "'>";
      String resetTag = "</font>";

      String sequenceOpen = colorSequence;
      String sequenceClose = text.substring(matcherEnd.start(), matcherEnd.end());
      // String.replace swaps every occurrence of the exact sequence in html, so "[0;32mok[0m"
      // becomes "<font color='green'>ok</font>". A later pass with the same sequence finds nothing
      // left to replace.
      html = html.replace(sequenceOpen, colorTag).replace(sequenceClose, resetTag);
    }
    return html;
  }

  /**
   * Initializes the fragment.
   *
   * @param file the file we are running
   * @return an instance of this fragment.
   */
  public static ScriptOutputFragment newInstance(LocalFile file, String content) {
    // The file goes under "com.jrummyapps.FILE" and the text under "content"; initState reads both
    // keys when there is no saved state.
    ScriptOutputFragment fragment = new ScriptOutputFragment();
    Bundle args = new Bundle();
    args.putParcelable("com.jrummyapps.FILE", file);
    args.putString("content", content);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Logs the call, then starts the activity unless the intent is null.
   */
  private static void startActivityLogged(Fragment fragment, Intent intent) {
    // The log line is written even when the intent is null and nothing is started.
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Fragment;->startActivity(Landroid/content/Intent;)V");
    if (intent == null) {
      return;
    }
    fragment.startActivity(intent);
  }

  /**
   * The file being run.
   */
  private LocalFile file;

  /**
   * The content of the file being viewed.
   */
  private String content;

  /**
   * The object that polls for the output of the console.
   */
  ShellJob process;

  /**
   * Id of the EditorTheme now applied to the editor; nextColorTheme uses it to find the current
   * position in EditorThemes.themes.
   */
  private String themeId;

  /**
   * Random id of the current run. Results are ignored if mismatch
   */
  int runCode;

  /**
   * Used for delayed output updates
   */
  boolean updatePending;

  /**
   * The arguments passed to the script.
   */
  private String params;

  boolean running;

  private boolean scrollLock;
  boolean outputView;
  String output;

  /**
   * Debounces rendering: the first call schedules a render 25 ms later, and calls made during that
   * window return early. The runnable reads output when it runs, so lines appended in the meantime
   * are included in that single render.
   */
  private void appendOutput() {
    if (updatePending) {
      return;
    }
    final TextView textView = (TextView) findView(R.id.output);
    if (textView == null) {
      return;
    }
    updatePending = true;
    textView.postDelayed(new Runnable() {
      @Override
      public void run() {
        textView.setText(Html.fromHtml(output));
        updatePending = false;
        scrollToBottom();
      }
    }, 25);
  }

  /**
   * themePosition ends one past the index of the current theme, or stays 0 if no id matches, which
   * selects the first theme. With three themes and the current one at index 2, themePosition is 3,
   * equal to the size, so the list wraps to theme 0.
   */
  void nextColorTheme() {
    int themePosition = 0;
    for (int i = 0; i < EditorThemes.themes.size(); i++) {
      EditorTheme t = EditorThemes.themes.get(i);
      if (t.getId().equals(themeId)) {
        themePosition = i + 1;
      }
    }
    if (themePosition == EditorThemes.themes.size()) {
      EditorTheme t = EditorThemes.themes.get(0);

      CodeEditText codeEditText = (CodeEditText) findView(R.id.editor);
      codeEditText.setColorTheme(t.createTheme(getActivity()));
      themeId = t.getId();
    } else {
      EditorTheme t = EditorThemes.themes.get(themePosition);
      CodeEditText codeEditText = (CodeEditText) findView(R.id.editor);
      codeEditText.setColorTheme(t.createTheme(getActivity()));
      themeId = t.getId();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    // Paired with the unregister in onDestroy; the @Subscribe methods below receive events on the
    // main thread.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.draw, menu);

    getActivityHolder().tint(menu).build().apply(getActivity());

    // These visibility rules are the same as in onPrepareOptionsMenu, so the menu looks the same
    // whether it is inflated or refreshed.
    MenuItem stopItem = menu.findItem(R.id.stop_running_option);
    stopItem.setVisible(running);
    menu.findItem(R.id.save_option).setVisible(running);
    menu.findItem(R.id.auto_scroll_option).setVisible(running);
    menu.findItem(R.id.copy_option).setVisible(!running && outputView);
    menu.findItem(R.id.delete_option).setVisible(!running && outputView);

    // Stopping clears process and draws a new runCode before cancelling. Any line or result event
    // the cancelled job still posts carries the old code, so the event handlers ignore it.
    stopItem.getActionView().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        final ShellJob job = process;
        process = null;
        // nextInt(Integer.MAX_VALUE) yields a value from 0 to Integer.MAX_VALUE - 1.
        runCode = new Random().nextInt(Integer.MAX_VALUE);
        Runnable runnable = new Runnable() {
          @Override
          public void run() {
            if (job != null) {
              job.cancel();
            }
          }
        };

        running = false;
        new Thread(runnable).start();
        getActivity().invalidateOptionsMenu();
      }
    });

    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.frag_script, container, false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(WriteFileTask event) {
    // When a write event arrives for the same file, the editor is refreshed with the content that
    // was written.
    if (event.file.equals(file)) {
      setContent(event.content);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(ShellJob.ResultEvent event) {
    // A result from any other run is dropped; a matching one ends the run and refreshes the menu,
    // which shows copy and delete again.
    if (event.exitCode != runCode) {
      return;
    }

    running = false;
    process = null;
    getActivity().invalidateOptionsMenu();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(ShellJob.LineEvent event) {
    // Lines are matched to the run through their timeout field. A null line is ignored.
    if (event.timeout != runCode || event.line == null) {
      return;
    }
    String line = event.line;
    line = ansiToHtml(line);
    if (event.isError) {
      // Error lines are wrapped in a red font tag. Every line ends with <br> because output is
      // rendered as HTML, not as plain text.
      output += "<font color='red'>" + line + "</font>" + "<br>";
    } else {
      output += line + "<br>";
    }
    appendOutput();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    // The shortcut intent carries the script's absolute path as an extra and its file URI as data,
    // and is sent to ScriptExecutorActivity with the executor action. The file name serves as both
    // the shortcut id and its label.
    if (itemId == R.id.create_shortcut_option) {
      Drawable icon = IconManager.getInstance().getIcon(file);
      Intent intent = new Intent(getActivity(), ScriptExecutorActivity.class);
      intent.putExtra("path", file.getAbsolutePath());
      intent.setData(Uri.fromFile(file));
      //noinspection SpellCheckingInspection
      intent.setAction("com.jrummyapps.action.SCRIPT_EXECUTOR");

      Activity activity = getActivity();
      if (ShortcutManagerCompat.isRequestPinShortcutSupported(activity)) {
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(activity, file.name)
                .setIntent(intent)
                .setShortLabel(file.name)
                .setIcon(IconCompat.createWithBitmap(BitmapUtils.toBitmap(icon)))
                .build();
        ShortcutManagerCompat.requestPinShortcut(activity, info, null);
        Snackbar snackbar = Snackbar.make((CoordinatorLayout) findView(R.id.fragment_root), R.string.shortcut_created, Snackbar.LENGTH_LONG);
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        // -1 is the ARGB int 0xFFFFFFFF, opaque white.
        tv.setTextColor(-1);
        snackbar.show();
      }
    } else if (itemId == R.id.delete_option) {
      // Clearing the output also sets outputView to false, so after the menu refresh copy and
      // delete are hidden and the action button is back.
      final View scrollView = findView(R.id.auto_scroll);
      final FloatingActionButton actionButton = (FloatingActionButton) findView(R.id.actionButton);

      TextView tv = (TextView) findView(R.id.output);
      tv.setText("");
      outputView = false;
      output = "";

      actionButton.show();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        int fabBottom = ((ViewGroup.MarginLayoutParams) actionButton.getLayoutParams()).bottomMargin;
        int fabRight = ((ViewGroup.MarginLayoutParams) actionButton.getLayoutParams()).rightMargin;

        // The centre lies 28 dp in from the button's margins, half a 56 dp button. With left 0,
        // right 1080, rightMargin 48 and 28 dp = 84 px, cx is 1080 - 48 - 84 = 948.
        int cx = scrollView.getLeft() + scrollView.getRight() - fabRight - ScreenUtil.dpToPx(28f);
        int cy = scrollView.getTop() + scrollView.getBottom() - fabBottom - ScreenUtil.dpToPx(28f);

        // Starting from the larger side keeps the whole panel covered before the circle shrinks to
        // radius 0.
        int radius = Math.max(scrollView.getWidth(), scrollView.getHeight());
        Animator animator = ViewAnimationUtils.createCircularReveal(scrollView, cx, cy, radius, 0);
        animator.setDuration(500);
        animator.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            // The panel is set to GONE only after the shrink ends, so the animation stays visible
            // while it plays.
            findView(R.id.auto_scroll).setVisibility(View.GONE);
            getActivity().invalidateOptionsMenu();
          }
        });
        animator.start();
      } else {
        Animations.FADE_OUT.builder().onEnd(new Animations.OnEndListener() {
          @Override
          public void onEnd(Animations.Player player) {
            findView(R.id.auto_scroll).setVisibility(View.GONE);
            getActivity().invalidateOptionsMenu();
          }
        }).playOn(scrollView);
      }
    } else if (itemId == R.id.copy_option) {
      // getText().toString() drops the spans, so the clipboard gets plain text without the HTML
      // font tags.
      String text = ((TextView) findView(R.id.output)).getText().toString();
      android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
      android.content.ClipData clip = android.content.ClipData.newPlainText("output", text);
      clipboard.setPrimaryClip(clip);

      Snackbar snackbar = Snackbar.make((CoordinatorLayout) findView(R.id.fragment_root), R.string.copied_to_clipboard, Snackbar.LENGTH_LONG);
      TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
      tv.setTextColor(-1);
      snackbar.show();

    } else if (itemId == R.id.auto_scroll_option) {
      // A checked item means scrolling is locked, and scrollToBottom then returns without moving.
      scrollLock = !scrollLock;
      item.setChecked(scrollLock);
    } else {
      return super.onOptionsItemSelected(item);
    }
    return true;
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    (menu.findItem(R.id.stop_running_option)).setVisible(running);
    (menu.findItem(R.id.save_option)).setVisible(running);
    (menu.findItem(R.id.auto_scroll_option)).setVisible(running);
    (menu.findItem(R.id.copy_option)).setVisible(!running && outputView);
    (menu.findItem(R.id.delete_option)).setVisible(!running && outputView);

    // The shortcut item is shown only where pinning is supported, the same check the create
    // handler makes.
    menu.findItem(R.id.create_shortcut_option).setVisible(ShortcutManagerCompat.isRequestPinShortcutSupported(getActivity().getApplicationContext()));

    super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The file is saved under "file", while newInstance uses a different key; initState reads each
    // key on its own path.
    outState.putParcelable("file", file);
    outState.putString("content", content);
    outState.putString("params", params);
    outState.putString("theme_id", themeId);
    outState.putInt("code", runCode);
    outState.putBoolean("is_running", running);
    outState.putBoolean("scroll_lock", scrollLock);
    outState.putBoolean("output_view", outputView);
    outState.putString("output", output);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    ImageButton nextColor = (ImageButton) findView(R.id.next_color_theme);
    ImageButton editFile = (ImageButton) findView(R.id.edit_file);

    nextColor.setColorFilter(getActivityHolder().getIconColor(), PorterDuff.Mode.SRC_IN);
    editFile.setColorFilter(getActivityHolder().getIconColor(), PorterDuff.Mode.SRC_IN);

    // initState must run first, because it fills params and content from the saved state or the
    // arguments. On a fresh start params is null, and setParams then shows the hint.
    initState(savedInstanceState);
    setParams(params);
    setContent(content);

    // The su switch row is shown only when an su binary is found.
    findView(R.id.use_su_row).setVisibility(RootUtils.hasSuBinary() ? View.VISIBLE : View.GONE);

    nextColor.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        nextColorTheme();
      }
    });

    editFile.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(getActivity(), TextEditorActivity.class);
        // The cast selects the Parcelable overload of putExtra.
        intent.putExtra("com.jrummyapps.FILE", (Parcelable) file);
        startActivityLogged(ScriptOutputFragment.this, intent);
      }
    });

    findView(R.id.script_params).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // The edited arguments come back through setParams, this fragment's
        // OnParamsChangedListener method.
        ScriptParamsDialog.show(getActivity(), params);

      }
    });

    // Resets the output, marks the run as started and refreshes the menu. It then reveals the
    // panel from the button's centre, and runs the script only when the animation ends.
    findView(R.id.actionButton).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        final View scrollView = findView(R.id.auto_scroll);
        final FloatingActionButton actionButton = (FloatingActionButton) findView(R.id.actionButton);

        output = "";
        running = true;
        outputView = true;
        getActivity().invalidateOptionsMenu();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          int fabBottom = ((ViewGroup.MarginLayoutParams) actionButton.getLayoutParams()).bottomMargin;
          int fabRight = ((ViewGroup.MarginLayoutParams) actionButton.getLayoutParams()).rightMargin;

          int cx = scrollView.getLeft() + scrollView.getRight() - fabRight - ScreenUtil.dpToPx(28f);
          int cy = scrollView.getTop() + scrollView.getBottom() - fabBottom - ScreenUtil.dpToPx(28f);

          int radius = Math.max(scrollView.getWidth(), scrollView.getHeight());
          // The reveal grows from radius 0 to the larger side, the reverse of the delete
          // animation.
          Animator animator = ViewAnimationUtils.createCircularReveal(scrollView, cx, cy, 0, radius);
          animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              runScript();
            }
          });
          animator.start();
        } else {
          Animations.FADE_IN.builder().onEnd(new Animations.OnEndListener() {
            @Override
            public void onEnd(Animations.Player player) {
              runScript();
            }
          }).playOn(scrollView);
        }

        // The panel must be visible for the reveal to be seen. Setting it here, after start, still
        // takes effect before the first frame is drawn.
        scrollView.setVisibility(View.VISIBLE);
        actionButton.hide();
      }
    });
  }

  @Override
  public void setParams(String params) {
    // A null or empty value clears the text and shows the hint instead.
    TextView scriptParams = (TextView) findView(R.id.script_params);
    this.params = params;
    if (TextUtils.isEmpty(params)) {
      scriptParams.setText(null);
      scriptParams.setHint(R.string.script_params_hint);
    } else {
      scriptParams.setText(params);
    }
  }

  /**
   * Initialize fragment state.
   * If the fragment is restoring a previous session it
   * will retrieve the data from the bundle.
   *
   * @param state to be restored
   */
  public void initState(@Nullable Bundle state) {
    // When restoring, the theme is found by id; if no id matches, theme stays null and the editor
    // keeps its current colours. On a fresh start the default theme from FileSettings is used and
    // a new runCode is drawn.
    CodeEditText codeEditText = (CodeEditText) findView(R.id.editor);

    EditorTheme theme = null;
    if (state != null) {
      file = state.getParcelable("file");
      content = state.getString("content");
      params = state.getString("params");
      themeId = state.getString("theme_id");
      runCode = state.getInt("code");
      running = state.getBoolean("is_running");
      scrollLock = state.getBoolean("scroll_lock");
      outputView = state.getBoolean("output_view");
      output = state.getString("output");

      for (EditorTheme t : EditorThemes.themes) {
        if (TextUtils.equals(t.getId(), themeId)) {
          theme = t;
          break;
        }
      }

      // If the output panel was open, the button is hidden again and the saved HTML output is
      // rendered into the panel.
      if (outputView) {
        ((com.google.android.material.floatingactionbutton.FloatingActionButton) findView(R.id.actionButton)).hide();
        findView(R.id.auto_scroll).setVisibility(View.VISIBLE);
        TextView tv = (TextView) findView(R.id.output);
        tv.setText(Html.fromHtml(output));
      }
    } else {
      file = getArguments().getParcelable("com.jrummyapps.FILE");
      content = getArguments().getString("content");
      theme = FileSettings.getInstance().getColorTheme();
      themeId = theme.getId();
      runCode = new Random().nextInt(Integer.MAX_VALUE);
    }

    if (codeEditText != null && theme != null) {
      codeEditText.setColorTheme(theme.createTheme(getActivity()));
    }
  }

  void runScript() {
    // The arguments are read from the text view at launch time, so they are whatever that view
    // shows when the run starts.
    boolean asRoot = (((Switch) findView(R.id.use_su)).isChecked());
    params = ((TextView) findView(R.id.script_params)).getText().toString();

    // The command is "sh '<path>' <params>", the path quoted. params is appended unquoted, so the
    // shell splits it into separate arguments.
    StringBuilder cmd = new StringBuilder("sh '")
        .append(RootUtils.toPrimaryStoragePath(file).replace("'", "'\\''")).append('\'');
    // A single quote inside the path is closed, escaped and reopened, so /sdcard/a'b.sh becomes
    // 'sdcard/a'\''b.sh' with the leading slash kept. With no arguments the command is just the
    // quoted path after "sh".
    if (!TextUtils.isEmpty(params)) {
      cmd.append(' ').append(params);
    }

    // The job receives runCode, so the events it posts can be matched to this run. It is kept in
    // process so the stop item can cancel it.
    process = ShellJob.create(asRoot, runCode, cmd.toString());
    new Thread(process).start();
  }

  void scrollToBottom() {
    final TwoDScrollView scrollView = (TwoDScrollView) findView(R.id.auto_scroll);

    // With scrolling locked, or once the view is gone, the call does nothing.
    if (scrollLock || scrollView == null) {
      return;
    }

    // Posting defers the scroll until the newly set text has been laid out, so the child's height
    // includes the new lines.
    scrollView.post(new Runnable() {
      @Override
      public void run() {
        scrollView.smoothScrollTo(0, scrollView.getChildAt(0).getHeight());
      }
    });
  }

  public void setContent(String content) {
    // The text is stored even when the editor view is missing, so onViewCreated can show it later.
    this.content = content;

    CodeEditText codeEditText = (CodeEditText) findView(R.id.editor);
    if (codeEditText != null) {
      codeEditText.setText(content);
    }
  }
}
