package app.print2;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.zallerex.ordersmanagement.Activities.Takeaway.TicketActivity;

import java.util.Date;

import app.print.BitmapUtils;
import app.print.DateUtils;
import res.AppColors;
import app.async.BackgroundTask;

public class TicketQrTask implements BackgroundTask {

    private Uri qrImage;

    private final TicketActivity activity;
    private final String ticketId;
    private final String customerName;
    private final String tableName;
    private final String waiter;
    private final String course;
    private final String note;
    private final String amount;
    private final String extra;

    public TicketQrTask(TicketActivity activity,
                        String ticketId,
                        String customerName,
                        String tableName,
                        String waiter,
                        String course,
                        String note,
                        String amount,
                        String extra) {

        this.activity = activity;
        this.ticketId = ticketId;
        this.customerName = customerName;
        this.tableName = tableName;
        this.waiter = waiter;
        this.course = course;
        this.note = note;
        this.amount = amount;
        this.extra = extra;
    }

    @Override
    public void onPostExecute() {
        activity.shareImage(qrImage);
    }

    @Override
    public void doInBackground() {
        // Fields are joined with "|" in a fixed order, stamped with the current time. Every field
        // except ticketId is trimmed, so a null one throws NullPointerException.
        String data = ticketId + "|" + DateUtils.formatDateTime(new Date()) + "|" + customerName.trim() + "|" + tableName.trim() + "|" + waiter.trim() + "|" + course.trim() + "|" + note.trim() + "|" + amount.trim() + "|" + extra.trim();

        int color1 = ContextCompat.getColor(activity, AppColors.qrForeground);
        int color2 = ContextCompat.getColor(activity, AppColors.qrBackground);
        // Square side in pixels, so the colour buffer holds 980 * 980 = 960,400 ints.
        int size = 980;

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        int[] colors = new int[size*size];

        BitMatrix matrix = null;
        MultiFormatWriter writer = new MultiFormatWriter();
        try {
            matrix = writer.encode(data, BarcodeFormat.QR_CODE, size, size, null);
        } catch (WriterException ioe) {
            ioe.printStackTrace();
        }
        // If encoding fails, qrImage stays null and onPostExecute still passes that null to
        // shareImage.
        if (matrix != null) {
            // Set modules get the first color, empty ones the second
            for (int y = 0; y < size; y++) {
                // Row-major index: for example, y = 2 and x = 5 gives 2 * 980 + 5 = 1965.
                int rowOffset = y * size;
                for (int x = 0; x < size; x++) {
                    colors[rowOffset + x] = matrix.get(x, y) ? color1 : color2;
                }
            }
            // The stride equals size because the rows are packed with no padding.
            bitmap.setPixels(colors, 0, size, 0, 0, size, size);
            qrImage = BitmapUtils.saveToGallery(activity, bitmap);
        }
    }
}
