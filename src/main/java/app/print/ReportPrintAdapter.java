/*
 * Builds a one-page PDF print job for an order: the date, a customer or table heading, an optional
 * waiter line, then a boxed two-column table of quantities and descriptions, and finally an order
 * count. The table is either one block of course summaries or, when deliveries span several exits,
 * one titled block per exit. onLayout stores the page attributes and reports a single page.
 * onWrite then creates a PrintedPdfDocument from them, draws through drawPage and writes the
 * result to the descriptor. Text layout passes state between methods: measureLines fills the line
 * arrays, and the drawLines call that follows it reads them, so each measure must come right
 * before its own draw.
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

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import app.data.CourseDelivery;
import app.data.Order;
import app.data.Tariff;
import res.Strings;

/**
 * The print framework calls onLayout before onWrite, and onWrite relies on that order for the
 * attributes it reads.
 */
class ReportPrintAdapter extends PrintDocumentAdapter
{
    /**
     * Count of valid entries in lineStarts and lineEnds, set by the last measureLines call;
     * drawLines lowers it by one while it runs.
     */
    private int lineCount;
    /**
     * Start index, in the measured text, of each laid-out line; the 256 slots cap the number of
     * lines one measurement can store.
     */
    private final int[] lineStarts;
    /**
     * Exclusive end index of each line, with one trailing space or newline left off.
     */
    private final int[] lineEnds;
    private final Order order;
    /**
     * Tariff summaries for the whole order, computed once here and drawn only in the single-exit
     * table.
     */
    private final ArrayList summaries;
    /**
     * Passed to every summarizeCourses call, both the one in the constructor and the per-exit
     * calls in drawPage.
     */
    private final boolean includeRemoved;
    private final Context context;
    private final int textSize;
    /**
     * When true, a non-empty table name follows the table number after " - ".
     */
    private final boolean showTableName;
    /**
     * Exists only during onWrite; each exit from onWrite closes it and sets it to null.
     */
    private PrintedPdfDocument pdfDocument;
    /**
     * Written by onLayout and read by onWrite when it creates the document.
     */
    private PrintAttributes pageAttributes;
    /**
     * Set by measureLines when it stops before the end of the text, so drawLines ends the last
     * line with an ellipsis.
     */
    private boolean textTruncated;
    
    ReportPrintAdapter(final Context context, final Order order, final int textSize, final boolean showTableName, final boolean includeRemoved) {
        this.lineStarts = new int[256];
        this.lineEnds = new int[256];
        this.lineCount = 0;
        this.context = context;
        this.order = order;
        this.textSize = textSize;
        this.showTableName = showTableName;
        this.includeRemoved = includeRemoved;
        this.summaries = PrintHelper.summarizeCourses(context, order.getCourseDeliveries(), includeRemoved);
    }
    
    // Draws the lines computed by the last measureLines call, starting at the given top.
    private void drawLines(final String text, final Canvas canvas, final int x, int y, final Paint paint, final int measuredHeight) {
        // A height of zero means measureLines stored no lines: the text was empty, nothing fitted,
        // or the first line was taller than the space allowed.
        if (measuredHeight == 0) {
            return;
        }
        final Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // FontMetrics gives ascent as a negative offset, so it is negated and rounded up; each
        // baseline sits that far below the line's top.
        final int ascent = (int)Math.ceil(-fontMetrics.ascent);
        // Gap from one baseline to the next line's top; e.g. ascent -11.2, descent 2.9 and leading
        // 0 give 12 and 3, so baselines fall at y+12, y+27 and y+42.
        final int lineGap = (int)Math.ceil(fontMetrics.descent + fontMetrics.leading);
        // limit is the old count minus one, so every stored line is visited, and lineCount is left
        // holding the last index that the truncation test compares against.
        for (int i = 0, limit = --this.lineCount; i <= limit; ++i) {
            int baseline = ascent + y;
            String line;
            if (this.textTruncated && i == this.lineCount) {
                final int end = this.lineEnds[i];
                final int start = this.lineStarts[i];
                // Only lines longer than three characters lose their last three to "..."; e.g.
                // "Chicken" becomes "Chic...", while a line of three characters or fewer is drawn
                // unchanged.
                if (end - start > 3) {
                    line = text.substring(start, end - 3).concat("...");
                }
                else {
                    line = text.substring(this.lineStarts[i], this.lineEnds[i]);
                }
            }
            else {
                line = text.substring(this.lineStarts[i], this.lineEnds[i]);
            }
            canvas.drawText(line, x, baseline, paint);
            y = baseline + lineGap;
        }
    }
    
    private void drawPage(final PdfDocument.Page page) {
        final Canvas canvas = page.getCanvas();
        // An 8-pixel margin is kept on each side, which is why content starts at x=8 and y=8 and
        // both sizes shrink by 16.
        final int width = canvas.getWidth() - 16;
        final int height = canvas.getHeight() - 16;
        final Paint textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(this.textSize);
        // Same size and colour as textPaint but bold; used for column headers and exit titles.
        final Paint boldPaint = new Paint();
        boldPaint.setColor(Color.BLACK);
        boldPaint.setAntiAlias(true);
        boldPaint.setTextSize(this.textSize);
        boldPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        // The date pattern comes from a string resource and is formatted in the default locale.
        final String date = new SimpleDateFormat(this.context.getString(Strings.dateFormat)).format(this.order.getDate());
        final int dateHeight = this.measureLines(date, width, height, textPaint);
        this.drawLines(date, canvas, 8, 8, textPaint, dateHeight);
        // Blocks stack with no gap: each top is the previous top plus that block's measured
        // height.
        final int headerTop = dateHeight + 8;
        String header;
        // A takeaway account gets a recipient heading, plus address and phone lines only when
        // those strings are non-empty; every other order gets a table heading.
        if (this.order.getAccount().getTakeaway() != null) {
            final StringBuilder sb = new StringBuilder();
            sb.append(this.context.getString(Strings.customerTitle, this.order.getAccount().getTakeaway().getRecipientName()));
            String addressLine;
            if (this.order.getAccount().getTakeaway().getAddress().isEmpty()) {
                addressLine = "";
            }
            else {
                addressLine = "\n" + this.context.getString(Strings.addressLabel) + this.order.getAccount().getTakeaway().getAddress();
            }
            sb.append(addressLine);
            String phoneLine;
            if (this.order.getAccount().getTakeaway().getPhone().isEmpty()) {
                phoneLine = "";
            }
            else {
                phoneLine = "\n" + this.context.getString(Strings.phoneLabel) + this.order.getAccount().getTakeaway().getPhone();
            }
            sb.append(phoneLine);
            header = sb.toString();
        }
        else if (!this.showTableName || this.order.getAccount().getTable().getName().isEmpty()) {
            header = this.context.getString(Strings.tableTitle, String.valueOf(this.order.getAccount().getTable().getTableNumber()));
        }
        else {
            header = this.context.getString(Strings.tableTitle, String.valueOf(this.order.getAccount().getTable().getTableNumber())) + " - " + this.order.getAccount().getTable().getName();
        }
        final int headerHeight = this.measureLines(header, width, height, textPaint);
        this.drawLines(header, canvas, 8, headerTop, textPaint, headerHeight);
        int top = headerHeight + headerTop;
        // An empty waiter string leaves out the line and its height.
        if (!this.order.getWaiter().isEmpty()) {
            final String waiter = this.context.getString(Strings.waiterLabel) + ": " + this.order.getWaiter();
            final int waiterHeight = this.measureLines(waiter, width, height, textPaint);
            this.drawLines(waiter, canvas, 8, top, textPaint, waiterHeight);
            top += waiterHeight;
        }
        // The first column takes 20% of the width, rounded up; e.g. width 579 gives 115.8, so 116,
        // leaving 463. Boxes start at 8 and 8+116, so together the two columns span the full
        // width.
        final int firstColumnWidth = (int)Math.ceil(width * 0.2);
        final int secondColumnWidth = width - firstColumnWidth;
        final String sortOrderHeader = this.context.getString(Strings.sortOrderHeader);
        final String codeHeader = this.context.getString(Strings.codeHeader);
        // true when every delivery belongs to the first exit
        final Iterator iterator = this.order.getCourseDeliveries().iterator();
        boolean singleExit;
        // An order with no deliveries leaves singleExit true, so it gets the plain table, which
        // the padding below then fills to a height of 100.
        do {
            singleExit = true;
            if (!iterator.hasNext()) {
                break;
            }
            if (((CourseDelivery) iterator.next()).getExitNumber() != 1) {
                singleExit = false;
                break;
            }
        } while (true);
        // An 8-pixel gap separates the heading blocks from the table.
        final int tableTop = top + 8;
        int bottom;
        if (singleExit) {
            // Each cell text is inset 2 pixels on every side, hence the width and height reduced
            // by 4, text drawn at x+2 and y+2, and row height equal to the taller cell plus 4.
            final int sortOrderHeaderHeight = this.measureLines(sortOrderHeader, firstColumnWidth - 4, height - 4, boldPaint);
            this.drawLines(sortOrderHeader, canvas, 10, tableTop + 2, boldPaint, sortOrderHeaderHeight);
            final int codeHeaderHeight = this.measureLines(codeHeader, secondColumnWidth - 4, height - 4, boldPaint);
            this.drawLines(codeHeader, canvas, firstColumnWidth + 8 + 2, tableTop + 2, boldPaint, codeHeaderHeight);
            // Both boxes in a row take the taller cell's height so their borders line up.
            final int headerRowHeight = Math.max(sortOrderHeaderHeight, codeHeaderHeight) + 4;
            this.drawBox(canvas, 8, tableTop, firstColumnWidth, headerRowHeight);
            this.drawBox(canvas, firstColumnWidth + 8, tableTop, secondColumnWidth, headerRowHeight);
            final Iterator summaryIterator = this.summaries.iterator();
            bottom = headerRowHeight + tableTop;
            while (summaryIterator.hasNext()) {
                final Tariff tariff = (Tariff)summaryIterator.next();
                final int quantityHeight = this.measureLines(String.valueOf(tariff.getQuantity()), firstColumnWidth - 4, height - 4, textPaint);
                this.drawLines(String.valueOf(tariff.getQuantity()), canvas, 10, bottom + 2, textPaint, quantityHeight);
                final int descriptionHeight = this.measureLines(tariff.getDescription(), secondColumnWidth - 4, height - 4, textPaint);
                this.drawLines(tariff.getDescription(), canvas, firstColumnWidth + 8 + 2, bottom + 2, textPaint, descriptionHeight);
                final int rowHeight = Math.max(quantityHeight, descriptionHeight) + 4;
                this.drawBox(canvas, 8, bottom, firstColumnWidth, rowHeight);
                this.drawBox(canvas, firstColumnWidth + 8, bottom, secondColumnWidth, rowHeight);
                bottom += rowHeight;
            }
        }
        else {
            // deliveries grouped by exit number 1..3
            final ArrayList coursesByExit = new ArrayList(3);
            // Index exit-1 selects the list, so every delivery's exit number must be 1, 2 or 3.
            coursesByExit.add(new ArrayList());
            coursesByExit.add(new ArrayList());
            coursesByExit.add(new ArrayList());
            for (final CourseDelivery courseDelivery : (ArrayList<CourseDelivery>) this.order.getCourseDeliveries()) {
                ((ArrayList)coursesByExit.get(courseDelivery.getExitNumber() - 1)).add(courseDelivery);
            }
            bottom = tableTop;
            // Exits with no deliveries are skipped entirely, title and header row included.
            for (int exit = 1; exit <= 3; ++exit) {
                if (((ArrayList)coursesByExit.get(exit - 1)).size() > 0) {
                    final String exitTitle = this.context.getString(Strings.exitTitle, exit);
                    final int exitTitleHeight = this.measureLines(exitTitle, width - 4, height - 4, boldPaint);
                    this.drawLines(exitTitle, canvas, 10, bottom + 2, boldPaint, exitTitleHeight);
                    final int exitRowHeight = exitTitleHeight + 4;
                    // The exit title box spans both columns.
                    this.drawBox(canvas, 8, bottom, width, exitRowHeight);
                    final int headerRowTop = bottom + exitRowHeight;
                    final int sortOrderHeaderHeight = this.measureLines(sortOrderHeader, firstColumnWidth - 4, height - 4, boldPaint);
                    this.drawLines(sortOrderHeader, canvas, 10, headerRowTop + 2, boldPaint, sortOrderHeaderHeight);
                    final int codeHeaderHeight = this.measureLines(codeHeader, secondColumnWidth - 4, height - 4, boldPaint);
                    this.drawLines(codeHeader, canvas, firstColumnWidth + 8 + 2, headerRowTop + 2, boldPaint, codeHeaderHeight);
                    final int headerRowHeight = Math.max(sortOrderHeaderHeight, codeHeaderHeight) + 4;
                    this.drawBox(canvas, 8, headerRowTop, firstColumnWidth, headerRowHeight);
                    this.drawBox(canvas, firstColumnWidth + 8, headerRowTop, secondColumnWidth, headerRowHeight);
                    bottom = headerRowTop + headerRowHeight;
                    // Summaries for each exit are computed here from that exit's deliveries, not
                    // taken from the summaries field.
                    final Iterator exitIterator = PrintHelper.summarizeCourses(this.context, (ArrayList<CourseDelivery>)coursesByExit.get(exit - 1), this.includeRemoved).iterator();
                    while (exitIterator.hasNext()) {
                        final Tariff tariff = (Tariff)exitIterator.next();
                        final int quantityHeight = this.measureLines(String.valueOf(tariff.getQuantity()), firstColumnWidth - 4, height - 4, textPaint);
                        this.drawLines(String.valueOf(tariff.getQuantity()), canvas, 10, bottom + 2, textPaint, quantityHeight);
                        final int descriptionHeight = this.measureLines(tariff.getDescription(), secondColumnWidth - 4, height - 4, textPaint);
                        this.drawLines(tariff.getDescription(), canvas, firstColumnWidth + 8 + 2, bottom + 2, textPaint, descriptionHeight);
                        final int rowHeight = Math.max(quantityHeight, descriptionHeight) + 4;
                        this.drawBox(canvas, 8, bottom, firstColumnWidth, rowHeight);
                        this.drawBox(canvas, firstColumnWidth + 8, bottom, secondColumnWidth, rowHeight);
                        bottom += rowHeight;
                    }
                }
            }
        }
        // pad the table to a minimum height of 100
        final int tableHeight = bottom - tableTop;
        // Example: a table 60 pixels tall gets a full-width empty box 40 pixels tall below it, and
        // bottom moves down by 40.
        if (tableHeight < 100) {
            this.drawBox(canvas, 8, bottom, width, 100 - tableHeight);
            bottom += 100 - tableHeight;
        }
        // The count is drawn 4 pixels below the table, and only when the account has at least one
        // order.
        if (this.order.getAccount().getOrders().size() > 0) {
            final String ordersCount = this.context.getString(Strings.ordersCount, this.order.getAccount().getOrders().size());
            this.drawLines(ordersCount, canvas, 8, bottom + 4, textPaint, this.measureLines(ordersCount, width, height, textPaint));
        }
    }
    
    /**
     * Strokes a 1-pixel black outline whose corners are derived from left, top, width and height.
     */
    private void drawBox(final Canvas canvas, final int left, final int top, final int width, final int height) {
        final Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.0f);
        paint.setAntiAlias(true);
        canvas.drawRect(new RectF(left, top, left + width, top + height), paint);
    }
    
    // Splits the text into lines fitting maxWidth and stores their bounds; returns the total height used.
    private int measureLines(final String text, final int maxWidth, final int maxHeight, final Paint paint) {
        final Rect rect = new Rect();
        // State is reset before the empty-text return, so a following drawLines finds no lines.
        this.lineCount = 0;
        this.textTruncated = false;
        paint.getTextBounds("i", 0, 1, rect);
        // The width of "i" sets the first guess at characters per line; e.g. 112 pixels and a
        // 4-pixel "i" give 28. The shrink loop then cuts this back to what actually fits.
        final int maxChars = maxWidth / rect.width();
        final int length = text.length();
        if (length <= 0) {
            return 0;
        }
        final Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Line height is ascent plus descent; leading is added only between lines, further down.
        final int lineHeight = (int)Math.ceil(-fontMetrics.ascent + fontMetrics.descent);
        int end = Math.min(maxChars, length);
        int start = 0;
        int totalHeight = 0;
        while (true) {
            // skip leading whitespace
            if (start < length) {
                final char c = text.charAt(start);
                if (c == '\n' || c == '\r' || c == '\t' || c == ' ') {
                    ++start;
                    continue;
                }
            }
            // shrink the line until it fits, preferring breaks at a newline, space or hyphen
            int previousEnd = end + 1;
            while (end < previousEnd && end > start) {
                // A candidate fits when no newline lies inside [start, end) and its measured width
                // is within maxWidth.
                int breakIndex = text.indexOf("\n", start);
                paint.getTextBounds(text, start, end, rect);
                if ((breakIndex < start || breakIndex >= end) && rect.width() <= maxWidth) {
                    break;
                }
                final int last = end - 1;
                // With no newline inside, the break goes at the later of the last space and the
                // last hyphen after start; the hyphen search starts one character earlier than the
                // space search.
                if (breakIndex < start || breakIndex > last) {
                    final int lastSpace = text.lastIndexOf(" ", last);
                    final int lastHyphen = text.lastIndexOf("-", last - 1);
                    if (lastSpace > start && (lastHyphen < start || lastSpace > lastHyphen)) {
                        breakIndex = lastSpace;
                    }
                    else if (lastHyphen > start) {
                        breakIndex = lastHyphen;
                    }
                }
                // If a break was found, end moves to it or one past it; otherwise end drops by a
                // single character and the line is measured again.
                if (breakIndex >= start && breakIndex <= last) {
                    final char c = text.charAt(last);
                    if (c != '\n' && c != ' ') {
                        ++breakIndex;
                    }
                    previousEnd = end;
                    end = breakIndex;
                    continue;
                }
                previousEnd = end;
                end = last;
            }
            // When not even one character fits, the height so far is returned and the lines
            // already stored stay valid.
            if (start >= end) {
                return totalHeight;
            }
            int trailing;
            // A space or newline ending a line is kept out of the stored bounds; the next line
            // still starts after it because start moves to end.
            if (end < length) {
                final char c = text.charAt(end - 1);
                if (c == '\n' || c == ' ') {
                    trailing = 1;
                }
                else {
                    trailing = 0;
                }
            }
            else {
                trailing = 0;
            }
            // Stops when another line would overflow maxHeight or all 256 slots are used, and
            // marks the text truncated below.
            if (totalHeight + lineHeight > maxHeight || this.lineCount >= 256) {
                break;
            }
            this.lineStarts[this.lineCount] = start;
            this.lineEnds[this.lineCount] = end - trailing;
            if (++this.lineCount > 256) {
                break;
            }
            // Leading goes before every line except the first, and the cast drops any fractional
            // part.
            if (totalHeight > 0) {
                totalHeight = (int)(totalHeight + fontMetrics.leading);
            }
            totalHeight += lineHeight;
            if (end >= length) {
                return totalHeight;
            }
            start = end;
            // Each new line starts from a candidate running to the end of the text, which the
            // shrink loop cuts back.
            end = length;
        }
        // Reached only through the overflow break, so the ellipsis appears only when lines were
        // actually dropped.
        this.textTruncated = true;
        return totalHeight;
    }
    
    @Override
    public void onLayout(final PrintAttributes oldAttributes, final PrintAttributes newAttributes, final CancellationSignal cancellationSignal, final LayoutResultCallback callback, final Bundle metadata) {
        // Each write makes its document from the new attributes.
        this.pageAttributes = newAttributes;
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        // The document always reports exactly one page, and passes true to signal that the layout
        // changed.
        callback.onLayoutFinished(new PrintDocumentInfo.Builder("doc.pdf").setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(1).build(), true);
    }
    
    @Override
    public void onWrite(final PageRange[] pageRanges, final ParcelFileDescriptor parcelFileDescriptor, final CancellationSignal cancellationSignal, final WriteResultCallback writeResultCallback) {
        // The page attributes come from the last onLayout call.
        this.pdfDocument = new PrintedPdfDocument(this.context, this.pageAttributes);
        final PdfDocument.Page page = this.pdfDocument.startPage(1);
        if (cancellationSignal.isCanceled()) {
            writeResultCallback.onWriteCancelled();
            // The started page is finished, then the document is closed and cleared, as on every
            // exit from onWrite.
            this.pdfDocument.finishPage(page);
            this.pdfDocument.close();
            this.pdfDocument = null;
            return;
        }
        // The one page is drawn whatever ranges were requested, and onWriteFinished reports those
        // same ranges back.
        this.drawPage(page);
        this.pdfDocument.finishPage(page);
        try {
            // On an IOException, onWriteFailed is called and the method returns, but the finally
            // block still closes the document first.
            this.pdfDocument.writeTo(new FileOutputStream(parcelFileDescriptor.getFileDescriptor()));
        }
        catch (IOException ex) {
            writeResultCallback.onWriteFailed(ex.toString());
            return;
        }
        finally {
            this.pdfDocument.close();
            this.pdfDocument = null;
        }
        writeResultCallback.onWriteFinished(pageRanges);
    }
}
