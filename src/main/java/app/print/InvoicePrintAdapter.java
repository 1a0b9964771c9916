/*
 * Renders an order as a one- or two-page PDF for the Android print framework. The constructor
 * summarizes course and drink deliveries once. onLayout stores the page attributes and sets
 * pageCount from the amount of course content, and onWrite must follow it: it builds a
 * PrintedPdfDocument from those attributes and calls drawPage for each page. drawPage prints a
 * header on every page, the course tables once per write through itemsDrawn, and the drinks table
 * on the only page or on the second one. Every measureText call records wrapped line bounds in
 * shared fields, which the drawWrappedText call right after it consumes for the same string and
 * paint.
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

import app.data.CourseDelivery;
import app.data.Order;
import app.data.Tariff;
import res.Strings;

class InvoicePrintAdapter extends PrintDocumentAdapter
{
	private final Context context;
	private final Order order;
	/**
	 * Set by onLayout and read by onWrite and drawPage; it is 2 only when course content exceeds
	 * 15 lines and there are drinks, so the drinks table moves to its own page.
	 */
	private int pageCount;
	private PrintedPdfDocument pdfDocument;
	private PrintAttributes pageAttributes;
	private final int textSize;
	/**
	 * Cleared by onLayout and onWrite and set by the first drawPage call, so within one write only
	 * page 0 gets the course tables.
	 */
	private boolean itemsDrawn;
	/**
	 * Tariff rows summarizing all course deliveries, built once in the constructor; when it is
	 * empty no course section is drawn.
	 */
	private final ArrayList groupedItems;
	private final ArrayList extraItems;
	private final boolean showTableName;
	private final boolean includeRemoved;
	/**
	 * When positive, a covers line is printed below the content of every page.
	 */
	private final int covers;

	InvoicePrintAdapter(Context context, Order order, int textSize, boolean showTableName, boolean includeRemoved, int covers)
	{
		this.context      = context;
		this.order        = order;
		this.textSize     = textSize;
		this.showTableName = showTableName;
		this.includeRemoved = includeRemoved;
		this.covers       = covers;

		groupedItems = PrintHelper.summarizeCourses(context, order.getCourseDeliveries(), includeRemoved);
		extraItems   = PrintHelper.summarizeDrinks(order.getDrinkDeliveries());
	}

	// Draws the lines recorded by the last measureText call
	private void drawWrappedText(String text, Canvas canvas, int x, int y, Paint paint, int height)
	{
		// A zero height means measureText recorded nothing, either because the text was empty or
		// because no line fitted, so nothing is drawn.
		if(height == 0)
			return;

		Paint.FontMetrics fm = paint.getFontMetrics();
		// Each line advances by the ascent plus the leading and descent, all rounded up; text is
		// drawn at y + lineHeight because drawText takes a baseline, not a top edge.
		int lineSpace = (int) Math.ceil(fm.leading + fm.descent);
		int lineHeight = (int) Math.ceil(-fm.ascent);

		// From here lineCount holds the last line's index, which both the loop bound and the
		// ellipsis test rely on.
		lineCount--;

		// When measureText ran out of room, the last line's final three characters are swapped for
		// "..." if it has more than three; for example, a last line of "Grilled vegeta" draws as
		// "Grilled veg...".
		for(int i = 0; i <= lineCount; i++, y = y + lineHeight + lineSpace)
			canvas.drawText(ellipsized && i == lineCount && (lineEnds[i] - lineStarts[i]) > 3 ? text.substring(lineStarts[i], lineEnds[i] - 3) + "..." : text.substring(lineStarts[i], lineEnds[i]), x, y + lineHeight, paint);
	}

	private void drawPage(PrintedPdfDocument.Page page, int pageIdx)
	{
		// y is the top of the next block, and each block adds its measured height. Blocks stack
		// with no gap except the padding added before each section title.
		int y = 8;
		int padding = 8;
		Canvas canvas = page.getCanvas();
		// The printable area is the canvas minus an 8-unit margin on every side; h also caps how
		// far any single text block may wrap.
		int w = canvas.getWidth() - 2 * padding;
		int h = canvas.getHeight() - 2 * padding;
		int colSplit;
		int baseTextSize = textSize;
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		paint.setTextSize(baseTextSize);
		Paint boldPaint = new Paint();
		boldPaint.setColor(Color.BLACK);
		boldPaint.setAntiAlias(true);
		boldPaint.setTextSize(baseTextSize);
		boldPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

		// Print date
		String txt = new SimpleDateFormat(context.getString(Strings.dateFormat)).format(order.getDate());
		int th = measureText(txt, w, h, paint);

		drawWrappedText(txt, canvas, padding, y, paint, th);
		y += th;

		// Print table or customer details
		if(order.getAccount().getTakeaway() != null)
			txt = context.getString(Strings.customerNameFormat, order.getAccount().getTakeaway().getRecipientName()) + (order.getAccount().getTakeaway().getAddress().isEmpty() ? "" : "\n" + context.getString(Strings.addressLabel) + order.getAccount().getTakeaway().getAddress()) + (order.getAccount().getTakeaway().getPhone().isEmpty() ? "" : "\n" + context.getString(Strings.phoneLabel) + order.getAccount().getTakeaway().getPhone());
		else if(showTableName && !order.getAccount().getTable().getName().isEmpty())
			txt = context.getString(Strings.tableNumberFormat, String.valueOf(order.getAccount().getTable().getTableNumber())) + " - " + order.getAccount().getTable().getName();
		else
			txt = context.getString(Strings.tableNumberFormat, String.valueOf(order.getAccount().getTable().getTableNumber()));

		// For takeaway orders, txt holds the recipient plus, when present, the address and phone
		// on their own lines, and measureText breaks at those newlines. Otherwise it holds the
		// table number, with the name appended only when showTableName is set and the name is not
		// empty.
		th = measureText(txt, w, h, paint);

		drawWrappedText(txt, canvas, padding, y, paint, th);
		y += th;

		// Print waiter
		if(!order.getWaiter().isEmpty())
		{
			txt = context.getString(Strings.waiterLabel) + ": " + order.getWaiter();
			th = measureText(txt, w, h, paint);

			drawWrappedText(txt, canvas, padding, y, paint, th);
			y += th;
		}

		// The quantity column takes 20% of the width, rounded up; a 300-wide canvas gives w = 284
		// and colSplit = ceil(56.8) = 57, leaving 227 for descriptions.
		colSplit = (int) Math.ceil(w * 0.2);

		String colTitle0 = context.getString(Strings.orderColumnTitle);
		String colTitle1 = context.getString(Strings.codeColumnTitle);

		// Print items
		if(!itemsDrawn)
		{
			// noExits ends up true only when there are course rows and every course delivery has
			// exit number 1; in that case one table of groupedItems is printed instead of per-exit
			// tables.
			boolean noExits = false;

			if(groupedItems.size() > 0)
			{
				noExits = true;

				for(CourseDelivery delivery : (ArrayList<CourseDelivery>) order.getCourseDeliveries())
					if(delivery.getExitNumber() != 1)
					{
						noExits = false;

						break;
					}

				y += padding;
				txt = context.getString(Strings.coursesTitle);
				// Title text is inset by 2 on each side, so it is measured 4 narrower and shorter,
				// and the box adds 2 above and below; that is why th - 4 is passed back as the
				// text height.
				th = 2 + measureText(txt, w - 4, h - 4, boldPaint) + 2;

				drawWrappedText(txt, canvas, padding + 2, y + 2, boldPaint, th - 4);
				drawBox(canvas, padding, y, w, th);
				y += th;

				if(noExits)
				{
					int th1 = measureText(colTitle0, colSplit - 4, h - 4, boldPaint);
					drawWrappedText(colTitle0, canvas, padding + 2, y + 2, boldPaint, th1);
					int th2 = measureText(colTitle1, w - colSplit - 4, h - 4, boldPaint);
					drawWrappedText(colTitle1, canvas, padding + colSplit + 2, y + 2, boldPaint, th2);
					// A row takes the taller of its two cells plus the 4-unit inset, so both
					// column boxes share one height.
					int th3 = 2 + Math.max(th1, th2) + 2;

					drawBox(canvas, padding, y, colSplit, th3);
					drawBox(canvas, padding + colSplit, y, w - colSplit, th3);

					y += th3;

					for(Tariff t : (ArrayList<Tariff>) groupedItems)
					{
						int th0 = measureText(String.valueOf(t.getQuantity()), colSplit - 4, h - 4, paint);
						drawWrappedText(String.valueOf(t.getQuantity()), canvas, padding + 2, y + 2, paint, th0);
						th1 = measureText(t.getDescription(), w - colSplit - 4, h - 4, paint);
						drawWrappedText(t.getDescription(), canvas, padding + colSplit + 2, y + 2, paint, th1);
						th2 = 2 + Math.max(th0, th1) + 2;

						drawBox(canvas, padding, y, colSplit, th2);
						drawBox(canvas, padding + colSplit, y, w - colSplit, th2);

						y += th2;
					}
				}
			}

			if(groupedItems.size() > 0 && !noExits)
			{
				// Deliveries go into three lists at index exit number minus 1; an exit number
				// outside 1 to 3 makes get throw IndexOutOfBoundsException.
				ArrayList<ArrayList<CourseDelivery>> courses = new ArrayList<>(3);

				for(int i=0;i<3;i++)
					courses.add(i, new ArrayList<CourseDelivery>());

				for(CourseDelivery item : (ArrayList<CourseDelivery>) order.getCourseDeliveries())
					courses.get(item.getExitNumber() - 1).add(item);

				for(int i=1;i<=3;i++)
				{
					// Only exits that have deliveries get a title and a table; each exit is
					// summarized on its own with the same includeRemoved setting as groupedItems.
					if(courses.get(i - 1).size() > 0)
					{
						txt = context.getString(Strings.exitTitleFormat, i);
						th = 2 + measureText(txt, w - 4, h - 4, boldPaint) + 2;

						drawWrappedText(txt, canvas, padding + 2, y + 2, boldPaint, th - 4);
						drawBox(canvas, padding, y, w, th);
						y += th;

						int th1 = measureText(colTitle0, colSplit - 4, h - 4, boldPaint);
						drawWrappedText(colTitle0, canvas, padding + 2, y + 2, boldPaint, th1);
						int th2 = measureText(colTitle1, w - colSplit - 4, h - 4, boldPaint);
						drawWrappedText(colTitle1, canvas, padding + colSplit + 2, y + 2, boldPaint, th2);
						int th3 = 2 + Math.max(th1, th2) + 2;

						drawBox(canvas, padding, y, colSplit, th3);
						drawBox(canvas, padding + colSplit, y, w - colSplit, th3);

						y += th3;

						for(Tariff t : (ArrayList<Tariff>) PrintHelper.summarizeCourses(context, courses.get(i - 1), includeRemoved))
						{
							int th0 = measureText(String.valueOf(t.getQuantity()), colSplit - 4, h - 4, paint);
							drawWrappedText(String.valueOf(t.getQuantity()), canvas, padding + 2, y + 2, paint, th0);
							th1 = measureText(t.getDescription(), w - colSplit - 4, h - 4, paint);
							drawWrappedText(t.getDescription(), canvas, padding + colSplit + 2, y + 2, paint, th1);
							th2 = 2 + Math.max(th0, th1) + 2;

							drawBox(canvas, padding, y, colSplit, th2);
							drawBox(canvas, padding + colSplit, y, w - colSplit, th2);

							y += th2;
						}
					}
				}
			}

			// This keeps a later page from repeating the course tables. onWrite resets it.
			itemsDrawn = true;
		}

		// With one page, the drinks follow the courses; with two pages, they are drawn only on
		// page index 1, below that page's repeated header.
		if((pageCount == 1 || pageIdx == 1) && extraItems.size() > 0)
		{
			y += padding;
			txt = context.getString(Strings.drinksTitle);
			th = 2 + measureText(txt, w - 4, h - 4, boldPaint) + 2;

			drawWrappedText(txt, canvas, padding + 2, y + 2, boldPaint, th - 4);
			drawBox(canvas, padding, y, w, th);
			y += th;

			int th1 = measureText(colTitle0, colSplit - 4, h - 4, boldPaint);
			drawWrappedText(colTitle0, canvas, padding + 2, y + 2, boldPaint, th1);
			int th2 = measureText(colTitle1, w - colSplit - 4, h - 4, boldPaint);
			drawWrappedText(colTitle1, canvas, padding + colSplit + 2, y + 2, boldPaint, th2);
			int th3 = 2 + Math.max(th1, th2) + 2;

			drawBox(canvas, padding, y, colSplit, th3);
			drawBox(canvas, padding + colSplit, y, w - colSplit, th3);

			y += th3;

			for(Tariff t : (ArrayList<Tariff>) extraItems)
			{
				int th0 = measureText(String.valueOf(t.getQuantity()), colSplit - 4, h - 4, paint);
				drawWrappedText(String.valueOf(t.getQuantity()), canvas, padding + 2, y + 2, paint, th0);
				th1 = measureText(t.getDescription(), w - colSplit - 4, h - 4, paint);
				drawWrappedText(t.getDescription(), canvas, padding + colSplit + 2, y + 2, paint, th1);
				th2 = 2 + Math.max(th0, th1) + 2;

				drawBox(canvas, padding, y, colSplit, th2);
				drawBox(canvas, padding + colSplit, y, w - colSplit, th2);

				y += th2;
			}
		}

		// Print covers
		if(covers > 0)
		{
			// The covers line is measured and drawn on every page, under whatever block was drawn
			// last.
			txt = context.getString(Strings.copiesFormat, covers);
			th = measureText(txt, w, h, paint);

			// A half-padding gap separates the covers line from the last row.
			drawWrappedText(txt, canvas, padding, y + padding / 2, paint, th);
		}
	}

	/**
	 * Adjacent cells share edges because each box starts at the coordinate where the previous one
	 * ends.
	 */
	private void drawBox(Canvas canvas, int x, int y, int w, int h)
	{
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setAntiAlias(true);

		canvas.drawRect(new RectF(x, y, x + w, y + h), paint);
	}

	/**
	 * Line start and end offsets written by measureText and read by drawWrappedText; when all 256
	 * slots are used, the remaining text is handled as if it ran past the height limit.
	 */
	private final int[] lineStarts = new int[256];
	private final int[] lineEnds = new int[256];
	private int lineCount = 0;
	/**
	 * Set when measureText left text unrecorded; it tells drawWrappedText to end the last line
	 * with "...".
	 */
	private boolean ellipsized = false;

	// Wraps the text into lines fitting w x h, records them for drawWrappedText and returns the used height
	private int measureText(String txt, int w, int h, Paint paint)
	{
		int lastSpace = 0;
		int height = 0;
		int startIdx = 1;
		int breakIndex;
		Rect r = new Rect();

		lineCount = 0;
		ellipsized = false;

		// The width of "i" gives a first guess at how many characters fit in w. The guess only
		// bounds the first candidate line, and the inner loop shrinks that line until its measured
		// width fits.
		paint.getTextBounds("i", 0, 1, r);

		int cWidth = w / r.width();
		int len = txt.length();

		// Empty text returns 0 after lineCount has already been reset, so the following
		// drawWrappedText call draws nothing.
		if(len <= 0)
			return 0;

		Paint.FontMetrics fm = paint.getFontMetrics();
		// This height is ascent plus descent only; leading is added between lines, so a single
		// line measures exactly lineHeight.
		int lineHeight = (int)Math.ceil(-fm.ascent + fm.descent);
		int start = 0;
		int max = Math.min(cWidth, len);
		int end = max + startIdx;

		while(start < len)
		{
			if(max <= start)
				break;

			// Whitespace at the start of a line is skipped, so neither wrapped lines nor lines
			// after a newline begin with a blank.
			if(txt.charAt(start) == '\n' || txt.charAt(start) == '\r' || txt.charAt(start) == '\t' || txt.charAt(start) == ' ')
			{
				start++;

				continue;
			}

			// Shrinks max, the exclusive end of the candidate line, until the line contains no
			// newline and fits w. Each pass drops one character, then moves max just past the last
			// space or hyphen after start, or to a newline inside the line. For example, "Mixed
			// salad" is too wide at 11 characters, drops to 10, the space at index 5 moves max to
			// 6, and the loop stops if "Mixed " fits.
			while(max < end && max > start)
			{
				breakIndex = txt.indexOf("\n", start);
				paint.getTextBounds(txt, start, max, r);

				if((breakIndex < start || breakIndex >= max) && r.width() <= w)
					break;

				end = max;
				max--;

				if(breakIndex < start || breakIndex > max)
				{
					lastSpace = txt.lastIndexOf(" ", max);

					int lastHyphen = txt.lastIndexOf("-", max - 1);

					if(lastSpace > start && (lastHyphen < start || lastSpace > lastHyphen))
						breakIndex = lastSpace;
					else if(lastHyphen > start)
						breakIndex = lastHyphen;
				}

				if(breakIndex >= start && breakIndex <= max)
				{
					if(txt.charAt(max) != '\n' && txt.charAt(max) != ' ')
						breakIndex++;

					max = breakIndex;
				}
			}

			// If not even one character fits, measuring stops and the lines recorded so far are
			// kept.
			if(max <= start)
				break;

			int trailing = 0;

			// A trailing space or newline is left out of the stored line; in the example, the
			// first line is stored as 0 to 5, "Mixed", and the next line starts at 6.
			if(max < len && (txt.charAt(max - 1) == '\n' || txt.charAt(max - 1) == ' '))
				trailing = 1;

			// A line is stored only while the total stays within h and the arrays have room;
			// otherwise the text is marked ellipsized and the rest is dropped.
			if(height + lineHeight <= h && lineCount < 256)
			{
				lineStarts[lineCount] = start;
				lineEnds[lineCount] = max - trailing;

				lineCount++;

				// Leading is added before every line except the first, truncated to int with the
				// running total, so "Mixed" and "salad" give lineHeight + leading + lineHeight.
				if(height > 0)
					height = (int)(height + fm.leading);

				height += lineHeight;

				if(max >= len)
					break;

				start = max;
				// After the first line, the candidate runs to the end of the text instead of using
				// the width guess, and the inner loop shrinks it back.
				max = len;
			}
			else
			{
				ellipsized = true;

				break;
			}

			// end stays one past max so that the inner loop runs at least once for the next line.
			end = max + startIdx;
		}

		return height;
	}

	@Override
	public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extra)
	{
		// The attributes are stored even when the layout is cancelled, and onWrite builds its
		// document from the last ones stored.
		pageAttributes = newAttributes;

		if(cancellationSignal.isCanceled())
			callback.onLayoutCancelled();
		else
		{
			itemsDrawn = false;

			int contentLinesCount = groupedItems.size();
			// Equal deliveries are counted once, found by a linear search with equals.
			ArrayList<CourseDelivery> checkedDeliveries = new ArrayList<>();

			for(CourseDelivery d : (ArrayList<CourseDelivery>) order.getCourseDeliveries())
			{
				boolean found = false;

				for(CourseDelivery cd : checkedDeliveries)
					if(cd.equals(d))
					{
						found = true;
						break;
					}

				if(!found)
					checkedDeliveries.add(d);
			}

			for(CourseDelivery d : checkedDeliveries)
				contentLinesCount += d.getIngredients().size() + d.getRemovedIngredients().size();

			// Content lines are the course rows plus the ingredients and removed ingredients of
			// each distinct delivery. For example, 10 rows and deliveries with 3 and 4 ingredients
			// give 17, which is over 15, so there are two pages with drinks and one without.
			pageCount = contentLinesCount > 15 ? (extraItems.size() > 0 ? 2 : 1) : 1;

			PrintDocumentInfo info = new PrintDocumentInfo.Builder("doc.pdf")
					.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
					.setPageCount(pageCount)
					.build();

			// Passing true reports that the content changed.
			callback.onLayoutFinished(info, true);
		}
	}

	@Override
	public void onWrite(PageRange[] pages, ParcelFileDescriptor file, CancellationSignal cancellationSignal, WriteResultCallback callback)
	{
		// Every page is rendered whatever ranges were requested, and all pages are reported back
		// as written. Each write starts a new document from the last layout's attributes.
		pdfDocument = new PrintedPdfDocument(context, pageAttributes);
		itemsDrawn = false;

		for(int pageNumber = 0; pageNumber < pageCount; pageNumber++)
		{
			PdfDocument.Page page = null;
			page = pdfDocument.startPage(pageNumber);

			// When cancelled, the started page is finished and the document is closed and cleared.
			if(cancellationSignal.isCanceled())
			{
				callback.onWriteCancelled();
				pdfDocument.finishPage(page);
				pdfDocument.close();
				pdfDocument = null;

				return;
			}

			// drawPage uses the page index to decide where the drinks table goes.
			drawPage(page, pageNumber);

			pdfDocument.finishPage(page);
		}

		try
		{
			pdfDocument.writeTo(new FileOutputStream(file.getFileDescriptor()));
		}
		catch(IOException e)
		{
			// On failure, the exception text is reported and the method returns after the finally
			// block, so onWriteFinished is reached only when writeTo completes.
			callback.onWriteFailed(e.toString());

			return;
		}
		finally
		{
			// The document is closed and cleared after both success and failure.
			pdfDocument.close();
			pdfDocument = null;
		}

		callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
	}
}
