/*
 * Runs the app's entry screen: it checks connectivity, then either asks the user to log in or
 * register, or checks the stored account token and opens the main splash menu. The account token
 * is saved in shared preferences, reused by every later step and passed to each feature activity
 * as an intent extra. Login, username checks, account updates and expiry checks run as background
 * tasks that receive this activity. Public handlers such as onLoginResult, onSessionReceived,
 * submitRegistration and onRemainingDaysChecked decide which layout comes next. Buttons are wired
 * by method name, so each public handler taking a View must keep its signature.
 */
package com.zallerex.ordersmanagement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import res.LayoutIds;
import res.Strings;
import res.ViewIds;

import com.zallerex.ordersmanagement.Activities.Beverages.BeveragesActivity;
import com.zallerex.ordersmanagement.Activities.Kitchen.KitchenActivity;
import com.zallerex.ordersmanagement.Activities.Menu.MenuActivity;
import com.zallerex.ordersmanagement.Activities.Orders.OrdersActivity;
import com.zallerex.ordersmanagement.Activities.Settings.SettingsActivity;
import com.zallerex.ordersmanagement.Activities.Statistics.StatisticsActivity;
import com.zallerex.ordersmanagement.Activities.Takeaway.TicketActivity;
import com.zallerex.ordersmanagement.Activities.Till.TillActivity;
import com.zallerex.ordersmanagement.Activities.Warehouse.WarehouseActivity;
import com.zallerex.ordersmanagement.Services.SyncService;

import preferences.AppPreferences;

import app.tasks2.ExpiryCheckTask;
import app.tasks.UpdateUserTask;
import app.tasks.LoginTask;
import app.tasks.CheckUsernameTask;

import app.data.User;

import app.orders.db.OrdersDbOps;

import app.print.DateUtils;
import app.print.KeyboardUtils;
import app.print.UuidUtils;
import app.print.Validator;

import app.async.TaskRunner;

import java.util.Calendar;
import java.util.Date;

public class MainActivity extends Activity {

    /**
     * Set only when an expiry check reports a positive count, so it stays 0 until then and the
     * account panel in btnAccountClick stays hidden.
     */
    private int remainingDays;
    /**
     * Empty string means no account is stored yet; it is also formatted into the shop URL and put
     * into every feature-activity intent.
     */
    private String accountToken;
    /**
     * Marks that the account layout was opened from the menu, so the back button re-runs the
     * account check instead of leaving.
     */
    private boolean accountScreenShown;

    /**
     * Requires an active network whose transport is Wi-Fi, cellular, Ethernet or Bluetooth; any
     * other transport, or no capabilities object, gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        Network activeNetwork = connectivityManager.getActiveNetwork();
        // getActiveNetwork returns null when the device has no default network, so there is
        // nothing to inspect.
        if (activeNetwork == null) {
            return false;
        }

        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
        return networkCapabilities != null &&
                (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH));
    }

    /**
     * Chooses between the account layout and the account check, based only on whether a token is
     * stored.
     */
    private void showStartScreen() {
        SharedPreferences preferences = AppPreferences.getPreferences(this);
        // The preference key is a string resource, and the same key is used to write the token
        // after login or registration.
        accountToken = preferences.getString(getResources().getString(Strings.preference_account_token), ""); //Recupera il token di accesso
        if (accountToken.isEmpty()) {
            setContentView(LayoutIds.account_activity); //Mostra finestra account

            //Nasconde il banner nei mesi estivi
            int month = Calendar.getInstance().get(Calendar.MONTH);
            // Calendar.MONTH is zero-based, so values 5 to 7 are June, July and August; in those
            // months the login banner is hidden.
            if (month > 4 && month < 8) {
                findViewById(ViewIds.imgSummerLogin).setVisibility(View.GONE);
            }
        }
        else {
            // A stored token skips the login UI entirely; the next layout depends on the result of
            // the expiry check.
            verifyAccount();
        }
    }

    /**
     * The focus request is guarded because findViewById returns null when the field is not in the
     * inflated layout.
     */
    private void showLoginScreen() {
        setContentView(LayoutIds.login_activity); //Mostra finestra Login

        final View firstField = findViewById(ViewIds.edt_lab_username); //Imposta il focus sul primo edit del Layout
        if (firstField != null) {
            firstField.requestFocus();
        }

        //Nasconde il banner nei mesi estivi
        int month = Calendar.getInstance().get(Calendar.MONTH);
        if (month > 4 && month < 8) {
            findViewById(ViewIds.imgSummer).setVisibility(View.GONE);
        }
    }

    private void verifyAccount() {
        String noInternet = getString(Strings.error_no_internet);
        // The no-internet message is resolved here and passed in as text, so the background task
        // does not need resources of its own.
        ExpiryCheckTask task = new ExpiryCheckTask(this, accountToken, noInternet);
        TaskRunner taskRunner = new TaskRunner(task);
        taskRunner.execute();
    }

    private void showSignInScreen() {
        setContentView(LayoutIds.signin_activity); //Mostra finestra Sign In

        final View firstField = findViewById(ViewIds.edt_lab_username); //Imposta su primo edit del nuovo layout
        if (firstField != null) {
            firstField.requestFocus();
        }
    }

    /**
     * Gathers every failure into one toast instead of stopping at the first. With both fields
     * empty, the message is the username error, a newline, then the password error.
     */
    private boolean validateLoginFields() {
        String errorMessage = "";
        boolean result = true;

        //Legge i controlli della schermata
        EditText edtUsername = findViewById(ViewIds.edt_lab_username);
        EditText edtPassword = findViewById(ViewIds.edt_lab_password);
        String txtUsername = edtUsername.getText().toString().trim();
        String txtPassword = edtPassword.getText().toString().trim();

        //Esegue la validazione dei campi
        if (!Validator.isNotEmpty(txtUsername)) {
            errorMessage += getString(Strings.error_enter_username) + "\n";
            result = false;
        }
        if (!Validator.isNotEmpty(txtPassword)) {
            errorMessage +=  getString(Strings.error_enter_password) + "\n";
            result = false;
        }
        // Each message ends with a newline, so the last character is cut: "A\nB\n" becomes "A\nB".
        // The guard avoids substring(0, -1) when nothing was added.
        if(!errorMessage.isEmpty()) {
            errorMessage = errorMessage.substring(0, errorMessage.length() - 1);
        }
        if (!result) {
            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
        }
        return result;
    }

    /**
     * Same pattern as validateLoginFields with more rules; all rules run, so one input can produce
     * several lines in the toast.
     */
    private boolean validateSignInFields() {
        String errorMessage = "";
        boolean result = true;

        //Legge i controlli della schermata
        EditText edtUsername = findViewById(ViewIds.edt_lab_username);
        EditText edtPassword = findViewById(ViewIds.edt_lab_password);
        EditText edtConfirm  = findViewById(ViewIds.edt_lab_confirm);
        EditText edtEmail    = findViewById(ViewIds.edt_lab_email);
        String txtUsername = edtUsername.getText().toString().trim();
        String txtPassword = edtPassword.getText().toString().trim();
        String txtConfirm  = edtConfirm.getText().toString().trim();
        String txtEmail    = edtEmail.getText().toString().trim();

        //Esegue la validazione dei campi
        if (!Validator.isNotEmpty(txtUsername)) {
            errorMessage +=  getString(Strings.error_enter_username) + "\n";
            result = false;
        }
        if (!Validator.isNotEmpty(txtPassword)) {
            errorMessage +=  getString(Strings.error_enter_password) + "\n";
            result = false;
        }
        // The length rule applies only to a non-empty password, so an empty one reports just
        // "enter password"; a value such as "abc" (3 characters) fails here.
        if (Validator.isNotEmpty(txtPassword) && txtPassword.length() < 4) {
            errorMessage += getString(Strings.password_minimum_length) + "\n";
            result = false;
        }
        // Values are compared after trimming, so trailing spaces in either field do not cause a
        // mismatch.
        if (!Validator.isSameText(txtPassword, txtConfirm)) {
            errorMessage += getString(Strings.error_password_not_confirmed) + "\n";
            result = false;
        }
        if (Validator.hasSpace(txtUsername)) {
            errorMessage +=  getString(Strings.error_username_cannot_include_space) + "\n";
            result = false;
        }
        if (Validator.hasSpace(txtPassword)) {
            errorMessage +=  getString(Strings.error_password_cannot_include_space) + "\n";
            result = false;
        }
        if (!Validator.isValidEmail(txtEmail)) {
            errorMessage +=  getString(Strings.error_enter_email) + "\n";
            result = false;
        }
        // Strips the trailing newline, as in validateLoginFields.
        if(!errorMessage.isEmpty()) {
            errorMessage = errorMessage.substring(0, errorMessage.length() - 1);
        }
        if (!result) {
            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
        }
        return result;
    }

    /**
     * Handles a login outcome. On success the token is saved before showStartScreen runs, because
     * that method reads it back from preferences and then goes on to the account check.
     */
    public void onLoginResult(boolean loginSuccess, String token) {
        KeyboardUtils.hideKeyboard(this, getCurrentFocus());

        if (loginSuccess) {
            SharedPreferences preferences = AppPreferences.getPreferences(this);
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            preferencesEditor.putString(getResources().getString(Strings.preference_account_token), token);
            preferencesEditor.apply();

            // Local order data is wiped once a new token is stored, so rows from a previous
            // account are not kept.
            OrdersDbOps.clearAllTables(this);

            Toast.makeText(getApplicationContext(), getString(Strings.new_update_installed),
                    Toast.LENGTH_LONG).show();
            showStartScreen();
        }
        else {
            Toast.makeText(getApplicationContext(), getString(Strings.error_login_wrong_credentials),
                    Toast.LENGTH_LONG).show();

            // The login button was disabled in btnLoginClick to block repeat submits, so a failed
            // attempt must enable it again.
            final View btnLogin = findViewById(ViewIds.btn_login);
            if (btnLogin != null) {
                btnLogin.setEnabled(true);
            }
        }
    }

    /**
     * Takes a count of remaining licence days. Zero or less opens the shop page for this token and
     * closes the activity; otherwise it shows the splash menu and starts the sync service.
     */
    public void onRemainingDaysChecked(int remainingDays) {
        if (remainingDays <= 0) {
            Intent intent=new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(Strings.url_shop, accountToken)));
            startActivity(intent);
            finish();
        }
        else {
            // Warns only in the last week: 6 shows the toast, while 7 or more does not.
            if (remainingDays < 7) {
                Toast.makeText(this, getString(Strings.remaining_days_of_usage,
                                                remainingDays), Toast.LENGTH_LONG).show();
            }
            // Kept for btnAccountClick, which converts it back into an expiry date.
            this.remainingDays = remainingDays;
            setContentView(LayoutIds.splash_activity);
            startService(new Intent(this, SyncService.class));
        }
    }

    /**
     * A null session means no data came back, so the confirm button is enabled again for another
     * try.
     */
    public void onSessionReceived(User session) {
        KeyboardUtils.hideKeyboard(this, getCurrentFocus());
        if (session == null) {
            Toast.makeText(getApplicationContext(), getString(Strings.error_received_no_data), Toast.LENGTH_LONG).show();

            final View btnLogin = findViewById(ViewIds.btn_new_confirm);
            if (btnLogin != null) {
                btnLogin.setEnabled(true);
            }
        }
        else {
            SharedPreferences preferences = AppPreferences.getPreferences(this);
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            // The session id becomes the account token, the same value that submitRegistration
            // assigns as the new user's id.
            preferencesEditor.putString(getResources().getString(Strings.preference_account_token), session.getId());
            preferencesEditor.apply();
            showStartScreen();
        }
    }

    /**
     * Receives whether the username/email pair is free. When free, it builds a new user from the
     * sign-in fields and sends it to be saved by a background task.
     */
    public void submitRegistration(boolean available) {
        if (!available) {
            Toast.makeText(getApplicationContext(),
                    getString(Strings.error_account_already_exists),
                    Toast.LENGTH_LONG).show();

            final View btnLogin = findViewById(ViewIds.btn_login);
            if (btnLogin != null) {
                btnLogin.setEnabled(true);
            }
        }
        else {
            EditText edtUsername = findViewById(ViewIds.edt_lab_username);
            EditText edtPassword = findViewById(ViewIds.edt_lab_password);
            EditText edtEmail    = findViewById(ViewIds.edt_lab_email);
            // Each field is checked because findViewById returns null if the current layout lacks
            // it; in that case nothing is sent.
            if ((edtUsername != null) && (edtPassword != null) && (edtEmail != null)) {
                String newUsername = edtUsername.getText().toString().trim();
                String newPassword = edtPassword.getText().toString().trim();
                String newEmail    = edtEmail.getText().toString().trim();

                User user = new User();
                user.setLastModified(new Date());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(user.getLastModified());
                // The trial licence ends 30 days after creation: a user created on 1 March gets an
                // expiry of 31 March.
                calendar.add(Calendar.DAY_OF_MONTH, 30);
                user.setLicenseExpiry(calendar.getTime());
                user.setUsername(newUsername);
                user.setPassword(newPassword);
                user.setEmail(newEmail);
                // A random UUID serves as the user id and is passed twice to the update task, as
                // part of the user and as the record key.
                user.setId(UuidUtils.randomUuid());

                UpdateUserTask task = new UpdateUserTask(this, user, user.getId());
                TaskRunner taskRunner = new TaskRunner(task);
                taskRunner.execute();
            }
        }
    }

    /**
     * Reuses the account layout as an info page; both seasonal images are hidden whatever the
     * month.
     */
    public void btnAccountClick(View V) {
        accountScreenShown = true;

        setContentView(LayoutIds.account_activity); //Mostra finestra account

        findViewById(ViewIds.imgSummerSplash).setVisibility(View.GONE);
        findViewById(ViewIds.imgSummerLogin).setVisibility(View.GONE);

        // The expiry date is rebuilt from today plus the stored day count, so a count of 10 shows
        // the date ten days from now in the short format.
        if (remainingDays > 0) {
            findViewById(ViewIds.panelAccount).setVisibility(View.VISIBLE);
            TextView txtInfo = findViewById(ViewIds.txtInfo);
            String expiryMessage = getString(Strings.licence_expiry,
                    DateUtils.formatDateAfterDays(remainingDays, getString(Strings.date_format_short)));
            txtInfo.setText(expiryMessage);
        }
    }

    public void btnAcquistaClick(View V) {
        Intent intent=new Intent(Intent.ACTION_VIEW);
        // Unlike onRemainingDaysChecked, this does not finish the activity, so the user can come
        // back to the menu.
        intent.setData(Uri.parse(getString(Strings.url_shop, accountToken)));
        startActivity(intent);
    }

    public void btnAssistenzaClick(View V) {
        Intent intent=new Intent(Intent.ACTION_VIEW);
        // Opens the device mail app with a fixed recipient and a localized subject; the subject
        // text is not URL-encoded before parsing.
        intent.setData(Uri.parse("mailto:support@helpdesk.example" + "?subject=" + getString(Strings.request_assistance)));
        startActivity(intent);
    }

    public void btnBevandeClick(View V) {
        Intent intentBeverages = new Intent(this, BeveragesActivity.class);
        // Every feature activity gets the token under the same preference key name, so it can read
        // it with that string resource.
        intentBeverages.putExtra(getString(Strings.preference_account_token), accountToken);
        startActivity(intentBeverages);
    }

    public void btnCassaClick(View V) {
        Intent intentTill = new Intent(this, TillActivity.class);
        intentTill.putExtra(getString(Strings.preference_account_token), accountToken);
        startActivity(intentTill);
    }

    public void btnCucinaClick(View V) {
        Intent intentKitchen = new Intent(this, KitchenActivity.class);
        intentKitchen.putExtra(getString(Strings.preference_account_token), accountToken);
        startActivity(intentKitchen);
    }

    public void btnImpostazioniClick(View V) {
        Intent intentSettings = new Intent(this, SettingsActivity.class);
        intentSettings.putExtra(getString(Strings.preference_account_token), accountToken);
        startActivity(intentSettings);
    }

    public void btnLinkClick(View V) {
        Uri uri = Uri.parse(getString(Strings.url_site));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    public void btnLoginClick(View V) {
        // The button is disabled only after validation passes; failed validation leaves it enabled
        // and shows the toast.
        if (validateLoginFields()) {
            V.setEnabled(false);
            EditText edtUsername = findViewById(ViewIds.edt_lab_username);
            EditText edtPassword = findViewById(ViewIds.edt_lab_password);
            String username = edtUsername.getText().toString().trim();
            String password = edtPassword.getText().toString().trim();
            LoginTask task = new LoginTask(this, username, password);
            TaskRunner taskRunner = new TaskRunner(task);
            taskRunner.execute();
        }
    }

    public void btnMagazzinoClick(View V) {
        Intent intentStorage = new Intent(this, WarehouseActivity.class);
        intentStorage.putExtra(getString(Strings.preference_account_token), accountToken);
        startActivity(intentStorage);
    }

    public void btnMenuClick(View V) {
        Intent intentMenu = new Intent(this, MenuActivity.class);
        intentMenu.putExtra(getString(Strings.preference_account_token), accountToken);
        startActivity(intentMenu);
    }

    public void btnOrdinazioniClick(View V) {
        Intent intentOrders = new Intent(this, OrdersActivity.class);
        intentOrders.putExtra(getString(Strings.preference_account_token), accountToken);
        startActivity(intentOrders);
    }

    public void btnPassaALoginClick(View V) {
        showLoginScreen();
    }

    public void btnRecuperaPasswordClick(View V) {
        Uri uri = Uri.parse(getString(Strings.url_password));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    public void btnRegistratiClick(View V) {
        showSignInScreen();
    }

    public void btnSelectLoginClick(View V) {
        showLoginScreen();
    }

    public void btnSelectSignInClick(View V) {
        showSignInScreen();
    }

    public void btnSignInClick(View V) {
        // Disabled before validating so double taps cannot start two checks; it stays disabled
        // while the username check runs.
        V.setEnabled(false);
        if (validateSignInFields()) {
            //Legge i controlli della schermata
            EditText edtUsername = findViewById(ViewIds.edt_lab_username);
            EditText edtEmail    = findViewById(ViewIds.edt_lab_email);
            String txtUsername = edtUsername.getText().toString().trim();
            String txtEmail    = edtEmail.getText().toString().trim();

            //Verifica che l'account non esista
            CheckUsernameTask task = new CheckUsernameTask(this, txtUsername, txtEmail);
            TaskRunner taskRunner = new TaskRunner(task);
            taskRunner.execute();
        }
        else {
            // Validation failed, so the button is enabled again right away.
            V.setEnabled(true);
        }
    }

    public void btnStatisticheClick(View V) {
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // From 20:00 on the device clock, statistics are refused with a toast; at 19:59 the
        // activity still opens.
        if (currentHour >= 20) {
            Toast.makeText(getApplicationContext(), getString(Strings.end_of_working_day),
                    Toast.LENGTH_LONG).show();
        } else {
            Intent intentStatistics = new Intent(this, StatisticsActivity.class);
            intentStatistics.putExtra(getString(Strings.preference_account_token), accountToken);
            startActivity(intentStatistics);
        }
    }

    public void btnTicketClick(View V) {
        Intent intentTakeaway = new Intent(this, TicketActivity.class);
        intentTakeaway.putExtra(getString(Strings.preference_account_token), accountToken);
        startActivity(intentTakeaway);
    }

    @Override
    public void onBackPressed() {
        // The flag is cleared first so a second back press, after the account check has run,
        // leaves the activity normally.
        if (accountScreenShown) {
            accountScreenShown = false;
            verifyAccount();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Without a usable network nothing else starts; finishAffinity closes this activity and
        // those below it in the same task.
        if (isNetworkAvailable()) {
            showStartScreen();
        }
        else {
            Toast.makeText(this, getString(Strings.error_no_internet_connection), Toast.LENGTH_LONG).show();
            finishAffinity();
        }
    }
}
