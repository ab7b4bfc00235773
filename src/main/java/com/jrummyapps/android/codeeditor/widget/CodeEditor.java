/*
 * Wraps a CodeEditText in a scroller chosen by the wrap setting: a ScrollView when lines wrap and
 * a TwoDScrollView when they don't. setWrapLines rebuilds that scroller, moves the editor into it
 * and keeps the top visible line. Line-based scrolling goes through lineToScrollY, which turns a
 * line number into a y offset from the editor's height and line count. Instance state is saved as
 * a Bundle holding the parent state plus the top line, and restore scrolls back to that line after
 * a short delay. The scroller is built during construction, and most methods use it afterwards.
 */
package com.jrummyapps.android.codeeditor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import app.resources.CodeEditorStyleables;
import app.resources.EditorIds;

import com.jrummyapps.android.codeeditor.syntaxhighlight.SyntaxHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;
import com.jrummyapps.android.widget.TwoDScrollView;

/**
 * Hosts a {@link CodeEditText} inside a vertical scroller when line wrapping is enabled,
 * or inside a two-dimensional scroller otherwise.
 */
@SuppressWarnings("WeakerAccess")
public class CodeEditor extends FrameLayout {

  /**
   * Passed to scrollers that later setWrapLines calls rebuild.
   */
  private AttributeSet attributes;
  private CodeEditText editor;
  /**
   * Replaced on every setWrapLines call, which removes the previous scroller from this frame.
   */
  ViewGroup scroller;
  private boolean wrapLines;
  /**
   * Remembered so each newly built scroller gets the same fill-viewport setting.
   */
  private boolean fillViewport;

  public CodeEditor(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context, attrs);
  }

  /**
   * Estimates the y offset of a 1-based line by assuming every display line has the same height,
   * which is the height divided by the line count using integer division. The result is clamped to
   * 0..height, and an editor with no lines gives 0.
   */
  public int lineToScrollY(final int lineNumber) {
    final int lineCount = editor.getLineCount();
    if (lineCount == 0) {
      return 0;
    }
    final int height = editor.getHeight();
    final int lineHeight = height / lineCount;

    int line = lineNumber;
    // With wrapping, the loop walks the flags from getRealLines. It counts real lines (true) until
    // it has passed lineNumber of them and adds every continuation line (false) seen on the way.
    // The sum is the display line to scroll to.
    if (wrapLines) {
      boolean[] real = editor.getRealLines();
      if (real != null) {
        line = Math.min(line, real.length);

        int count = 0;
        int subLines = 0;
        for (int i = 0; count < line && i < real.length; i++) {
          if (real[i]) {
            count++;
          } else {
            subLines++;
          }
        }
        line = count + subLines;
      }
    }

    int y = (line - 1) * lineHeight;
    if (y < 0) {
      return 0;
    } else if (y > height) {
      return height;
    } else {
      return y;
    }
  }

  protected void initView(Context context, AttributeSet attrs) {
    editor = new CodeEditText(context, attrs);
    editor.setId(EditorIds.FIRST_ID);
    // Find requests from the editor scroll whichever scroller is current when the callback fires.
    editor.setFindCallback(new CodeEditText.ScrollCallback() {
      @Override
      public void onScrollRequested(int scrollY) {
        scroller.scrollTo(0, scrollY);
      }
    });

    TypedArray typedArray = context.obtainStyledAttributes(attrs, CodeEditorStyleables.ATTRS);
    // Read before setWrapLines because building the scroller applies this value. It defaults to
    // true when the attribute is absent.
    fillViewport = typedArray.getBoolean(CodeEditorStyleables.FILL_VIEWPORT, true);

    setWrapLines(editor.isWrapLines());

    // Assigned after setWrapLines has run, so the scroller built during construction receives null
    // attributes.
    this.attributes = attrs;
    typedArray.recycle();
  }

  public void scrollToLine(final int line) {
    scrollToLineDelayed(line, 0);
  }

  public void scrollToLineDelayed(final int line, int delay) {
    // The scroll is posted on the scroller and runs from its message queue, even with a zero
    // delay.
    scroller.postDelayed(new Runnable() {
      @Override
      public void run() {
        scroller.scrollTo(0, lineToScrollY(line));
      }
    }, delay);
  }

  public void smoothScrollToLine(final int lineNumber) {
    // Only the two known scroller types are smooth-scrolled, and any other ViewGroup is left as it
    // is.
    if (scroller instanceof ScrollView) {
      ((ScrollView) scroller).smoothScrollTo(0, lineToScrollY(lineNumber));
    } else if (scroller instanceof TwoDScrollView) {
      ((TwoDScrollView) scroller).smoothScrollTo(0, lineToScrollY(lineNumber));
    }
  }

  /**
   * Returns -1 before the editor has a layout. Otherwise it finds the layout line at the bottom
   * edge of the visible area (scroll offset plus visible height) and converts it with
   * getDisplayLineNumber.
   */
  public int getBottomLineNumber() {
    Layout layout = editor.getLayout();
    if (layout == null) {
      return -1;
    }
    Rect localRect = new Rect();
    scroller.getDrawingRect(localRect);
    int i = layout.getLineForVertical(localRect.height() + scroller.getScrollY());
    return editor.getDisplayLineNumber(i);
  }

  public CodeEditText getEditor() {
    return editor;
  }

  public ViewGroup getScroller() {
    return scroller;
  }

  public CharSequence getText() {
    return editor.getText();
  }

  public int getTopLineNumber() {
    Layout layout = editor.getLayout();
    if (layout == null) {
      return -1;
    }
    // The layout line at the current scroll offset is the top visible one, and -1 means there is
    // no layout yet.
    return editor.getDisplayLineNumber(layout.getLineForVertical(scroller.getScrollY()));
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {
    // Only a Bundle is unwrapped, so super receives the state that its own onSaveInstanceState
    // produced.
    if (state instanceof Bundle) {
      Bundle bundle = (Bundle) state;
      Parcelable parcelable = bundle.getParcelable("state");
      int lineNumber = bundle.getInt("line_number");
      // A saved -1 (no layout at save time) also scrolls, and lineToScrollY clamps it to 0. A
      // saved 0 does not scroll.
      if (scroller != null && lineNumber != 0) {
        scrollToLineDelayed(lineNumber, 100);
      }
      state = parcelable;
    }
    super.onRestoreInstanceState(state);
  }

  @Override
  public Parcelable onSaveInstanceState() {
    Parcelable state = super.onSaveInstanceState();
    Bundle savedState = new Bundle();
    savedState.putParcelable("state", state);
    savedState.putInt("line_number", getTopLineNumber());
    return savedState;
  }

  public void setColorTheme(SyntaxColorTheme colorTheme) {
    editor.setColorTheme(colorTheme);
    // Both this frame and the scroller take the theme background.
    setBackgroundColor(colorTheme.background);
    scroller.setBackgroundColor(colorTheme.background);
  }

  public void setFillViewport(boolean fillViewport) {
    // Stored so later scroller rebuilds reuse it, then applied to the current scroller if it is
    // one of the two known types.
    this.fillViewport = fillViewport;
    if (scroller instanceof ScrollView) {
      ((ScrollView) scroller).setFillViewport(fillViewport);
    } else if (scroller instanceof TwoDScrollView) {
      ((TwoDScrollView) scroller).setFillViewport(fillViewport);
    }
  }

  public void setHighlighter(SyntaxHighlighter highlighter) {
    editor.setHighlighter(highlighter);
    // A null highlighter is handed to the editor but leaves all colors unchanged.
    if (highlighter != null) {
      SyntaxColorTheme colorTheme = highlighter.getTheme();
      setBackgroundColor(colorTheme.background);
      scroller.setBackgroundColor(colorTheme.background);
      editor.setBackgroundColor(colorTheme.background);
      editor.setTextColor(colorTheme.foreground);
      // The text is highlighted right away and once more 500 ms later from the editor's message
      // queue.
      editor.rehighlight();
      editor.postDelayed(new Runnable() {
        @Override
        public void run() {
          editor.rehighlight();
        }
      }, 500L);
    }
  }

  public void setText(CharSequence text) {
    editor.setText(text);
  }

  public void setWrapLines(boolean wrapLines) {
    this.wrapLines = wrapLines;
    editor.setWrapLines(wrapLines);
    // Captured before the editor moves, so the new scroller can be brought back to the same top
    // line.
    int topLineNumber = getTopLineNumber();

    if (scroller != null) {
      // The editor has to leave its old scroller before it can be added to the new one, because an
      // Android view can have only one parent. On the first call the scroller is still null.
      scroller.removeView(editor);
    }

    if (getChildCount() > 0) {
      // Removes the old scroller, so the new one becomes the only child of this frame.
      removeAllViews();
    }

    if (wrapLines) {
      scroller = new ScrollView(getContext(), attributes);
    } else {
      scroller = new TwoDScrollView(getContext(), attributes);
    }

    scroller.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT));
    scroller.addView(editor, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT));
    scroller.setId(EditorIds.SECOND_ID);
    setFillViewport(fillViewport);

    // Only a positive top line triggers a scroll, so -1 (no layout yet) and 0 are skipped. The
    // scroll is posted, so it runs after the scroller is added below.
    if (topLineNumber > 0) {
      scrollToLine(topLineNumber);
    }

    addView(scroller);
  }

}
