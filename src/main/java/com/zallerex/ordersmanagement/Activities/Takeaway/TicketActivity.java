/*
 * Collects a takeaway ticket from a form, validates it and starts a background task that builds
 * the ticket, then shares a resulting image with another app. onCreate reads the user id from the
 * launching intent, starts a settings loader and registers the share launcher. The public
 * fillFields can prefill the form and counters. A save tap runs validateFields, checks storage
 * permission on older Android versions, then calls shareTicket. shareTicket disables the save
 * button until shareImage is called, and shareImage sends the image through the launcher whose
 * result reaches onShareResult.
 */
package com.zallerex.ordersmanagement.Activities.Takeaway;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.async.TaskRunner;

import app.data.OrderTicket;

import res.LayoutIds;
import res.Strings;
import res.ViewIds;

import app.settings.TakeawaySettingsLoader;

import app.tasks.TicketQrTask;

import app.print.FormViews;
import app.print.KeyboardUtils;
import app.print.Validator;

public class TicketActivity extends AppCompatActivity {
    /**
     * Ties the request made in btnSalvaClick to its answer in onRequestPermissionsResult, so both
     * must use this value.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;

    /**
     * Read from the launching intent, kept across recreation through the saved-state bundle, and
     * passed to both background tasks.
     */
    private String userId;
    /**
     * shareImage launches this, so it must be registered before any share can happen.
     */
    ActivityResultLauncher<Intent> shareLauncher;

    private void initLauncher() {

        // Carica i valori da impostare nel biglietto
        TakeawaySettingsLoader loader = new TakeawaySettingsLoader(TicketActivity.this, userId);
        new TaskRunner(loader).execute();

        // registerForActivityResult may only be called before the activity is started, which is
        // why this runs from onCreate; the null check stops a second call from registering another
        // launcher.
        if (shareLauncher == null) {
            shareLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    this::onShareResult
            );
        }
    }
    /**
     * Checks all four required inputs and reports every missing one at once, one message per line
     * in a single long toast. For example, with name and phone empty, two lines are shown and
     * false is returned.
     */
    private boolean validateFields() {
        String businessName = ((EditText)findViewById(ViewIds.customerNameInput)).getText().toString();
        String customerPhone = ((EditText)findViewById(ViewIds.customerPhoneInput)).getText().toString();
        String customerAddress = ((EditText)findViewById(ViewIds.customerAddressInput)).getText().toString();
        String orderText = ((EditText)findViewById(ViewIds.orderTextInput)).getText().toString();
        String errors = "";
        boolean isValid = true;
        if (!Validator.isNotEmpty(businessName)) {
            errors += getString(Strings.errorCustomerName) + "\n";
            isValid = false;
        }
        if (!Validator.isNotEmpty(customerPhone)) {
            errors += getString(Strings.errorCustomerPhone) + "\n";
            isValid = false;
        }
        if (!Validator.isNotEmpty(customerAddress)) {
            errors += getString(Strings.errorCustomerAddress) + "\n";
            isValid = false;
        }
        if (!Validator.isNotEmpty(orderText)) {
            errors += getString(Strings.errorOrderText) + "\n";
            isValid = false;
        }
        if (!isValid) {
            Toast.makeText(this.getApplicationContext(), errors, Toast.LENGTH_LONG).show();
        }
        return isValid;
    }

    /**
     * Disabling the save button keeps repeated taps from starting a second task while this one
     * runs. The label texts are passed as displayed, without parsing.
     */
    private void shareTicket() {
        // Disabilita il tasto Salva
        findViewById(ViewIds.saveButton).setEnabled(false);

        TicketQrTask task = new TicketQrTask(this,
                userId,
                ((EditText)findViewById(ViewIds.customerNameInput)).getText().toString(),
                ((EditText)findViewById(ViewIds.addressInput)).getText().toString(),
                ((EditText)findViewById(ViewIds.customerPhoneInput)).getText().toString(),
                ((EditText)findViewById(ViewIds.customerAddressInput)).getText().toString(),
                ((EditText)findViewById(ViewIds.orderTextInput)).getText().toString(),
                ((TextView)findViewById(ViewIds.orderCountLabel)).getText().toString(),
                ((TextView)findViewById(ViewIds.monthCountLabel)).getText().toString());
        new TaskRunner(task).execute();

    }
    /**
     * Viene richiamato dopo aver eseguito un Intent.ACTION_SEND.
     */
    private void onShareResult(ActivityResult result) {
        // Only RESULT_OK confirms the share with a toast; any other result code is ignored.
        if (result.getResultCode() == RESULT_OK) {
            Toast.makeText(this.getApplicationContext(), getString(Strings.ticketShared), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Condividi immagine con un'altra app.
     */
    public void shareImage(Uri uri) {
        // Riabilita il tasto Salva disabilitato in shareTicket
        findViewById(ViewIds.saveButton).setEnabled(true);

        // ACTION_SEND with EXTRA_STREAM hands the image to the app the user picks, matched on the
        // JPEG type.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this flag the receiving app could not open a content URI owned by this app.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("image/jpeg");

        // Using the registered launcher rather than startActivity is what routes the outcome to
        // onShareResult.
        shareLauncher.launch(shareIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityTicket);
        Intent intent = getIntent();
        // The extra's key is itself a string resource; a missing extra leaves userId null.
        userId = intent.getStringExtra(getString(Strings.userIdExtra));
        initLauncher();

    }
    /**
     * Steps the order count up by 5, stopping at 100: 95 becomes 100, and 100 stays. The label
     * text must be a plain integer, since it is parsed directly.
     */
    public void btnPiuNumeroOrdinazioniClick(View v) {

        // Recupera le ordinazioni dalla sua etichetta
        TextView orderCountTxt = findViewById(ViewIds.orderCountLabel);
        int orderCount = Integer.parseInt(orderCountTxt.getText().toString());
        if (orderCount < 100) {
            orderCount += 5;
            orderCountTxt.setText(String.valueOf(orderCount));
        }

    }
    /**
     * Steps down by 5 but not below 5: 10 becomes 5, and 5 stays.
     */
    public void btnMenoNumeroOrdinazioniClick(View v) {

        // Recupera le ordinazioni dalla sua etichetta
        TextView orderCountTxt = findViewById(ViewIds.orderCountLabel);
        int orderCount = Integer.parseInt(orderCountTxt.getText().toString());
        if (orderCount > 5) {
            orderCount -= 5;
            orderCountTxt.setText(String.valueOf(orderCount));
        }

    }
    /**
     * Adds one month up to 12; at 12 the tap has no effect.
     */
    public void btnPiuNumeroMesiClick(View v) {

        // Recupera i mesi dalla sua etichetta
        TextView monthCountTxt = findViewById(ViewIds.monthCountLabel);
        int monthCount = Integer.parseInt(monthCountTxt.getText().toString());
        if (monthCount < 12) {
            monthCount += 1;
            monthCountTxt.setText(String.valueOf(monthCount));
        }

    }
    /**
     * Removes one month but keeps at least 1, so together with the plus button the range is 1 to
     * 12.
     */
    public void btnMenoNumeroMesiClick(View v) {

        // Recupera i mesi dalla sua etichetta
        TextView monthCountTxt = findViewById(ViewIds.monthCountLabel);
        int monthCount = Integer.parseInt(monthCountTxt.getText().toString());
        if (monthCount > 1) {
            monthCount -= 1;
            monthCountTxt.setText(String.valueOf(monthCount));
        }

    }
    /**
     * A failed validation stops here because validateFields has already shown the errors.
     * Permission is requested only below Android 13 (TIRAMISU); from then on shareTicket runs
     * directly. After a request, sharing continues in onRequestPermissionsResult.
     */
    public void btnSalvaClick(View v) {
        if (validateFields()) {
            // Ottiene i permessi
            if ((ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)) {
                // Non ha il permesso, chiedendolo
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            } else {
                // Ha i permessi (ottenuti o già assegnati in precedenza) procede
                shareTicket();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            // Shares only if the single requested permission was granted; an empty result from an
            // interrupted request, or a denial, leaves the form unchanged with no message.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareTicket();
            }
            return;
        }
    }
    /**
     * Hides the keyboard for the currently focused view, then closes with RESULT_CANCELED.
     */
    public void btnAnnullaClick(View v) {
        KeyboardUtils.hideKeyboard(this, getCurrentFocus());
        setResult(RESULT_CANCELED);
        finish();
    }
    /**
     * Shares a plain-text store link built from a fixed application id; createChooser makes the
     * system show the app picker each time.
     */
    public void btnCondividiAppAsportoClick(View v) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(Strings.shareAppSubject));
        final String APPLICATION_ID_TAKEAWAY = "com.example.takeaway";
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + APPLICATION_ID_TAKEAWAY);
        Intent shareIntent = Intent.createChooser(sendIntent, getString(Strings.shareAppChooserTitle));
        startActivity(shareIntent);
    }
    /**
     * Any null argument leaves its fields as they are. businessName fills customerNameInput and
     * businessPhone fills addressInput. An OrderTicket's copies and sequence replace the order and
     * month counters.
     */
    public void fillFields(String businessName, String businessPhone, OrderTicket deliveryService) {
        if (businessName != null) {
            FormViews.setEditText(findViewById(ViewIds.customerNameInput), businessName);
        }
        if (businessPhone != null) {
            FormViews.setEditText(findViewById(ViewIds.addressInput), businessPhone);
        }
        if (deliveryService != null) {
            FormViews.setLabelInt(findViewById(ViewIds.orderCountLabel), deliveryService.getCopies());
            FormViews.setLabelInt(findViewById(ViewIds.monthCountLabel), deliveryService.getSequence());
        }
    }
    // Override to avoid losing fields when screen rotates
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);

        // Restore state members from saved instance
        if (savedInstanceState.containsKey("IdUtente")) {
            // This runs after onCreate, so the saved id replaces the one from the intent; the key
            // must match the one written in onSaveInstanceState.
            userId = savedInstanceState.getString("IdUtente");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("IdUtente", userId);
    }


}
