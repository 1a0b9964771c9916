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

import app.data.Bill;
import app.data.Cover;
import app.data.CourseDelivery;
import app.data.DrinkDelivery;
import app.data.Order;
import app.data.Tariff;
import res.Strings;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

// Print adapter that renders a bill as a PDF document.
class OrderPrintAdapter extends PrintDocumentAdapter
{
    private boolean headerPrinted;
    private final Context context;
    private PrintedPdfDocument pdfDocument;
    private PrintAttributes pageAttributes;
    private final Bill bill;
    private final boolean coverEnabled;
    private final double coverPrice;
    private final boolean serviceEnabled;
    private final int servicePercent;
    private final int fontSize;
    private final String title;
    private final String subtitle;
    private final String phone;
    private int pageTotal;
    private final boolean showTableName;
    private final boolean includeRemoved;
    private boolean truncated;
    private final ArrayList itemLines;
    private final ArrayList extraLines;
    private double runningTotal;

    /**
     * These arrays and lineCount hold the lines of the most recent measureWrappedHeight call, and
     * drawWrappedText uses them up. Each measure must be followed by its own draw, with no other
     * measure in between.
     */
    private final int[] lineStarts = new int[256];
    private final int[] lineEnds = new int[256];
    private int lineCount=0;

    OrderPrintAdapter(Context context, Bill bill, boolean coverEnabled, double coverPrice,
                      boolean serviceEnabled, int servicePercent, int fontSize,
                      String title, String subtitle, String phone, boolean showTableName, boolean includeRemoved)
    {
        this.context=context;
        this.bill = bill;
        this.coverEnabled=coverEnabled;
        this.coverPrice=coverPrice;
        this.serviceEnabled=serviceEnabled;
        this.servicePercent=servicePercent;
        this.fontSize=fontSize;
        this.title=title;
        this.subtitle=subtitle;
        this.phone=phone;
        this.showTableName=showTableName;
        this.includeRemoved=includeRemoved;

        // collect all unpaid courses and drinks of the orders of the bill
        ArrayList<CourseDelivery> courses=new ArrayList<>();
        ArrayList<DrinkDelivery> drinks=new ArrayList<>();
        ArrayList<CourseDelivery> orderCourses;
        ArrayList<DrinkDelivery> orderDrinks;
        // Only unpaid course and drink deliveries from every order of the bill end up on the
        // printout.
        for (Order o:bill.getOrders())
        {
            orderCourses=o.getCourseDeliveries();
            for (CourseDelivery c : orderCourses)
            {
                if (!c.isPaid()) courses.add(c);
            }
            orderDrinks=o.getDrinkDeliveries();
            for (DrinkDelivery d : orderDrinks)
            {
                if (!d.isPaid()) drinks.add(d);
            }
        }
        // Courses become the item table. Drinks become the extra lines, which are drawn with the
        // totals on the last page.
        itemLines =PrintHelper.summarizeCoursesByCharge(context, courses, includeRemoved);
        extraLines =PrintHelper.summarizeDrinksById(drinks);
    }

    // Draws the lines found by the last measureWrappedHeight call; desiredTextHeight is the height it returned.
    private void drawWrappedText(String text, Canvas canvas, int x, int y, Paint drawPaint, int desiredTextHeight)
    {
        if (desiredTextHeight==0) return; // not enough room to draw text
        Paint.FontMetrics fm = drawPaint.getFontMetrics();
        // The y passed in is the top of the text, so it moves down by the ascent to reach the
        // first baseline.
        int lineHeight = (int) Math.ceil(-fm.ascent);
        y += lineHeight;
        int advance= (int) Math.ceil(fm.descent+fm.leading);
        // lineCount is decremented so the loop runs through the last stored index. This leaves
        // lineCount one less than the stored count, so it must not be read again before the next
        // measure.
        lineCount--;
        for (int line=0;line<=lineCount;line++)
        {
            // When measuring truncated the text, the last line's final three characters are
            // replaced by "...". Lines of three characters or fewer are drawn as they are.
            if (truncated && line==lineCount && lineEnds[line]-lineStarts[line]>3)
                canvas.drawText(text.substring(lineStarts[line],lineEnds[line]-3) + "...", x, y, drawPaint);
            else
                canvas.drawText(text.substring(lineStarts[line],lineEnds[line]), x, y, drawPaint);
            // Moving to the next baseline adds descent + leading + ascent. This matches the line
            // height and leading that measureWrappedHeight summed up.
            y+=advance+lineHeight;
        }
    }


    // Draws one page of the bill. The item table is drawn only once per write; the extra charges,
    // the totals and the print date are drawn on the last page (page index 1 when there are two pages).
    private void drawPage(PdfDocument.Page page, int pageIndex)
    {
        Canvas canvas = page.getCanvas();

        // Together with the x and y origins of 8, this leaves an 8-unit margin on every side.
        int width = canvas.getWidth()-16;
        int height = canvas.getHeight()-16;
        Paint textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(fontSize);
        Typeface typeface = Typeface.create(Typeface.DEFAULT,Typeface.ITALIC);
        textPaint.setTypeface(typeface);
        Paint headerPaint = new Paint();
        headerPaint.setColor(Color.BLACK);
        headerPaint.setAntiAlias(true);
        headerPaint.setTextSize(fontSize+2);
        typeface = Typeface.create(Typeface.DEFAULT,Typeface.BOLD_ITALIC);
        headerPaint.setTypeface(typeface);
        Paint headerPaint2 = new Paint();
        headerPaint2.setColor(Color.BLACK);
        headerPaint2.setAntiAlias(true);
        headerPaint2.setTextSize(fontSize);
        typeface = Typeface.create(Typeface.DEFAULT,Typeface.BOLD_ITALIC);
        headerPaint2.setTypeface(typeface);

        int offset=8;
        int height2;

        // print page header
        if (title!=null && !title.isEmpty())
        {
            height2=measureWrappedHeight(title,width,height,headerPaint);
            drawWrappedText(title,canvas,(width-measureTextWidth(title,headerPaint))/2,offset,headerPaint,height2);
            offset+=height2;
            if (subtitle!=null && !subtitle.isEmpty())
            {
                height2=measureWrappedHeight(subtitle,width,height,textPaint);
                drawWrappedText(subtitle,canvas,(width-measureTextWidth(subtitle,textPaint))/2,offset,textPaint,height2);
                offset+=height2;
            }
            if (phone!=null && !phone.isEmpty())
            {
                height2=measureWrappedHeight(context.getString(Strings.phoneLabel)+phone,width,height,textPaint);
                drawWrappedText(context.getString(Strings.phoneLabel)+phone,canvas,(width-measureTextWidth(context.getString(Strings.phoneLabel)+phone,textPaint))/2,offset,textPaint,height2);
                offset+=height2;
            }
        }

        // print table or takeaway information.
        String s;
        // Takeaway details take precedence over the table. The table name is appended only with
        // showTableName and a non-empty name.
        if (bill.getTakeaway()!=null)
        {
            StringBuilder sb = new StringBuilder();
            sb.append(context.getString(Strings.takeawayFormat, bill.getTakeaway().getTime()));
            if (bill.getTakeaway().getRecipientName() != null && !bill.getTakeaway().getRecipientName().isEmpty())
                sb.append("\n").append(context.getString(Strings.nameLabel)).append(bill.getTakeaway().getRecipientName());
            if (bill.getTakeaway().getPhone() != null && !bill.getTakeaway().getPhone().isEmpty())
                sb.append("\n").append(context.getString(Strings.phoneLabel)).append(bill.getTakeaway().getPhone());
            if (bill.getTakeaway().getAddress()!=null && !bill.getTakeaway().getAddress().isEmpty())
                sb.append("\n").append(context.getString(Strings.addressLabel)).append(bill.getTakeaway().getAddress());
            s= sb.toString();
        }
        else if (!showTableName || bill.getTable().getName().isEmpty())
                s = context.getString(Strings.tableFormat,(String.valueOf(bill.getTable().getTableNumber())));
        else s = context.getString(Strings.tableFormat,(String.valueOf(bill.getTable().getTableNumber())))
                + " - " + bill.getTable().getName();
        height2=measureWrappedHeight(s,width,height,headerPaint2);
        drawWrappedText(s,canvas,8,offset,headerPaint2,height2);
        offset+=height2;
        int tableTop=offset;

        // print the courses for the bill.
        int c1w= (int) Math.ceil(width*0.5);     // fix item column at 50%
        int c2w= (int) Math.ceil(width*0.2);     // sort order column is 20%
        int c3w=width-c1w-c2w;  // price receives whatever is not used in the first two columns to fill the row
        int cbuf=4;
        int h1,h2,h3;
        // header row
        String item=context.getString(Strings.itemHeader);
        String sortOrder=context.getString(Strings.sortOrderHeader);
        String price=context.getString(Strings.priceHeader);
        // headerPrinted keeps the item table to the first page drawn in a write. A second page
        // gets only the header block and the totals.
        if (!headerPrinted)        // the item table is drawn only once per write.
        {
            if (itemLines.size()>0)
            {
                offset += 8;
                // item column
                h1 = measureWrappedHeight(item, c1w - cbuf, height - cbuf, headerPaint2);
                drawWrappedText(item, canvas, 8 + cbuf/2, offset + cbuf/2, headerPaint2, h1);
                // sort order
                h2 = measureWrappedHeight(sortOrder, c2w - cbuf, height - cbuf, headerPaint2);
                drawWrappedText(sortOrder, canvas, 8 + c1w + cbuf/2, offset + cbuf/2, headerPaint2, h2);
                // price
                h3 = measureWrappedHeight(price, c3w - cbuf, height - cbuf, headerPaint2);
                drawWrappedText(price, canvas, 8 + c1w + c2w + cbuf/2, offset + cbuf/2, headerPaint2, h3);
                h1 = Math.max(Math.max(h1, h2), h3);
                drawBox(canvas, 8, offset, c1w, h1 + cbuf);
                drawBox(canvas, 8 + c1w, offset, c2w, h1 + cbuf);
                drawBox(canvas, 8 + c1w + c2w, offset, c3w, h1 + cbuf);
                offset += h1 + cbuf;

                // draw item rows.
                for (Tariff t : (ArrayList<Tariff>) itemLines)
                {
                    runningTotal += t.getPrice();
                    // item column
                    h1 = measureWrappedHeight(t.getDescription(), c1w - cbuf, height - cbuf, textPaint);
                    drawWrappedText(String.valueOf(t.getDescription()), canvas, 8 + cbuf/2, offset + cbuf/2, textPaint, h1);
                    // sort order column
                    h2 = measureWrappedHeight(String.valueOf(t.getQuantity()), c2w - cbuf, height - cbuf, textPaint);
                    drawWrappedText(String.valueOf(t.getQuantity()), canvas, 8 + c1w + cbuf/2, offset + cbuf/2, textPaint, h2);
                    // price column
                    h3 = measureWrappedHeight(context.getString(Strings.priceFormat, t.getPrice()), c3w - cbuf, height - cbuf, textPaint);
                    drawWrappedText(context.getString(Strings.priceFormat, t.getPrice()), canvas, 8 + c1w + c2w + cbuf/2, offset + cbuf/2, textPaint, h3);
                    h1 = Math.max(Math.max(h1, h2), h3);
                    drawBox(canvas, 8, offset, c1w, h1 + cbuf);
                    drawBox(canvas, 8 + c1w, offset, c2w, h1 + cbuf);
                    drawBox(canvas, 8 + c1w + c2w, offset, c3w, h1 + cbuf);
                    offset += h1 + cbuf;
                }
            }
            headerPrinted=true;
        }

        // The extra charges and the totals are drawn on the last page only.
        if (pageTotal==1 || pageIndex==1)
        {
            for (Tariff t : (ArrayList<Tariff>) extraLines)
            {
                runningTotal += t.getPrice();
                // item column
                h1 = measureWrappedHeight(t.getDescription(), c1w - cbuf, height - cbuf, textPaint);
                drawWrappedText(String.valueOf(t.getDescription()),canvas,8+cbuf/2,offset+cbuf/2,textPaint,h1);
                // sort order column
                h2 = measureWrappedHeight(String.valueOf(t.getQuantity()), c2w - cbuf, height - cbuf, textPaint);
                drawWrappedText(String.valueOf(t.getQuantity()),canvas,8+c1w+cbuf/2,offset+cbuf/2,textPaint,h2);
                // price column
                h3 = measureWrappedHeight(context.getString(Strings.priceFormat, t.getPrice()), c3w - cbuf, height - cbuf, textPaint);
                drawWrappedText(context.getString(Strings.priceFormat,t.getPrice()),canvas,8+c1w+c2w+cbuf/2,offset+cbuf/2,textPaint,h3);
                h1=Math.max(Math.max(h1,h2),h3);
                drawBox(canvas,8,offset,c1w,h1+cbuf);
                drawBox(canvas,8+c1w,offset,c2w,h1+cbuf);
                drawBox(canvas,8+c1w+c2w,offset,c3w,h1+cbuf);
                offset+=h1+cbuf;
            }

            // stretch the item table to a minimum height of 200
            if (offset-tableTop<200)
            {
                drawBox(canvas, 8,offset, width,200-(offset-tableTop));
                offset += 200-(offset-tableTop);
            }
            offset+=8;

            // Print service and cover charges only if takeaway is empty.
            if (bill.getTakeaway()==null)
            {
                // count the unpaid covers for the cover charge.
                int covers = 0;
                for (Cover c: (ArrayList<Cover>) bill.getCovers())
                    if (!c.isPaid()) covers++;

                // Prepare to print the service charge, if any
                if (serviceEnabled)
                {
                    // service charge at servicePercent, rounded to two decimal places
                    double serviceCharge = (Math.round(runningTotal * servicePercent) / 100.0);
                    runningTotal += serviceCharge;
                    s = context.getString(Strings.taxLabel)+"\t\t\t\t" + context.getString(Strings.priceFormat, serviceCharge);
                    h1 = measureWrappedHeight(s, width, height, textPaint);
                    drawWrappedText(s, canvas, 8, offset, textPaint, h1);
                    offset += h1;
                }

                // print cover charge
                if (coverEnabled)
                {
                    // cover charge for each unpaid cover.
                    double coverCharge = (coverPrice * covers);
                    runningTotal += coverCharge;
                    s = context.getString(Strings.depositLabel)+"\t\tx"+covers+"\t\t" +context.getString(Strings.priceFormat, coverCharge);
                    h1 = measureWrappedHeight(s, width, height, textPaint);
                    drawWrappedText(s, canvas, 8, offset, textPaint, h1);
                    offset += h1;
                }
            }

            // print discount, if any (even for takeout)
            if (bill.getDiscount() != null)
            {
                s =context.getString(Strings.discountLabel)+"\t\t-" + bill.getDiscount()+context.getString(Strings.currencySuffix);
                h1 = measureWrappedHeight(s, width, height, textPaint);
                drawWrappedText(s, canvas, 8, offset, textPaint, h1);
                offset += h1;
                // subtract the discount from the runningTotal, never going below zero.
                runningTotal -= bill.getDiscount();
                runningTotal = runningTotal > 0 ? runningTotal : 0;
            }

            // order total
            runningTotal = Math.round(runningTotal * 100) / 100.0;
            s = context.getString(Strings.totalLabel)+context.getString(Strings.priceFormat, runningTotal);
            h1 = measureWrappedHeight(s, width, height, headerPaint2);
            drawWrappedText(s, canvas, 8, offset, headerPaint2, h1);
            offset += h1+24; // add a little extra spacing above the print date.

            // formattable date time of order printing.
            SimpleDateFormat sdf = new SimpleDateFormat(context.getString(Strings.dateFormat));
            String currentDateTimeString = sdf.format(new Date());
            s=currentDateTimeString;
            h1 = measureWrappedHeight(s, width, height, textPaint);
            drawWrappedText(s, canvas, (width-measureTextWidth(s,textPaint))/2, offset, textPaint, h1);
            offset += h1;

            // The small trailing lines use fontSize - 2. If fontSize is 2 or less, the size is
            // left at Paint's default.
            textPaint = new Paint();
            textPaint.setColor(Color.BLACK);
            textPaint.setAntiAlias(true);
            if (fontSize > 2)
                textPaint.setTextSize(fontSize - 2);
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
            textPaint.setTypeface(typeface);
            s = "printed by";
            h1 = measureWrappedHeight(s, width, height, textPaint);
            drawWrappedText(s, canvas, 8, offset, textPaint, h1);
            offset += h1;

            s = "www.app-vendor.example";
            h1 = measureWrappedHeight(s, width, height, textPaint);
            drawWrappedText(s, canvas, 8, offset, textPaint, h1);
        }
    }

    private void drawBox(Canvas canvas, int x, int y, int w, int h)
    {
        Paint paint=new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        canvas.drawRect(new RectF(x, y, x + w, y + h),paint);

    }

    // Splits text into lines no wider than maxWidth, breaking at a newline, the last space or the last hyphen.
    // The line bounds are stored in lineStarts/lineEnds for drawWrappedText. If the text does not fit into
    // maxHeight or the line arrays are full, truncated is set.
    // Returns the height needed to draw the stored lines.
    private int measureWrappedHeight(String text, int maxWidth, int maxHeight, Paint drawPaint)
    {
        Rect bounds = new Rect();
        lineCount = 0;
        truncated=false;
        drawPaint.getTextBounds("i", 0, 1, bounds);
        // estimate of the characters per line, measured with the narrow "i"
        int x = maxWidth / bounds.width();

        int totalHeight = 0;
        int textLength = text.length();
        if (textLength > 0) {
            Paint.FontMetrics fm = drawPaint.getFontMetrics();
            int lineHeight = (int) Math.ceil(-fm.ascent + fm.descent);
            int lineEnd = Math.min(x, textLength);
            int lineStart = 0;

            while (true)
            {
                // skip whitespace at the start of the line
                if (lineStart < textLength)
                {
                    char c = text.charAt(lineStart);
                    if (c == '\n' || c == '\r' || c == '\t' || c == ' ')
                    {
                        lineStart++;
                        continue;
                    }
                }

                // shorten the line until it fits and contains no newline
                int previousEnd = lineEnd + 1;
                while (lineEnd < previousEnd && lineEnd > lineStart)
                {
                    int breakPos = text.indexOf("\n", lineStart);
                    drawPaint.getTextBounds(text, lineStart, lineEnd, bounds);
                    // A line is accepted only if it holds no newline before lineEnd and its
                    // measured width fits maxWidth.
                    if ((breakPos < lineStart || breakPos >= lineEnd) && bounds.width() <= maxWidth)
                        break;
                    int lastIndex = lineEnd - 1;
                    if (breakPos < lineStart || breakPos > lastIndex)
                    {
                        int lastSpace = text.lastIndexOf(" ", lastIndex);
                        int lastHyp = text.lastIndexOf("-", lastIndex - 1);
                        // The later of the last space and the last hyphen wins, but only if it
                        // lies after lineStart. This way a line never shrinks to nothing at a
                        // break.
                        if (lastSpace > lineStart && (lastHyp < lineStart || lastSpace > lastHyp))
                            breakPos = lastSpace;
                        else if (lastHyp > lineStart)
                            breakPos = lastHyp;
                    }
                    if (breakPos >= lineStart && breakPos <= lastIndex)
                    {
                        char c = text.charAt(lastIndex);
                        // Unless the line currently ends in a newline or space, the break moves
                        // one past the break character, so a hyphen stays on this line.
                        if (c != '\n' && c != ' ') breakPos++;
                        previousEnd = lineEnd;
                        lineEnd = breakPos;
                        continue;
                    }
                    // no break point: drop one character
                    previousEnd = lineEnd;
                    lineEnd = lastIndex;
                }
                // If no character fits, or only whitespace is left, measuring ends here with the
                // height collected so far. truncated is not set in this case.
                if (lineStart >= lineEnd) return totalHeight;

                // a trailing newline or space is not drawn
                int trim = 0;
                // The trimmed character is only left out of the drawn range. The next line still
                // starts at lineEnd, and the whitespace skip above consumes it.
                if (lineEnd < textLength)
                {
                    char c = text.charAt(lineEnd - 1);
                    if (c == '\n' || c == ' ') trim = 1;
                }
                // A line that would overflow maxHeight is not stored, and the result is marked
                // truncated.
                if (totalHeight + lineHeight > maxHeight || lineCount >= 256) break;
                lineStarts[lineCount] = lineStart;
                lineEnds[lineCount] = lineEnd - trim;
                lineCount++;
                if (lineCount > 256) break;
                // Leading is added only between lines. The height is n line heights plus (n-1)
                // leadings, which matches the spacing drawWrappedText advances by.
                if (totalHeight > 0) {
                    totalHeight += fm.leading;
                }
                totalHeight += lineHeight;
                if (lineEnd >= textLength) return totalHeight;
                lineStart = lineEnd;
                lineEnd = textLength;
            }
            truncated = true;
            return totalHeight;
        }
        return 0;
    }

    // Measure the width taken up by input with the drawPaint text size.
    private int measureTextWidth(String text, Paint drawPaint)
    {
        Rect bounds = new Rect();

        drawPaint.getTextBounds(text, 0, text.length()-1, bounds);
        return bounds.width();
    }


    // PrintDocumentAdapter callbacks

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback,
                         Bundle metadata)
    {

        // Keep the requested page attributes for the PdfDocument of each write
        pageAttributes = newAttributes;

        // Respond to cancellation request
        if (cancellationSignal.isCanceled() )
        {
            callback.onLayoutCancelled();
            return;
        }

        // Reset the per-layout state so the item table is drawn again and the total starts from zero.
        this.headerPrinted=false;
        this.runningTotal= 0;

        // estimate the number of table rows to decide whether one or two pages are needed.
        int measure;
        ArrayList<CourseDelivery> uniqueCourses =new ArrayList<>();
        ArrayList<CourseDelivery> orderCourses;

        measure=itemLines.size();
        orderCourses=new ArrayList<>();
        for(Order o :bill.getOrders()) orderCourses.addAll(o.getCourseDeliveries());

        // keep one course delivery of each group with the same content.
        boolean match;
        // Courses are compared with hasSameContentAs against every kept course, so this is
        // quadratic in the number of course deliveries.
        for (CourseDelivery c: orderCourses)
        {
            // linear search for a course with the same content already in the list.
            match = false;
            for (CourseDelivery o: uniqueCourses)
                if (o.hasSameContentAs(c)) { match = true; break; }
            if (!match) uniqueCourses.add(c);
        }

        // add the uniqueCourses to the measurement;
        for (CourseDelivery c: uniqueCourses)
            if (PrintHelper.hasCharge(c, includeRemoved))
            measure+=c.getIngredients().size()+c.getRemovedIngredients().size();

        // Up to 15 estimated rows fit on one page; more need two. The count is the summarized item
        // lines plus the ingredients and removed ingredients of each distinct charged course. Paid
        // courses are included in this count.
        this.pageTotal=measure>15?2:1;
        PrintDocumentInfo info = new PrintDocumentInfo
                .Builder("doc.pdf")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(this.pageTotal)
                .build();

        // Content layout reflow is complete
        callback.onLayoutFinished(info, true);
    }

    @Override
    public void onWrite(final PageRange[] pageRanges, final ParcelFileDescriptor destination, final CancellationSignal cancellationSignal, final WriteResultCallback callback)
    {
        // page # is the zero-based page number
        PdfDocument.Page page;
        // Each write starts a new document, the item table and the total from zero.
        pdfDocument = new PrintedPdfDocument(context, pageAttributes);
        this.headerPrinted=false;
        this.runningTotal= 0;

        for (int pageIndex=0; pageIndex < pageTotal; pageIndex++)
        {
            // start page
            page = pdfDocument.startPage(pageIndex);

            // check for cancellation
            if (cancellationSignal.isCanceled())
            {
                // The started page is finished before the document is closed and set to null.
                callback.onWriteCancelled();
                // stop the attempt to write and close the write job, and reset so can run again.
                pdfDocument.finishPage(page);
                pdfDocument.close();
                pdfDocument=null;
                return;
            }

            // draw page
            drawPage(page, pageIndex);

            // rendering is complete, so page can be finalized:
            pdfDocument.finishPage(page);
        }

        // write the document content
        try{
            // The document is closed and set to null in the finally block, whether writing fails
            // or succeeds.
            pdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
        }
        catch(IOException e){
            callback.onWriteFailed(e.toString());
            return;
        }
        finally
        {
            pdfDocument.close();
            pdfDocument=null;
        }
        // Every page up to pageTotal was written, so all pages are reported back.
        callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
    }
}
