/*
 * Drives the takeaway ticket screen through Robolectric, against the backend held by BackendTest.
 * open() seeds three account settings and starts the screen, and every test calls it first because
 * the form is filled from those settings. The tests then press views by Id and read labels back.
 * They also inspect what the screen hands to the content resolver and to started activities: the
 * JPEG written to the gallery, the QR text inside it, and the share intents.
 */
package com.zallerex.ordersmanagement.Activities.Takeaway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zallerex.ordersmanagement.BackendTest;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import res.Strings;
import res.ViewIds;

public class TicketActivityTest extends BackendTest {
    /**
     * The application context, used to resolve the string resources the screen is expected to
     * show.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private TicketActivity activity;

    /** Opens the screen from the main menu once the account has its business and delivery settings. */
    private void open() throws Exception {
        setting("NomeAttivita").put("Valore", "Da Mario");
        setting("TelefonoAttivita").put("Valore", "055 123456");
        // The last two fields of this value seed the order and month counters, which the tests
        // expect to read 20 and 3.
        setting("ServizioConsegne").put("Valore", "true|19:00|22:00|1;2|20|3");
        activity = startSection(TicketActivity.class);
        // The form fills only after the screen has loaded the settings. Waiting for the first
        // field to be non-empty keeps the tests from reading a still-blank form.
        waitUntil(() -> !text(ViewIds.customerNameInput).isEmpty());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id, int times) {
        for (int i = 0; i < times; i++) {
            // performClick answers true only when a click listener ran, so a view without one
            // fails here instead of silently doing nothing.
            assertTrue(activity.findViewById(id).performClick());
        }
    }

    /** The text of the QR code that fills a JPEG picture (a pure barcode: read without a search for it). */
    private static String qrText(byte[] jpeg) throws Exception {
        // The calling test needs GraphicsMode NATIVE, since only then does BitmapFactory decode
        // real pixels. The ARGB pixels become a luminance source and HybridBinarizer turns them
        // black and white. The PURE_BARCODE hint makes the reader take the whole image as the code
        // rather than search it.
        Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
    }

    /**
     * The business name lands in the customer name field and the business phone in the address
     * field, while the customer phone starts empty.
     */
    @Test
    public void openFillsTheBusinessAndDeliverySettings() throws Exception {
        open();
        assertEquals("Da Mario", text(ViewIds.customerNameInput));
        assertEquals("055 123456", text(ViewIds.addressInput));
        assertEquals("", text(ViewIds.customerPhoneInput));
        assertEquals("20", text(ViewIds.orderCountLabel));
        assertEquals("3", text(ViewIds.monthCountLabel));
    }

    /**
     * The labels read after each burst of presses are where the counters stop: 5 and 100 for
     * orders, 1 and 12 for months.
     */
    @Test
    public void countSteppersMoveWithinTheirBounds() throws Exception {
        open();
        click(ViewIds.btnMenoNumeroOrdinazioni, 4);
        assertEquals("5", text(ViewIds.orderCountLabel));
        click(ViewIds.btnPiuNumeroOrdinazioni, 20);
        assertEquals("100", text(ViewIds.orderCountLabel));
        click(ViewIds.btnMenoNumeroMesi, 3);
        assertEquals("1", text(ViewIds.monthCountLabel));
        click(ViewIds.btnPiuNumeroMesi, 12);
        assertEquals("12", text(ViewIds.monthCountLabel));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveListsTheMissingFieldsOrMakesSavesAndSharesTheQrTicket() throws Exception {
        open();
        // The shadow resolver records every insert and lets the test attach an output stream to a
        // URI, which is how the written picture is captured.
        ShadowContentResolver gallery = shadowOf(activity.getContentResolver());
        click(ViewIds.saveButton, 1);
        // Each missing field adds its own error followed by a newline, in the order phone,
        // address, order text, so the toast also ends with a newline.
        assertEquals(app.getString(Strings.errorCustomerPhone) + "\n" + app.getString(Strings.errorCustomerAddress) + "\n"
                + app.getString(Strings.errorOrderText) + "\n",
                ShadowToast.getTextOfLatestToast());
        // A failed check must stop before anything is inserted in the gallery or any share is
        // started.
        assertTrue(gallery.getInsertStatements().isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        ((TextView) activity.findViewById(ViewIds.customerPhoneInput)).setText("333 987654");
        ((TextView) activity.findViewById(ViewIds.customerAddressInput)).setText("Via Roma 1");
        ((TextView) activity.findViewById(ViewIds.orderTextInput)).setText("Two pizzas");
        // Robolectric numbers the inserts into an unserved provider 1, 2, ...
        Uri saved = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // This is registered before the press, so the bytes the screen writes for its first insert
        // land in this buffer.
        gallery.registerOutputStream(saved, jpeg);
        View save = activity.findViewById(ViewIds.saveButton);
        click(ViewIds.saveButton, 1);
        // The button is disabled while the save runs, so its coming back enabled is the signal
        // that the work has finished.
        assertFalse(save.isEnabled());
        waitUntil(save::isEnabled);

        assertEquals("image/jpeg", gallery.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // The QR text is pipe separated: the token, then a timestamp of the form year-month-day
        // hours:minutes:seconds. Seven fields follow: business name, business phone, customer
        // phone, customer address, order text, order count and month count.
        String[] fields = qrText(jpeg.toByteArray()).split("\\|");
        assertEquals(TOKEN, fields[0]);
        assertTrue(fields[1].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("Da Mario|055 123456|333 987654|Via Roma 1|Two pizzas|20|3", String.join("|", Arrays.copyOfRange(fields, 2, 9)));

        // The share is started for a result and carries the saved image URI with a read grant, so
        // the receiving app can open the picture.
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, share.intent.getAction());
        assertEquals("image/jpeg", share.intent.getType());
        assertEquals(saved, share.intent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((share.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The result is handled on the main looper, so the looper must be idled before the
        // confirmation toast exists.
        shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(Strings.ticketShared), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesTheTakeawayAppAndCancelLeaves() throws Exception {
        open();
        // The app link is shared through a chooser that wraps a plain-text ACTION_SEND with a
        // subject and the store link.
        click(ViewIds.btnCondividiAppAsporto, 1);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(Strings.shareAppChooserTitle), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(app.getString(Strings.shareAppSubject), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.takeaway", send.getStringExtra(Intent.EXTRA_TEXT));

        // Cancel ends the screen with RESULT_CANCELED and starts nothing else, which the final
        // null check proves.
        click(ViewIds.btnAnnulla, 1);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
