/*
 * Encodes a ticket's order and business details as a QR code image, saves it to the gallery and
 * passes the saved image to the ticket activity for sharing. doInBackground builds the pipe-joined
 * payload, has ZXing encode it into a 980×980 module matrix, paints that matrix into a bitmap and
 * stores the resulting Uri in qrImage. onPostExecute then hands that field to activity.shareImage,
 * so the two methods share qrImage as their only mutable state.
 */
package app.tasks;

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

    /**
     * Assigned only after a successful encode and save, so if encoding fails it keeps its earlier
     * value, which is null on a fresh task.
     */
    private Uri qrImage;

    private final TicketActivity activity;
    private final String userId;
    private final String businessName;
    private final String businessPhone;
    private final String customerPhone;
    private final String customerAddress;
    private final String orderText;
    private final String orderCount;
    private final String monthCount;

    public TicketQrTask(TicketActivity activity,
                        String userId,
                        String businessName,
                        String businessPhone,
                        String customerPhone,
                        String customerAddress,
                        String orderText,
                        String orderCount,
                        String monthCount) {

        this.activity = activity;
        this.userId = userId;
        this.businessName = businessName;
        this.businessPhone = businessPhone;
        this.customerPhone = customerPhone;
        this.customerAddress = customerAddress;
        this.orderText = orderText;
        this.orderCount = orderCount;
        this.monthCount = monthCount;
    }

    @Override
    public void onPostExecute() {
        activity.shareImage(qrImage);
    }

    @Override
    public void doInBackground() {
        // Fields are joined with "|" in a fixed order, stamped with the current time. Every field
        // except userId is trimmed, so a null one throws NullPointerException.
        String data = userId + "|" + DateUtils.formatDateTime(new Date()) + "|" + businessName.trim() + "|" + businessPhone.trim() + "|" + customerPhone.trim() + "|" + customerAddress.trim() + "|" + orderText.trim() + "|" + orderCount.trim() + "|" + monthCount.trim();

        // Both colours are looked up through the activity's context, so the QR palette follows the
        // app's colour resources.
        int color1 = ContextCompat.getColor(activity, AppColors.qrForeground);
        int color2 = ContextCompat.getColor(activity, AppColors.qrBackground);
        // The same size is used for the encoder and the bitmap, so matrix.get(x, y) covers every
        // pixel index.
        int size = 980;

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // Row-major pixel buffer of 980 × 980 = 960,400 ints, filled in full before being copied
        // into the bitmap.
        int[] colors = new int[size*size];

        BitMatrix matrix = null;
        MultiFormatWriter writer = new MultiFormatWriter();
        try {
            // Null hints leave ZXing on its defaults; the encoder scales the modules to fill the
            // requested width and height.
            matrix = writer.encode(data, BarcodeFormat.QR_CODE, size, size, null);
        } catch (WriterException ioe) {
            // A failed encode is only logged, leaving matrix null so nothing is drawn or saved.
            ioe.printStackTrace();
        }
        if (matrix != null) {
            // Set modules get the first color, empty ones the second
            for (int y = 0; y < size; y++) {
                // For example, pixel (x=5, y=2) goes to index 2 × 980 + 5 = 1965.
                int rowOffset = y * size;
                for (int x = 0; x < size; x++) {
                    colors[rowOffset + x] = matrix.get(x, y) ? color1 : color2;
                }
            }
            // A stride of size matches the rowOffset layout used when filling colors.
            bitmap.setPixels(colors, 0, size, 0, 0, size, size);
            qrImage = BitmapUtils.saveToGallery(activity, bitmap);
        }
    }
}
