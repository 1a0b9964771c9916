/*
 * Stand-in for the native part of PdfDocument (Robolectric shadow, registered in
 * robolectric.properties): each page draws on a Bitmap, which finishPage writes out as a PNG
 * under target/print/, and the texts drawn on it are kept so that a printed page can be read. As
 * the real one, it refuses to close while a started page is not finished.
 */
package printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    /** A printed page: its image and the texts drawn on it, in drawing order. */
    public static final class PrintedPage {
        public final String job;
        public final File png;
        public final List<String> texts;

        PrintedPage(String job, File png, List<String> texts) {
            this.job = job;
            this.png = png;
            this.texts = texts;
        }
    }

    private static final List<PrintedPage> PRINTED = new ArrayList<>();
    private static String job = "print";

    private final List<PdfDocument.PageInfo> pages = new ArrayList<>();
    private Bitmap bitmap;
    private List<String> texts;
    private boolean pageStarted;

    /** The pages printed so far, oldest first. */
    public static synchronized List<PrintedPage> printedPages() {
        return new ArrayList<>(PRINTED);
    }

    static synchronized void startJob(String name) {
        job = name;
    }

    @Implementation
    protected void __constructor__() {
    }

    /**
     * Unlike Android's PdfDocument, which throws IllegalStateException when a previous page is
     * unfinished or the document is closed, this stub starts a new page without either check.
     */
    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        bitmap = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        texts = new ArrayList<>();
        List<String> drawn = texts;
        Canvas canvas = new Canvas(bitmap) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
                super.drawText(text, x, y, paint);
            }

            @Override
            public void drawText(String text, int start, int end, float x, float y, Paint paint) {
                drawn.add(text.substring(start, end));
                super.drawText(text, start, end, x, y, paint);
            }

            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                drawn.add(text.subSequence(start, end).toString());
                super.drawText(text, start, end, x, y, paint);
            }

            @Override
            public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
                drawn.add(new String(text, index, count));
                super.drawText(text, index, count, x, y, paint);
            }
        };
        pages.add(info);
        pageStarted = true;
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, info));
    }

    /**
     * Unlike Android's PdfDocument, this stub does not check that the page is the current,
     * unfinished one.
     */
    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        synchronized (ShadowPdfDocument.class) {
            File png = new File("target/print", job.replaceAll("[^A-Za-z0-9]+", "_") + "-" + PRINTED.size() + ".png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            PRINTED.add(new PrintedPage(job, png, texts));
        }
        pageStarted = false;
    }

    /**
     * The empty body writes nothing to the stream, while Android's PdfDocument writes the PDF
     * bytes.
     */
    @Implementation
    protected void writeTo(OutputStream out) {
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        return new ArrayList<>(pages);
    }

    /**
     * Unlike Android's PdfDocument, this stub never marks the document closed, so later calls
     * still work.
     */
    @Implementation
    protected void close() {
        if (pageStarted) {
            throw new IllegalStateException("Current page not finished!");
        }
    }
}
