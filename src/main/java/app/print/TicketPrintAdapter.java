/*
 * Renders one order as a single-page PDF for the Android print framework. onLayout records the
 * page attributes and reports one page. onWrite then builds a PrintedPdfDocument from those
 * attributes, draws it with drawPage and writes it to the destination. drawPage stacks the date,
 * the customer or table title, the waiter, a bordered two-column table of quantities and
 * descriptions, padding and an extras line, moving a running y position down the page. Text
 * wrapping is split in two steps: measureTextHeight stores line offsets and an overflow flag in
 * shared fields, and drawWrappedLines reads them, so each measure must be followed by its own draw
 * before the next measure.
 */
package app.print;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;

import app.data.Order;
import app.data.Tariff;

import res.Strings;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

class TicketPrintAdapter extends PrintDocumentAdapter {
    private Context context;
    private PrintedPdfDocument pdfDocument;
    private PrintAttributes pageAttributes;
    
    /**
     * Used as the text size, in points, for both the plain and the bold paint.
     */
    private final int fontSize;
    private final Order order;
    private final boolean showTableName;
    private final ArrayList<Tariff> items;
    /**
     * Set by measureTextHeight when the text needed more height or more than 256 lines.
     * drawWrappedLines then ends the last drawn line with "...".
     */
    private boolean overflowed;
    /**
     * Start and end character offsets of each wrapped line from the latest measureTextHeight call.
     * The capacity of 256 caps one text at 256 lines.
     */
    private final int[] lineStarts = new int[256];
    private final int[] lineEnds = new int[256];
    private int lineCount = 0;

    TicketPrintAdapter(final Context context, final Order order, final int fontSize, boolean showTableName) {
        this.context = context;
        this.order = order;
        this.fontSize = fontSize;
        this.showTableName = showTableName;
        // Drink deliveries are summarized once here and not re-read, so the printed rows show the
        // order as it was when the adapter was built.
        this.items = PrintHelper.summarizeDrinks(order.getDrinkDeliveries());
    }
    
    /**
     * Draws the lines computed by the most recent measureTextHeight call, so s must be the string
     * that was just measured. A textHeight of 0, which empty text returns, draws nothing.
     */
    private void drawWrappedLines(final String s, final Canvas canvas, final int startX, final int startY, final Paint paint, final int textHeight) {
        if (textHeight == 0)
            return;

        // Each line is drawn on its baseline, one ascent below the top of the line.
        final Paint.FontMetrics fm = paint.getFontMetrics();
        final int ascent = (int) Math.ceil(-fm.ascent);
        final int height = (int) Math.ceil(fm.descent + fm.leading);
        int y = startY;
        for (int lineIndex = 0; lineIndex <= lineCount - 1; lineIndex++) {
            y += ascent;
            String line;
            if (overflowed && (lineIndex == lineCount - 1)) {
                if (lineEnds[lineIndex] - lineStarts[lineIndex] > 3) {
                    // An overflowed last line such as "Sparkling" (9 chars) prints as "Sparkl...",
                    // which keeps the same length. A last line of 3 chars or fewer is drawn
                    // unchanged.
                    line = s.substring(lineStarts[lineIndex], lineEnds[lineIndex] - 3) + "...";
                } else {
                    line = s.substring(lineStarts[lineIndex], lineEnds[lineIndex]);
                }
            } else {
                line = s.substring(lineStarts[lineIndex], lineEnds[lineIndex]);
            }
            canvas.drawText(line, startX, y, paint);
            y += height;
        }
    }
    
    /**
     * Lays out the page from top to bottom, with lineY holding the next free y position in points.
     * Each block measures its text, draws it at lineY and then adds the measured height to lineY.
     */
    private void drawPage(final PdfDocument.Page page) {
        final Canvas canvas = page.getCanvas();
        
        // units are in points (1/72 of an inch)
        int contentWidth = canvas.getWidth() - 16;
        // The margin is 8 on each side, so a page 216 points wide gives a contentWidth of 200.
        int contentHeight = canvas.getHeight() - 16;
        int lineY = 8;
        final int gridLineSize = 8;

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setTextSize(fontSize);

        Paint paintBold = new Paint();
        paintBold.setColor(Color.BLACK);
        paintBold.setAntiAlias(true);
        paintBold.setTextSize(fontSize);
        paintBold.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        final String dateTime = new SimpleDateFormat(context.getString(Strings.dateTimePattern)).format(order.getDate());
        int textHeight = measureTextHeight(
            dateTime,
            contentWidth,
            contentHeight,
            paint
        );
        drawWrappedLines(
            dateTime,
            canvas,
            8, 8,
            paint,
            textHeight
        );
        lineY += textHeight;

        String title;
        // Takeaway accounts print the recipient, then the address and phone only when they are
        // non-empty. The embedded '\n' forces each onto its own line in measureTextHeight.
        if (order.getAccount().getTakeaway() != null) {
            title = context.getString(Strings.customerFormat, order.getAccount().getTakeaway().getRecipientName())
                + (order.getAccount().getTakeaway().getAddress().isEmpty() ? "" : "\n" + context.getString(Strings.addressLabel) + order.getAccount().getTakeaway().getAddress())
                + (order.getAccount().getTakeaway().getPhone().isEmpty() ? "" : "\n" + context.getString(Strings.phoneLabel) + order.getAccount().getTakeaway().getPhone());
        } else {
            // The table name appears only when showTableName is set and the name is non-empty.
            if (showTableName && !order.getAccount().getTable().getName().isEmpty()) {
                title = context.getString(Strings.tableFormat, String.valueOf(order.getAccount().getTable().getTableNumber())) + " - " + order.getAccount().getTable().getName();
            } else {
                title = context.getString(Strings.tableFormat, String.valueOf(order.getAccount().getTable().getTableNumber()));
            }
        }
        textHeight = measureTextHeight(
            title,
            contentWidth,
            contentHeight,
            paint
        );
        drawWrappedLines(
            title,
            canvas,
            8,
            lineY,
            paint,
            textHeight
        );
        lineY += textHeight;

        if (!order.getWaiter().isEmpty()) {
            title = context.getString(Strings.waiterLabel) + ": " + order.getWaiter();
            textHeight = measureTextHeight(
                title,
                contentWidth,
                contentHeight,
                paint
            );
            drawWrappedLines(
                title,
                canvas,
                8,
                lineY,
                paint,
                textHeight
            );
            lineY += textHeight;
        }
        
        // The quantity column takes 20% rounded up and the description column takes the rest, so a
        // contentWidth of 200 gives 40 and 160. The grid starts at x = 8, so its right edge is 8 +
        // contentWidth.
        final int deliveredWidth = (int) Math.ceil(contentWidth * 0.2);
        final int drinkTypeWidth = contentWidth - deliveredWidth;
        
        final String headerDeliveredToken = context.getString(Strings.deliveredHeader);
        final String headerDrinkTypeToken = context.getString(Strings.drinkTypeHeader);
        
        lineY += 8;
        final int tableTop = lineY;
        // Text is inset 2 points inside each cell: it is measured 4 narrower and drawn at x + 2, y
        // + 2. The 4 added to rowHeight gives 2 points of padding above and below.
        textHeight = measureTextHeight(headerDeliveredToken, deliveredWidth - 4, contentHeight - 4, paintBold);
        drawWrappedLines(headerDeliveredToken, canvas, 10, lineY + 2, paintBold, textHeight);
        int rowHeight = textHeight;
        textHeight = measureTextHeight(headerDrinkTypeToken, drinkTypeWidth - 4, contentHeight - 4, paintBold);
        drawWrappedLines(headerDrinkTypeToken, canvas, deliveredWidth + gridLineSize + 2, lineY + 2, paintBold, textHeight);
        // The taller of the two cells sets the row height, so both boxes of a row share it.
        rowHeight = Math.max(rowHeight, textHeight);
        
        rowHeight += 4;
        drawBox(canvas, gridLineSize, lineY, deliveredWidth, rowHeight);
        drawBox(canvas, deliveredWidth + gridLineSize, lineY, drinkTypeWidth, rowHeight);
        lineY += rowHeight;
        
        for (final Tariff itemDetail : items) {
            final int deliveredHeight = measureTextHeight(String.valueOf(itemDetail.getQuantity()), deliveredWidth - 4, contentHeight - 4, paint);
            drawWrappedLines(String.valueOf(itemDetail.getQuantity()), canvas, 10, lineY + 2, paint, deliveredHeight);
    
            final int drinkTypeHeight = measureTextHeight(itemDetail.getDescription(), drinkTypeWidth - 4, contentHeight - 4, paint);
            drawWrappedLines(itemDetail.getDescription(), canvas, deliveredWidth + gridLineSize + 2, lineY + 2, paint, drinkTypeHeight);
    
            rowHeight = Math.max(deliveredHeight, drinkTypeHeight);
    
            rowHeight += 4;
            drawBox(canvas, gridLineSize, lineY, deliveredWidth, rowHeight);
            drawBox(canvas, deliveredWidth + gridLineSize, lineY, drinkTypeWidth, rowHeight);
    
            lineY += rowHeight;
        }
        
        // Pad the table to a height of at least 100
        if ((lineY - tableTop) < 100) {
            // For example, a header and two item rows of 18 points each end 54 below tableTop, so
            // one full-width box of 46 fills the table out to 100.
            final int rowDelta = 100 - (lineY - tableTop);
            drawBox(canvas, gridLineSize, lineY, contentWidth, rowDelta);
            lineY += rowDelta;
        }
        
        // Prints the count of orders on the account through extrasFormat, 4 points below the
        // table. Nothing is drawn after it, so its height is not added to lineY.
        if (order.getAccount().getOrders().size() > 0) {
            title = context.getString(Strings.extrasFormat, order.getAccount().getOrders().size());
            final int extrasHeight = measureTextHeight(title, contentWidth, contentHeight, paint);
            drawWrappedLines(title, canvas, gridLineSize, lineY + 4, paint, extrasHeight);
        }
    }
    
    private void drawBox(final Canvas canvas, int x, int y, int w, int h) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        
        RectF rect = new RectF(x, y, x + w, y + h);
        canvas.drawRect(rect, paint);
    }
    
    /**
     * Splits text into lines no wider than w, with a total height no greater than h. It writes the
     * offsets into lineStarts, lineEnds and lineCount, sets overflowed, and returns the total
     * height. The first line counts ascent plus descent, and each later line adds leading as well.
     * Empty text returns 0.
     */
    private int measureTextHeight(final String text, final int w, final int h, final Paint paint) {
        final Rect bounds = new Rect();
    
        lineCount = 0;
        overflowed = false;
        
        // Estimate how many characters may fit on a line from the width of a narrow character
        paint.getTextBounds("i", 0, 1, bounds);
        // maxWidth is only a first guess, in characters, for the first line. For example, w of 200
        // with an "i" 4 pixels wide allows 50. Later lines start from the whole remaining text.
        int maxWidth = w / bounds.width();
    
        // Nothing to do. It's unlikely but might as well trap this case
        final int numChars = text.length();
        if (numChars <= 0)
            return 0;
    
        // Store the font metrics so we only look these up once
        final Paint.FontMetrics fm = paint.getFontMetrics();
        // Just compute a line height once.
        final int lineHeight = (int) Math.ceil(-fm.ascent + fm.descent);
    
        int start = 0;
        int end = Math.min(maxWidth, numChars);
        int height = 0;
        int oldEnd;
        while (start < numChars) {
            final char c = text.charAt(start);
            // Leading whitespace is skipped, so no line begins with a space, tab or line break.
            if ((c == '\n') || (c == '\r') || (c == '\t') || (c == 0x20)) {
                start++;
                continue;
            }
            
            // Setting oldEnd one past end makes the inner loop run at least once. The loop exits
            // when the candidate fits with no line break inside, when a pass stops shortening it,
            // or when end reaches start.
            oldEnd = end + 1;
            while (end < oldEnd && end > start) {
                int splitAt = text.indexOf("\n", start);
    
                paint.getTextBounds(text, start, end, bounds);
    
                // Stop once the text fits and holds no line break
                if ((splitAt < start || splitAt >= end) && bounds.width() <= w)
                    break;

                // Backtrack to a line break, else to the last space or dash
                final int lastChar = end - 1;
                // A break point is searched for only when no line break lies inside the candidate.
                // The later of the last space and the last dash wins, and a dash in the final
                // position is not found because that search starts one character earlier.
                if (splitAt < start || splitAt > lastChar) {
                    final int space = text.lastIndexOf(" ", lastChar);
                    final int dash = text.lastIndexOf("-", lastChar - 1);
                    if (space > start && (dash < start || space > dash)) {
                        splitAt = space;
                    } else if (dash > start) {
                        splitAt = dash;
                    }
                }
    
                oldEnd = end;
                if (splitAt >= start && splitAt <= lastChar) {
                    // Unless the final character is a space or line break, end moves one past the
                    // split, so a dash stays on the line and a space is dropped later by
                    // trimmableChar. For example, "Red wine glass" with end 12 splits at the space
                    // at index 8, end becomes 9, and the stored line is "Red wine".
                    if ((text.charAt(lastChar) != 0x0a) && (text.charAt(lastChar) != 0x20))
                        splitAt++;
                    end = splitAt;
                } else {
                    // No place to split: drop the last character
                    end = lastChar;
                }
            }
    
            // start >= end means not even one character fits, so measuring stops with the lines
            // found so far.
            if (start >= end)
                break;
            
            // A trailing space or line break is cut from the stored end, but the next line still
            // starts after it. The text's final line is never cut.
            final boolean trimmableChar = (end < numChars) && ((text.charAt(end - 1) == 0x0a) || (text.charAt(end - 1) == 0x20));
            // A line that would go past h, or a 257th line, is not stored. overflowed is set so
            // the caller marks the last stored line with "...".
            if (height + lineHeight > h || lineCount >= 256) {
                overflowed = true;
                break;
            }
            lineStarts[lineCount] = start;
            lineEnds[lineCount] = end - (trimmableChar ? 1 : 0);
            lineCount++;
            if (lineCount > 256) {
                overflowed = true;
                break;
            }
    
            // fm.leading is a float added into an int, so its fraction is dropped each time.
            if (height > 0)
                height += fm.leading;
            height += lineHeight;
    
            // The next pass tries the whole remainder first and shrinks it from there.
            if (end < numChars) {
                start = end;
                end = numChars;
            } else {
                break;
            }
        }
        return height;
    }
    
    /**
     * Stores the new attributes, which onWrite builds its document from, so a write depends on an
     * earlier layout. It always reports exactly one page. Passing true to onLayoutFinished marks
     * the content as changed, so the framework asks for a new write.
     */
    @Override
    public void onLayout(
        final PrintAttributes oldAttributes,
        final PrintAttributes newAttributes,
        final CancellationSignal cancellationSignal,
        final LayoutResultCallback callback,
        final Bundle metadata
    ) {
        // Each write builds a new document from the new attributes, such as page size.
        pageAttributes = newAttributes;
        if (cancellationSignal.isCanceled() ) {
            callback.onLayoutCancelled();
            return;
        }
        
        // Return print information
        PrintDocumentInfo info = new PrintDocumentInfo.Builder("doc.pdf")
            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
            .setPageCount(1)
            .build();
        callback.onLayoutFinished(info, true);
    }
    
    /**
     * Builds and draws the single page whatever ranges are requested, and reports those same
     * ranges back as written. If the job is cancelled, the page is finished and the document is
     * closed without writing.
     */
    @Override
    public void onWrite(
        final PageRange[] pages,
        final ParcelFileDescriptor destination,
        final CancellationSignal cancellationSignal,
        final WriteResultCallback callback
    ) {
        // Start the page
        pdfDocument = new PrintedPdfDocument(context, pageAttributes);
        PdfDocument.Page page = pdfDocument.startPage(1);
    
        // Stop if the job was cancelled
        if (cancellationSignal.isCanceled()) {
            callback.onWriteCancelled();
            // The started page is finished before the document is closed and cleared.
            pdfDocument.finishPage(page);
            pdfDocument.close();
            pdfDocument = null;
            return;
        }
    
        // Now lets actually draw the elements
        drawPage(page);
    
        // Finish the page
        pdfDocument.finishPage(page);
    
        // Write the document to the file
        try {
            // A failed write reports onWriteFailed and returns before onWriteFinished, and the
            // finally block still closes the document.
            pdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
        } catch ( IOException e ) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            // Runs on success and on failure. pdfDocument stays null until the next onWrite.
            pdfDocument.close();
            pdfDocument = null;
        }
        callback.onWriteFinished(pages);
    }
}
