/*
 * On the worker side it builds a text from a fixed prefix and idUtente and encodes it as a
 * 980-pixel square QR matrix. It paints each module in one of two app colors and saves the bitmap
 * through BitmapUtils.saveAsPng. On the main side it re-enables the button.
 */
package qrcode;

import android.graphics.Bitmap;

import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.zallerex.ordersmanagement.Activities.Menu.MenuActivity;

import app.async.BackgroundTask;
import app.print.BitmapUtils;
import res.AppColors;

/**
 * Makes the QR code of the account's menu page (the address MenuActivity's PDF menu button opens)
 * and saves it as a PNG in the app's pictures folder, then enables the button again.
 */
public class QrCodeTask implements BackgroundTask {

    private final MenuActivity activity;
    private final String idUtente;

    public QrCodeTask(MenuActivity activity, String idUtente) {
        this.activity = activity;
        this.idUtente = idUtente;
    }

    @Override
    public void doInBackground() {
        String data = "https://www.pdf-menu.example/menu/" + idUtente;

        int foregroundColor = ContextCompat.getColor(activity, AppColors.qrForeground);
        int backgroundColor = ContextCompat.getColor(activity, AppColors.qrBackground);
        int size = 980;

        BitMatrix matrix = null;
        try {
            matrix = new MultiFormatWriter().encode(data, BarcodeFormat.QR_CODE, size, size, null);
        } catch (WriterException e) {
            // On a failed encode the matrix stays null and nothing is saved, but onPostExecute
            // still runs and re-enables the button.
            e.printStackTrace();
        }
        if (matrix != null) {
            // Set modules get the foreground color, empty ones the background color
            int[] colors = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // The array is row-major: the pixel at x 3, y 2 goes to index 2 * 980 + 3 =
                    // 1963.
                    colors[y * size + x] = matrix.get(x, y) ? foregroundColor : backgroundColor;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            // A stride equal to the width reads the array one full row at a time.
            bitmap.setPixels(colors, 0, size, 0, 0, size, size);
            BitmapUtils.saveAsPng(activity, bitmap, "QrCodeMenu");
        }
    }

    @Override
    public void onPostExecute() {
        activity.enableGenerateQrCodeButton();
    }
}
