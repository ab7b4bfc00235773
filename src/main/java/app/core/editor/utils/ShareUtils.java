/*
 * Hands text to other apps through a send chooser, or prints it. print builds a header from the
 * file name and formatted size and gives a TextDocumentAdapter to the print manager. The framework
 * calls onLayout, which lays the text out for the chosen paper and counts pages, before onWrite,
 * which draws the pages into the document onLayout created.
 */
package app.core.editor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.format.Formatter;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares a text with other apps and prints it through the print manager.
 */
public final class ShareUtils {

    private ShareUtils() {
    }

    public static void share(Activity activity, String name, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, name)
                .putExtra(Intent.EXTRA_TEXT, text);
        // The name is both the subject and the chooser's title.
        activity.startActivity(Intent.createChooser(intent, name));
    }

    /** Prints the text as pages headed by the file's name and size. */
    public static void print(Activity activity, String fileName, long fileSize, CharSequence text) {
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        // A null name leaves only the size as the header, and the print job then takes the
        // activity's title as its name.
        String header = (fileName == null ? "" : fileName + "  ") + Formatter.formatFileSize(activity, fileSize);
        printManager.print(fileName == null ? activity.getTitle().toString() : fileName,
                new TextDocumentAdapter(activity, header, text), null);
    }

    /** Lays the text out in lines that fit the page width and cuts them into pages. */
    static class TextDocumentAdapter extends PrintDocumentAdapter {

        /**
         * In PDF points (1/72 inch), so 36 is half an inch.
         */
        private static final int MARGIN = 36;
        private final Context context;
        private final String header;
        private final CharSequence text;
        private PrintedPdfDocument document;
        private StaticLayout layout;
        private int linesPerPage;
        private int pageCount;

        TextDocumentAdapter(Context context, String header, CharSequence text) {
            this.context = context;
            this.header = header;
            this.text = text;
        }

        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal signal,
                             LayoutResultCallback callback, Bundle extras) {
            document = new PrintedPdfDocument(context, newAttributes);
            PrintAttributes.MediaSize size = newAttributes.getMediaSize();
            // Mils are thousandths of an inch, so mils * 72 / 1000 gives points: an 8500 mil wide
            // page is 612 points, or 540 after two margins. The height loses three margins: two
            // above, where the header sits, and one below.
            int width = (int) (size.getWidthMils() * 72L / 1000) - 2 * MARGIN;
            int height = (int) (size.getHeightMils() * 72L / 1000) - 3 * MARGIN;
            TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
            paint.setTextSize(10);
            layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
            int lineHeight = Math.max(1, layout.getLineBottom(0) - layout.getLineTop(0));
            linesPerPage = Math.max(1, height / lineHeight);
            // Rounds up: 130 lines at 61 per page give (130 + 60) / 61 = 3 pages; the floor keeps
            // at least one page.
            pageCount = Math.max(1, (layout.getLineCount() + linesPerPage - 1) / linesPerPage);
            callback.onLayoutFinished(new PrintDocumentInfo.Builder(header)
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(pageCount).build(), true);
        }

        @Override
        public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal signal,
                            WriteResultCallback callback) {
            TextPaint headerPaint = new TextPaint(layout.getPaint());
            headerPaint.setFakeBoldText(true);
            // Every page is drawn whatever range was asked for, which matches the ALL_PAGES
            // reported below.
            for (int i = 0; i < pageCount; i++) {
                PdfDocument.Page page = document.startPage(i);
                Canvas canvas = page.getCanvas();
                canvas.drawText(header, MARGIN, MARGIN, headerPaint);
                int first = i * linesPerPage;
                int last = Math.min(layout.getLineCount(), first + linesPerPage) - 1;
                int top = layout.getLineTop(first);
                // Moves this page's first line to 2 * MARGIN, below the header, and the clip keeps
                // only lines first to last, so lines of other pages drawn by layout.draw stay
                // hidden.
                canvas.translate(MARGIN, 2 * MARGIN - top);
                canvas.clipRect(0, top, layout.getWidth(), layout.getLineBottom(last));
                layout.draw(canvas);
                document.finishPage(page);
            }
            try (FileOutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                document.writeTo(out);
                callback.onWriteFinished(new PageRange[] {PageRange.ALL_PAGES});
            } catch (IOException e) {
                callback.onWriteFailed(e.toString());
            } finally {
                // Runs whether or not writing succeeded; onLayout creates a new document for the
                // next layout.
                document.close();
            }
        }
    }
}
