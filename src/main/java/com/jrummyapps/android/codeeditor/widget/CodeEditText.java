/*
 * Provides a multi-line code editing view on top of EditText that draws a current-line band and
 * optional line numbers, records edits for undo and redo, runs case-insensitive search and applies
 * delayed syntax highlighting. Text changes reach two watchers: EditRecorder pushes EditItem
 * records into EditHistory while recordingEdits is true, and HighlightWatcher reposts
 * highlightRunnable so highlighting runs updateDelay ms after the last change. onDraw refreshes
 * the realLines array through updateRealLines before painting numbers, and getDisplayLineNumber
 * and getRealLineCount read that cached array afterwards. Search runs on a background thread and
 * stores a SearchResult that findMatch steps through. History, search result and highlighter are
 * kept in a Bundle across state save and restore.
 */
package com.jrummyapps.android.codeeditor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import app.editor.common.codeeditor.EditorAttrs;
import app.resources.EditorIds;
import app.editor.prefs.EditorPreferences;

import com.jrummyapps.android.codeeditor.syntaxhighlight.SyntaxHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;

import java.util.LinkedList;

public class CodeEditText extends EditText {

    /**
     * Padding in pixels on every side, 4dp rounded; for example 12 px at density 3.0, because 4 *
     * 3 + 0.5 truncates to 12.
     */
    private int basePadding;
    /**
     * Current left padding, wide enough for the line-number gutter when numbers are shown;
     * updateLinePadding compares against it before calling setPadding.
     */
    private int leftPadding;
    private int extraPadding;

    private boolean wrapLines;
    private boolean showLineNumbers;
    private boolean autoIndent;

    /**
     * Layout line count cached by updateRealLines; it sizes realLines and bounds the onDraw loop.
     */
    private int lineCount;
    /**
     * Digit count of lineCount last used to place the numbers; onDraw recomputes lineNumberX only
     * when this changes.
     */
    private int lastLineDigits;
    /**
     * Right edge x of the number text, since the paint is right-aligned: 0.75 of the text size per
     * digit, so 3 digits at 30 px give 67.
     */
    private int lineNumberX;
    private float density;
    /**
     * One entry per layout line: true when that line begins a logical line (the first line, or one
     * that follows a newline); wrapped continuation lines are false.
     */
    private boolean[] realLines;

    /**
     * Reused on each draw rather than allocated per frame.
     */
    private final Rect visibleRect = new Rect();
    private final Rect cursorLineRect = new Rect();
    private final Paint currentLinePaint = new Paint();
    private final Paint lineNumberPaint = new Paint();

    EditHistory editHistory = new EditHistory();
    /**
     * Gate for EditRecorder: cleared around undo, redo and setText so their replacements are not
     * added to the history.
     */
    boolean recordingEdits;

    /**
     * Milliseconds HighlightWatcher waits after the last change before highlighting; stays 0
     * unless the attribute or setter sets it, and highlightRunnable raises 0 to 750 on its first
     * run.
     */
    int updateDelay;
    /**
     * Cleared by rehighlight while it runs, so text changes reported during the pass schedule no
     * further highlight.
     */
    boolean updateEnabled = true;
    SyntaxHighlighter highlighter;
    /**
     * Latest search outcome, set on the main thread when the background search completes; null
     * means no active search, so findMatch returns false.
     */
    SearchResult searchResult;

    /**
     * Number shown for the first logical line; onDraw and getDisplayLineNumber count up from it.
     */
    private int firstLineNumber = 1;

    private SaveRequestListener saveRequestListener;
    private ScrollCallback findCallback;

    /**
     * Used for XML inflation; all setup happens in initialize.
     */
    public CodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    /**
     * Redo is possible while position is before the end of the items list, meaning undone edits
     * are still stored.
     */
    public boolean canRedo() {
        return editHistory.position < editHistory.items.size();
    }

    public boolean canUndo() {
        return editHistory.position > 0;
    }

    public void clearSearch() {
        searchResult = null;
    }

    /**
     * Runs the search on AsyncTask's thread pool over a snapshot of the text taken now; params[0]
     * is that text and params[1] the query. The result replaces searchResult only when the task
     * finishes, so a findMatch call before then still uses the previous result.
     */
    public void search(String query) {
        new AsyncTask<String, Void, SearchResult>() {

            @Override
            protected SearchResult doInBackground(String... params) {
                return new SearchResult.Searcher(params[0]).search(params[1]);
            }

            @Override
            protected void onPostExecute(SearchResult searchResult) {
                CodeEditText.this.searchResult = searchResult;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getText().toString(), query);
    }

    /**
     * Moves to the next or previous match of the current query and selects it.
     *
     * @return true if another match was found and selected.
     */
    public boolean findMatch(boolean forward) {
        if (searchResult == null) {
            return false;
        }

        int lines = getLineCount();
        // Steps one match from the current index; a fresh result starts at -1, so the first
        // forward step lands on match 0.
        int index = searchResult.getCurrentIndex() + (forward ? 1 : -1);
        int len = searchResult.matches.size();
        if (lines == 0) {
            return false;
        }
        // Stepping past either end wraps: forward past the last match goes to 0, and backward
        // before the first goes to len - 1.
        if (index >= len) {
            index = forward ? 0 : len - 1;
        } else if (index < 0) {
            index = forward ? 0 : len - 1;
        }

        int matchPosition;
        // With no matches this get throws, and the method returns false without changing the
        // current index.
        try {
            matchPosition = searchResult.matches.get(index);
        } catch (IndexOutOfBoundsException e) {
            Log.e("CodeEditText", "Error getting location at " + index, e);
            return false;
        }
        searchResult.setCurrentIndex(index);

        Layout layout = getLayout();

        int lineStart = 0;
        int currentPos = 0;
        for (; lineStart < lines; lineStart++) {
            currentPos += layout.getLineEnd(lineStart) - layout.getLineStart(lineStart);
            if (currentPos > matchPosition) {
                break;
            }
        }

        // Average height per line, used to scroll so the match's line sits one line below the top
        // edge.
        int lineHeight = getHeight() / lines;
        final int top = layout.getLineTop(lineStart) - lineHeight;

        // A registered ScrollCallback receives the target y and does the scrolling; otherwise the
        // view scrolls itself.
        if (findCallback != null) {
            findCallback.onScrollRequested(top);
        } else {
            scrollTo(0, top);
        }

        try {
            // Selects query.length() characters starting at the match offset.
            setSelection(searchResult.matches.get(index), searchResult.matches.get(index) + searchResult.query.length());
        } catch (IndexOutOfBoundsException ignored) {
        }

        return true;
    }

    /**
     * Converts a layout line index into the displayed logical line number, counting real line
     * starts from firstLineNumber; for a wrapped line it first steps back to the layout line that
     * began its logical line. With firstLineNumber 1 and realLines {true, false, true}, index 2
     * counts two real starts and returns 2, while index 1 steps back to 0 and returns 1. An index
     * of 0 or below, or at or beyond the line count, returns 0.
     */
    public int getDisplayLineNumber(int lineNo) {
        if (lineNo <= 0) {
            return 0;
        }

        int newLine = firstLineNumber - 1;

        int lines = getLineCount();
        for (int i = lines - 1; i >= 0; --i) {
            if (i == lineNo) {

                // move back to the start of the real line
                while (!realLines[i]) {
                    i--;
                }

                // figure out what number this line is
                for (int j = 0; j < lines; ++j) {
                    if (realLines[j]) {
                        newLine++;
                    }
                    if (j == i) {
                        return newLine;
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Highlights the live Editable in place; exceptions from the highlighter are logged and not
     * rethrown.
     */
    public void highlightText() {
        if (highlighter != null) {
            try {
                highlighter.highlight(getText());
            } catch (Exception e) {
                Log.e("CodeEditText", "Error highlighting text", e);
            }
        }
    }

    /**
     * Returns the current line number of the cursor.
     */
    public int getCurrentCursorLine() {
        int selectionStart = Selection.getSelectionStart(getText());

        // Returns -1 when there is no selection or no layout yet, as before the first layout pass.
        if (selectionStart == -1 || getLayout() == null) {
            return -1;
        }
        return getLayout().getLineForOffset(selectionStart);
    }

    /**
     * Returns the live history object that undo and redo operate on.
     */
    public EditHistory getEdits() {
        return editHistory;
    }

    public SyntaxHighlighter getHighlighter() {
        return highlighter;
    }

    /**
     * Counts logical lines from the cached realLines, so it reflects the text as of the last
     * updateRealLines call, normally the last onDraw.
     */
    public int getRealLineCount() {
        int ret = 0;
        for (boolean line : realLines) {
            if (line) {
                ret++;
            }
        }
        return ret;
    }

    /**
     * Returns the cached array itself; a later updateRealLines allocates a new array, so a held
     * reference goes stale.
     */
    public boolean[] getRealLines() {
        return realLines;
    }

    public int getUpdateDelay() {
        return updateDelay;
    }

    /**
     * Reads XML attributes, falling back to EditorPreferences for line numbers, wrapping, text
     * size, highlighting and font; auto-indent defaults on only when an extension is given. It
     * then configures paints, input type and padding. In the layout editor preview it stops before
     * the font, edit recording, background and highlighter setup.
     */
    protected void initialize(Context context, AttributeSet attrs) {
        final EditorPreferences prefs = new EditorPreferences(getContext());

        final TypedArray styledAttrs = context.obtainStyledAttributes(attrs, EditorAttrs.STYLEABLE);
        showLineNumbers = styledAttrs.getBoolean(EditorAttrs.SHOW_LINE_NUMBERS, prefs.isLineNumbersEnabled());
        wrapLines = styledAttrs.getBoolean(EditorAttrs.WRAP_LINES, prefs.isLineWrapEnabled());
        int textSize = styledAttrs.getInt(EditorAttrs.TEXT_SIZE, prefs.getTextSize());
        final boolean enableEditRecording = styledAttrs.getBoolean(EditorAttrs.RECORD_EDITS, true);
        final boolean enableHighlighting = styledAttrs.getBoolean(EditorAttrs.SYNTAX_HIGHLIGHT, prefs.isSyntaxHighlightEnabled());
        final String extension = styledAttrs.getString(EditorAttrs.EXTENSION);
        final String fontFamily = styledAttrs.getString(EditorAttrs.FONT_FAMILY);
        String colorTheme = styledAttrs.getString(EditorAttrs.COLOR_THEME);
        if (colorTheme == null) {
            colorTheme = "syntaxcolorthemes/notepadplusplus.json";
        }
        // updateDelay is only taken from the attribute when the attribute is explicitly present.
        final int updateDelayAttr = styledAttrs.getInt(EditorAttrs.UPDATE_DELAY, 1000);
        if (styledAttrs.hasValue(EditorAttrs.UPDATE_DELAY)) {
            this.updateDelay = updateDelayAttr;
        }
        autoIndent = styledAttrs.getBoolean(EditorAttrs.AUTO_INDENT, !TextUtils.isEmpty(extension));

        // initialize density/pixel ratio, and padding
        density = getContext().getResources().getDisplayMetrics().density;
        // Converts dp to px with rounding: at density 2.0, 4dp gives 8 and 1dp gives 2.
        basePadding = (int) (4D * density + .5d);
        extraPadding = (int) (1D * density + .5d);
        // Recycled only after every attribute value has been read.
        styledAttrs.recycle();

        // The current-line band is black at alpha 45 of 255, a faint tint over the background.
        currentLinePaint.setColor(Color.BLACK);
        currentLinePaint.setAlpha(45);
        lineNumberPaint.setColor(Color.GRAY);
        lineNumberPaint.setTextAlign(Paint.Align.RIGHT);
        lineNumberPaint.setTypeface(Typeface.MONOSPACE);
        lineNumberPaint.setAntiAlias(true);

        // Multi-line text without suggestions, so the keyboard inserts newlines and offers no
        // autocorrect on code.
        int input = InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_CLASS_TEXT;

        setInputType(input);
        setSingleLine(false);
        setHorizontallyScrolling(false);
        // Goes through the overridden setTextSize, which also sizes the line-number paint; density
        // must already be set here for that paint size to be right.
        setTextSize(textSize);
        setGravity(Gravity.TOP);

        if (isInEditMode()) {
            return;
        }

        String family = fontFamily == null ? prefs.getFontFamily() : fontFamily;
        // Font creation failures are swallowed, leaving the current typeface.
        try {
            setTypeface(Typeface.create(family, Typeface.NORMAL));
        } catch (Throwable ignored) {
        }

        if (enableEditRecording) {
            addTextChangedListener(new EditRecorder());
            editHistory.setMaxSize(updateDelayAttr);
            recordingEdits = true;
        }

        postInvalidate();
        refreshDrawableState();

        // Initial gutter width: one text size per digit of the line count plus one density unit,
        // then 1dp extra; one digit at 30 px text and density 2 gives 32 + 2 = 34.
        leftPadding = basePadding;
        if (showLineNumbers) {
            leftPadding = (int) (Integer.toString(getLineCount()).length() * lineNumberPaint.getTextSize() + density);
            leftPadding += extraPadding;
            setPadding(leftPadding, basePadding, basePadding, basePadding);
        } else {
            setPadding(basePadding, basePadding, basePadding, basePadding);
        }

        // setBackground exists only from API 16; older versions use the deprecated setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(null);
        } else {
            setBackgroundDrawable(null);
        }

        // The highlight watcher is attached in every non-preview case, but it schedules work only
        // while a highlighter is set.
        addTextChangedListener(new HighlightWatcher());
        if (enableHighlighting) {
            setHighlighter(SyntaxHighlighter.createHighlighter(
                    SyntaxColorTheme.fromAssets(context.getAssets(), colorTheme),
                    extension == null ? "" : extension));
        }
    }

    /**
     * Replaces the current selection with text, or inserts at the cursor; negative bounds from a
     * missing selection are clamped to 0, and a reversed selection is ordered before replacing.
     */
    protected void insertText(String text) {
        int start = Math.max(getSelectionStart(), 0);
        int end = Math.max(getSelectionEnd(), 0);
        getText().replace(Math.min(start, end), Math.max(start, end), text, 0, text.length());
    }

    public boolean isWrapLines() {
        return wrapLines;
    }

    /**
     * With auto-indent on, lets the default handling insert the newline, then inserts the leading
     * whitespace of the cursor's line up to the cursor, plus four spaces when the character before
     * the cursor is an opening brace. For a cursor after "  if (x) {" the new line starts with six
     * spaces.
     */
    protected boolean onEnterKey(int keyCode, KeyEvent event) {
        if (!autoIndent) {
            return super.onKeyDown(keyCode, event);
        }

        boolean handled = false;
        try {
            int line = getCurrentCursorLine();

            // Get the start of the line
            int lineStartIndex = getLayout().getLineStart(line);

            int cursorLocation = getSelectionStart();

            String entireText = getText().toString();
            // Get the text before the cursor on the current line
            String beforeCursor = entireText.substring(lineStartIndex, cursorLocation);

            // Get the spaces
            String spaces = "";
            for (char c : beforeCursor.toCharArray()) {
                if (Character.isWhitespace(c)) {
                    spaces += c + "";
                } else {
                    break;
                }
            }

            // Read before the newline goes in, so it tests the character the Enter follows; with
            // the cursor at offset 0 this throws and the catch falls back to default handling.
            if (entireText.charAt(cursorLocation - 1) == '{') {
                spaces += "    ";
            }

            // Default handling must run first so insertText places the indentation after the new
            // newline.
            handled = super.onKeyDown(keyCode, event);
            insertText(spaces);
            return true;
        } catch (Exception e) {
            // If the failure came after the newline was inserted, the key is reported handled with
            // no indentation added; otherwise default handling runs.
            if (!handled) {
                return super.onKeyDown(keyCode, event);
            } else {
                return true;
            }
        }
    }

    /**
     * Reapplies an undone edit: the range holding oldText at edit.position is replaced by newText,
     * with recording off so the replay is not stored as a new edit, and the cursor ends after the
     * inserted text. An edit at 5 that replaced "ab" with "xyz" replaces 5..7 with "xyz" and puts
     * the cursor at 8.
     */
    public void redo() {
        EditItem edit = editHistory.redo();
        if (edit == null) {
            return;
        }

        Editable text = getEditableText();
        int start = edit.position;

        int end = start + (edit.oldText != null ? edit.oldText.length() : 0);

        recordingEdits = false;
        text.replace(start, end, edit.newText);
        recordingEdits = true;

        // Remove underline spans
        UnderlineSpan[] spans = text.getSpans(0, text.length(), UnderlineSpan.class);
        for (UnderlineSpan h : spans) {
            text.removeSpan(h);
        }

        Selection.setSelection(text, edit.newText != null ? start + edit.newText.length() : start);
    }

    /**
     * Highlights immediately with updateEnabled cleared, so afterTextChanged calls during the pass
     * post no new delayed run.
     */
    public void rehighlight() {
        updateEnabled = false;
        highlightText();
        updateEnabled = true;
    }

    /**
     * Mirror of redo: replaces the span that now holds newText with oldText and puts the cursor
     * after the restored text. The same edit at 5 ("ab" to "xyz") replaces 5..8 with "ab" and
     * leaves the cursor at 7.
     */
    public void undo() {
        EditItem edit = editHistory.undo();
        if (edit == null) {
            return;
        }

        Editable text = getEditableText();
        int start = edit.position;

        int end = start + (edit.newText != null ? edit.newText.length() : 0);

        recordingEdits = false;
        text.replace(start, end, edit.oldText);
        recordingEdits = true;

        // Remove underline spans
        UnderlineSpan[] spans = text.getSpans(0, text.length(), UnderlineSpan.class);
        for (UnderlineSpan h : spans) {
            text.removeSpan(h);
        }

        Selection.setSelection(text, edit.oldText != null ? start + edit.oldText.length() : start);
    }

    /**
     * When numbers are shown, the width is the text size per digit of the cached lineCount plus
     * one density unit, with extraPadding added before setPadding.
     */
    protected void updateLinePadding() {
        if (showLineNumbers) {
            int newPadding = (int) (density + lineNumberPaint.getTextSize() * Integer.toString(lineCount).length());
            if (leftPadding != newPadding) {
                leftPadding = newPadding;
                leftPadding += extraPadding;
                setPadding(leftPadding, basePadding, basePadding, basePadding);
            }
        } else {
            leftPadding = basePadding;
            leftPadding += extraPadding;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        getDrawingRect(visibleRect);

        updateRealLines();
        int currentCursorLine = getCurrentCursorLine();
        updateLinePadding();

        // lineNumberX is recomputed only when the digit count changes, as when going from 99 to
        // 100 lines.
        if (Integer.toString(lineCount).length() != lastLineDigits) {
            lastLineDigits = Integer.toString(lineCount).length();
            lineNumberX = (int) (lastLineDigits * lineNumberPaint.getTextSize() * .75f);
        }

        int line = firstLineNumber;
        // With wrapping on, only layout lines that start a logical line get a number and
        // continuation lines stay blank; with wrapping off every layout line is numbered.
        for (int i = 0; i < lineCount; ++i) {
            int baseLine = getLineBounds(i, cursorLineRect);

            // The band covers the full bounds of the cursor's layout line and shows only while the
            // view has focus.
            if (currentCursorLine == i && isFocused()) {
                canvas.drawRect(cursorLineRect, currentLinePaint);
            }

            if (showLineNumbers) {
                if (!wrapLines || realLines[i]) {
                    canvas.drawText(Integer.toString(line), lineNumberX, baseLine, lineNumberPaint);
                    ++line;
                }

                // The gutter divider sits basePadding right of the numbers' right edge and spans
                // the visible area; each iteration draws it at the same position.
                canvas.drawLine(
                        lineNumberX + basePadding,
                        visibleRect.top,
                        lineNumberX + basePadding,
                        visibleRect.bottom,
                        lineNumberPaint
                );
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.isCtrlPressed()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_A:
                    return onTextContextMenuItem(android.R.id.selectAll);
                case KeyEvent.KEYCODE_Z:
                    if (canUndo()) {
                        return onTextContextMenuItem(EditorIds.UNDO);
                    }
                    return true;
                case KeyEvent.KEYCODE_Y:
                    if (canRedo())
                        return onTextContextMenuItem(EditorIds.REDO);
                    // fall through
                case KeyEvent.KEYCODE_S:
                    if (saveRequestListener != null) {
                        saveRequestListener.onSaveRequested(this);
                    }
                    return true;
                case KeyEvent.KEYCODE_C:
                    return onTextContextMenuItem(android.R.id.copy);
                case KeyEvent.KEYCODE_V:
                    return onTextContextMenuItem(android.R.id.paste);
                case KeyEvent.KEYCODE_X:
                    return onTextContextMenuItem(android.R.id.cut);
            }
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_TAB:
                    insertText("    ");
                    return true;
                case KeyEvent.KEYCODE_ENTER:
                    return onEnterKey(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.isCtrlPressed()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_A:
                case KeyEvent.KEYCODE_Z:
                case KeyEvent.KEYCODE_Y:
                case KeyEvent.KEYCODE_C:
                case KeyEvent.KEYCODE_V:
                case KeyEvent.KEYCODE_X:
                case KeyEvent.KEYCODE_S:
                    return true;
            }
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_TAB:
                case KeyEvent.KEYCODE_ENTER:
                    return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            state = bundle.getParcelable("state");
            editHistory = (EditHistory) bundle.getParcelable("edits");
            searchResult = (SearchResult) bundle.getParcelable("matches");
            highlighter = (SyntaxHighlighter) bundle.getParcelable("highlighter");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable state = super.onSaveInstanceState();

        Bundle bundle = new Bundle();
        bundle.putParcelable("state", state);
        bundle.putParcelable("edits", editHistory);
        bundle.putParcelable("matches", searchResult);
        bundle.putParcelable("highlighter", highlighter);
        return bundle;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == EditorIds.UNDO) {
            undo();
            return true;
        } else if (id == EditorIds.REDO) {
            redo();
            return true;
        }
        return super.onTextContextMenuItem(id);
    }

    public void setAutoIndent(boolean autoIndent) {
        this.autoIndent = autoIndent;
    }

    /**
     * The theme's colors are applied even without a highlighter, and spans are repainted
     * immediately.
     */
    public void setColorTheme(SyntaxColorTheme theme) {
        if (highlighter != null) {
            highlighter.setTheme(theme);
        }
        setBackgroundColor(theme.background);
        setTextColor(theme.foreground);
        rehighlight();
    }

    /**
     * Rebuilds the highlighter only when one already exists, reusing its theme; with none set the
     * extension is ignored.
     */
    public void setExtension(String extension) {
        if (highlighter != null) {
            setHighlighter(SyntaxHighlighter.createHighlighter(
                    highlighter.getTheme(),
                    extension));
        }
    }

    /**
     * Set the callback for when we scroll to a search result.
     *
     * @param callback the callback that performs the scroll
     */
    protected void setFindCallback(ScrollCallback callback) {
        findCallback = callback;
    }

    /**
     * Removing the highlighter clears the old one's spans from the text; setting a new one only
     * changes colors, and highlighting waits for the next change or rehighlight.
     */
    public void setHighlighter(SyntaxHighlighter highlighter) {
        if (highlighter == null && this.highlighter != null) {
            this.highlighter.clearSpans(getText());
        }
        this.highlighter = highlighter;

        if (highlighter != null) {
            setBackgroundColor(highlighter.getTheme().background);
            setTextColor(highlighter.getTheme().foreground);
        }
    }

    /**
     * The listener used to check if an editor has requested a file save.
     *
     * @param listener A listener object that should be checked when an
     *                 editor requests a file save.
     */
    public void setRequestSaveListener(SaveRequestListener listener) {
        saveRequestListener = listener;
    }

    /**
     * Resets padding to the base value; updateLinePadding widens it again on the next draw if
     * numbers are on.
     */
    public void setShowLineNumbers(boolean showLineNumbers) {
        this.showLineNumbers = showLineNumbers;
        setPadding(basePadding, basePadding, basePadding, basePadding);
        invalidate();
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // do not want to listen for this
        boolean saved = recordingEdits;
        // The previous recording state is restored rather than forced on, so a call made while
        // recording is off leaves it off.
        recordingEdits = false;
        super.setText(text, type);
        recordingEdits = saved;
    }

    @Override
    public void setTextSize(float size) {
        Paint paint = lineNumberPaint;
        float paintSize = density * size * .85f;

        paint.setTextSize(paintSize);
        lastLineDigits = Integer.toString(lineCount).length();
        lineNumberX = (int) (lastLineDigits * paintSize * .75f);

        super.setTextSize(size);
    }

    public void setUpdateDelay(int delayInMilliseconds) {
        updateDelay = delayInMilliseconds;
    }

    /**
     * Only the flag changes; it takes effect through onDraw and updateRealLines.
     */
    public void setWrapLines(boolean wrapLines) {
        this.wrapLines = wrapLines;
    }

    public void updateRealLines() {
        // The cache is keyed only on the line count and is not used while wrapping. Without a
        // layout, or with no lines, the array is left at its new size with all entries false.
        if (realLines != null && lineCount == getLineCount() && !wrapLines) {
            // don't need to check this more than once if nothing has changed
            return;
        }

        lineCount = getLineCount();
        realLines = new boolean[lineCount];

        Layout layout = getLayout();
        String fullText = getText().toString();

        if (layout == null || lineCount == 0) {
            return;
        }

        // The first layout line always starts a logical line.
        realLines[0] = true;
        for (int i = 1; i < lineCount; ++i) {
            int start = layout.getLineStart(i);

            final char lastChar = fullText.charAt(start - 1);
            realLines[i] = lastChar == '\n' || lastChar == '\r';
        }
    }

    /**
     * Linear undo stack: items before position are applied edits, and items from position on are
     * undone edits available for redo. A negative maxSize means no limit.
     */
    public static final class EditHistory implements Parcelable {

        public static final Creator<EditHistory> CREATOR = new Creator<EditHistory>() {
            @Override
            public EditHistory createFromParcel(Parcel in) {
                return new EditHistory(in);
            }

            @Override
            public EditHistory[] newArray(int size) {
                return new EditHistory[size];
            }
        };

        private int maxSize = -1;
        int position = 0;
        final LinkedList<EditItem> items = new LinkedList<>();

        EditHistory() {
        }

        /**
         * Reads the fields in the order writeToParcel writes them: items, position, maxSize.
         */
        EditHistory(Parcel in) {
            in.readList(items, EditItem.class.getClassLoader());
            position = in.readInt();
            maxSize = in.readInt();
        }

        /**
         * A new edit discards every undone edit from position on, then appends; if a limit is set
         * the oldest edits are dropped. With 5 items and position 3, items 3 and 4 go, the new
         * edit becomes item 3 and position becomes 4.
         */
        private void addItem(EditItem item) {
            while (items.size() > position) {
                items.removeLast();
            }

            items.add(item);
            ++position;

            if (maxSize >= 0) {
                trim();
            }
        }

        /**
         * Drops the oldest edits until within maxSize, moving position down with each; position is
         * clamped at 0 when the dropped items reach past it, so maxSize 0 empties the history with
         * position 0.
         */
        private void trim() {
            while (items.size() > maxSize) {
                items.removeFirst();
                --position;
            }
            if (position < 0) {
                position = 0;
            }
        }

        /**
         * Returns the edit at position and moves past it, or null when nothing is undone.
         */
        EditItem redo() {
            if (position >= items.size()) {
                return null;
            }
            EditItem item = items.get(position);
            ++position;
            return item;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Steps position back and returns that edit, or null at the start of the history.
         */
        EditItem undo() {
            if (position == 0) {
                return null;
            }
            return items.get(--position);
        }

        /**
         * A non-negative limit trims the existing history right away.
         */
        void setMaxSize(int maxSize) {
            this.maxSize = maxSize;
            if (maxSize >= 0) {
                trim();
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeList(items);
            dest.writeInt(position);
            dest.writeInt(maxSize);
        }
    }

    /**
     * Used to record an edit for undoing/redoing
     */
    public static final class EditItem implements Parcelable {

        public static final Creator<EditItem> CREATOR = new Creator<EditItem>() {
            @Override
            public EditItem createFromParcel(Parcel in) {
                return new EditItem(in);
            }

            @Override
            public EditItem[] newArray(int size) {
                return new EditItem[size];
            }
        };

        /**
         * Offset of the change, the text it replaced and the text that replaced it; either text is
         * empty for a pure insert or delete.
         */
        final int position;
        final CharSequence oldText;
        final CharSequence newText;

        EditItem(int position, CharSequence oldText, CharSequence newText) {
            this.position = position;
            this.oldText = oldText;
            this.newText = newText;
        }

        /**
         * Read order must match writeToParcel: position, old text, new text.
         */
        EditItem(Parcel in) {
            position = in.readInt();
            oldText = (CharSequence) in.readValue(CharSequence.class.getClassLoader());
            newText = (CharSequence) in.readValue(CharSequence.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(position);
            dest.writeValue(oldText);
            dest.writeValue(newText);
        }
    }

    /**
     * Records all changes to the current text.
     * Use with {@link EditItem} to implement undo/redo.
     */
    private final class EditRecorder implements TextWatcher {

        private CharSequence textBefore;

        EditRecorder() {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            // save the current text span so we can compare it when it has changed
            if (!recordingEdits) {
                return;
            }
            textBefore = sequence.subSequence(start, start + count);
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            // record current text span so we can save the edit
            if (!recordingEdits) {
                return;
            }

            // Typing "x" at offset 4 records position 4, an empty old text and new text "x".
            editHistory.addItem(new EditItem(
                    start,
                    textBefore,
                    sequence.subSequence(start, start + count)
            ));
        }
    }

    /**
     * Listener for the request to save the file.
     */
    public interface SaveRequestListener {

        void onSaveRequested(EditText editor);
    }

    public interface ScrollCallback {

        /**
         * Receives the target scroll y: the match line's top minus one average line height.
         */
        void onScrollRequested(int scrollDistance);
    }

    /**
     * Contains details about the search query
     * that this editor has run.
     */
    public static class SearchResult implements Parcelable {

        public static final Creator<SearchResult> CREATOR = new Creator<SearchResult>() {
            @Override
            public SearchResult createFromParcel(Parcel in) {
                return new SearchResult(in);
            }

            @Override
            public SearchResult[] newArray(int size) {
                return new SearchResult[size];
            }
        };

        /**
         * A list of position indices that include
         * where the search query was found in the document.
         */
        public final LinkedList<Integer> matches;
        /**
         * The query that was searched for.
         */
        public final String query;
        /**
         * -1 means no match selected yet, so the first forward findMatch goes to index 0.
         */
        private int currentIndex = -1;

        /**
         * Reads the match count, that many offsets, the query and the current index, in
         * writeToParcel's order.
         */
        protected SearchResult(Parcel in) {
            matches = new LinkedList<>();
            int len = in.readInt();
            for (int i = 0; i < len; ++i) {
                matches.add(in.readInt());
            }
            query = in.readString();
            currentIndex = in.readInt();
        }

        SearchResult(LinkedList<Integer> matches, String query) {
            this.matches = matches;
            this.query = query;
        }

        /**
         * The current matched item that has been highlighted.
         */
        public int getCurrentIndex() {
            return currentIndex;
        }

        public void setCurrentIndex(int currentIndex) {
            this.currentIndex = currentIndex;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(matches.size());
            for (int match : matches) {
                dest.writeInt(match);
            }
            dest.writeString(query);
            dest.writeInt(currentIndex);
        }

        /**
         * Helper for finding a query.
         * Runs a search on the given text.
         */
        public static final class Searcher {

            private final String text;
            private boolean ignoreCase = true;

            public Searcher(String text) {
                this.text = text;
            }

            /**
             * Collects the start offset of each case-insensitive occurrence, overlapping ones
             * included, because each next search starts one character after the last match; "aaa"
             * with query "aa" gives 0 and 1. The returned result holds the lowercased query.
             */
            public SearchResult search(String query) {
                LinkedList<Integer> matches = new LinkedList<>();
                String string = text;
                String q = query;

                if (ignoreCase) {
                    q = q.toLowerCase();
                    string = string.toLowerCase();
                }

                // an empty query would match at the end of the text forever
                int pos = q.isEmpty() ? -1 : string.indexOf(q);

                while (pos >= 0) {
                    matches.add(pos);
                    pos = string.indexOf(q, pos + 1);
                }

                return new SearchResult(matches, q);
            }
        }
    }

    /**
     * Delays highlighting until edits pause: each completed change cancels the pending run and
     * posts a new one, so highlighting runs once no change has come for updateDelay ms.
     */
    private final class HighlightWatcher implements TextWatcher {

        HighlightWatcher() {
        }

        @Override
        public void afterTextChanged(Editable editable) {

            removeCallbacks(highlightRunnable);
            if (updateEnabled && highlighter != null) {
                postDelayed(highlightRunnable, updateDelay);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
        }
    }

    // runnable to rehighlight text
    final Runnable highlightRunnable = new Runnable() {

        // Runs on the UI thread through postDelayed; a run made with a zero delay sets updateDelay
        // to 750, so later posts wait that long.
        @Override
        public void run() {
            if (updateDelay == 0) {
                updateDelay = 750;
            }

            rehighlight();
        }
    };

}
