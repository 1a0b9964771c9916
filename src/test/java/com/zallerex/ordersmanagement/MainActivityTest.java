/*
 * Covers the start screen. It refuses to run without a network, and with no stored token it offers
 * login and sign-up forms. With a stored token it runs the licence check, and once the check
 * passes it shows a main menu that starts the sync service and each section with the token. The
 * token lives in the app's preferences, which the tests read and write directly, and the login and
 * sign-up tests seed account records on the backend and check what the app stored there. Tests
 * reach the main menu by handing the days-left result to the screen themselves, and set the local
 * hour where a rule depends on it.
 */
package com.zallerex.ordersmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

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

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.print.DateUtils;
import preferences.AppPreferences;
import res.Strings;
import res.ViewIds;

public class MainActivityTest extends BackendTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity start() {
        // Built without extras, so the screen starts as a fresh launch, and setup() runs it to
        // resumed.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String storedToken() {
        // Reads the same preference key that the section screens use as their token extra's key.
        return AppPreferences.getPreferences(app).getString(app.getString(Strings.preference_account_token), "");
    }

    private void storeToken(String token) {
        // commit() writes synchronously, so the token is stored before the next screen starts.
        AppPreferences.getPreferences(app).edit().putString(app.getString(Strings.preference_account_token), token).commit();
    }

    /** Starts behind the licence check: the stored token's check refuses, then the test passes it. */
    private MainActivity mainMenu(int remainingDays) {
        storeToken(TOKEN);
        MainActivity activity = start();
        waitUntil(activity::isFinishing);
        // With nothing seeded on the backend, the check ends the screen after opening the shop
        // link. Clearing the started activities drops that link, so later assertions see only what
        // the menu starts.
        shadowOf(app).clearNextStartedActivities();
        // Handing the result straight to the screen shows the menu as a passing check would, with
        // the given number of days left.
        activity.onRemainingDaysChecked(remainingDays);
        return activity;
    }

    @Test
    public void startWithNetworkShowsTheAccountScreen() {
        MainActivity activity = start();
        // Robolectric reports a network by default, so the screen stays open on the choice between
        // login and sign-up, with the account panel hidden.
        assertFalse(activity.isFinishing());
        assertTrue(shown(activity, ViewIds.btnSelectLogin));
        assertTrue(shown(activity, ViewIds.btnSelectSignIn));
        assertFalse(shown(activity, ViewIds.panelAccount));
    }

    @Test
    public void startWithoutNetworkWarnsAndCloses() {
        // With the default network marked inactive, the screen treats the device as offline before
        // anything else.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        MainActivity activity = start();
        assertEquals(app.getString(Strings.error_no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedTokenRunsTheLicenceCheckWhichRefuses() {
        storeToken(TOKEN);
        MainActivity activity = start();
        waitUntil(activity::isFinishing);
        // The refusal opens the shop page for this token as a VIEW intent and starts no service,
        // whereas the passing path starts SyncService.
        Intent shop = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals(app.getString(Strings.url_shop, TOKEN), shop.getDataString());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void mainMenuStartsEachSectionWithTheToken() {
        // Hour 10 is before the evening cut-off that the next test meets at 21, so the statistics
        // button opens its screen too.
        localHour(10);
        MainActivity activity = mainMenu(30);
        assertTrue(shown(activity, ViewIds.btnOrdinazioni));
        assertEquals(SyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // buttons and sections are parallel arrays: the button at index i must start the screen at
        // index i.
        int[] buttons = {ViewIds.btnBevande, ViewIds.btnCassa, ViewIds.btnCucina, ViewIds.btnImpostazioni, ViewIds.btnMagazzino,
                ViewIds.btnMenu, ViewIds.btnOrdinazioni, ViewIds.btnTicket, ViewIds.btnStatistiche};
        Class<?>[] sections = {BeveragesActivity.class, TillActivity.class, KitchenActivity.class, SettingsActivity.class,
                WarehouseActivity.class, MenuActivity.class, OrdersActivity.class, TicketActivity.class, StatisticsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(activity, buttons[i]);
            // getNextStartedActivity consumes the intent, so each pass sees only its own button's
            // start.
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(sections[i].getName(), intent.getComponent().getClassName());
            assertEquals(TOKEN, intent.getStringExtra(app.getString(Strings.preference_account_token)));
        }
    }

    @Test
    public void mainMenuWarnsBelowSevenDaysAndRefusesStatisticsFromEightPm() {
        localHour(21);
        // 3 days is below seven, so a toast counts them. At 21 local time statistics starts
        // nothing, and the latest toast becomes the end-of-day notice.
        MainActivity activity = mainMenu(3);
        assertEquals(app.getString(Strings.remaining_days_of_usage, 3), ShadowToast.getTextOfLatestToast());
        click(activity, ViewIds.btnStatistiche);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(Strings.end_of_working_day), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountPanelShowsTheExpiryAndOpensItsLinks() {
        MainActivity activity = mainMenu(10);
        click(activity, ViewIds.btnAccount);
        assertTrue(shown(activity, ViewIds.panelAccount));
        // The expected text is built the same way as the screen's: the date ten days from now, in
        // the short format.
        String expiry = app.getString(Strings.licence_expiry,
                DateUtils.formatDateAfterDays(10, app.getString(Strings.date_format_short)));
        assertEquals(expiry, text(activity, ViewIds.txtInfo));

        click(activity, ViewIds.btnAcquista);
        assertEquals(app.getString(Strings.url_shop, TOKEN), shadowOf(app).getNextStartedActivity().getDataString());
        click(activity, ViewIds.btnAssistenza);
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("mailto:"));
        click(activity, ViewIds.btnLink);
        assertEquals(app.getString(Strings.url_site), shadowOf(app).getNextStartedActivity().getDataString());
        // The recover-password button is in the login form, so that form is opened first.
        click(activity, ViewIds.btnSelectLogin);
        click(activity, ViewIds.btnRecuperaPassword);
        assertEquals(app.getString(Strings.url_password), shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void loginChecksItsFieldsAndTheCredentials() throws Exception {
        // A validated account that is not new, with a user name and password the test types later,
        // keyed by the test token so that a successful login stores that token.
        backend.kind("utente").put(TOKEN, new JSONObject().put("Id", TOKEN).put("DataUltimaModifica", "2026-01-02T10:00:00")
                .put("Username", "mario").put("Password", "secret").put("IsValidated", true).put("IsNew", false)
                .put("DataScadenzaLicenza", "2026-02-01T10:00:00").put("Email", "mario@mail.example"));
        MainActivity activity = start();
        click(activity, ViewIds.btnSelectLogin);
        View login = activity.findViewById(ViewIds.btn_new_confirm);

        // With both fields empty, both errors come in one toast, one per line, and the button
        // stays enabled because no request was sent.
        click(activity, ViewIds.btn_new_confirm);
        assertEquals(app.getString(Strings.error_enter_username) + "\n" + app.getString(Strings.error_enter_password),
                ShadowToast.getTextOfLatestToast());
        assertTrue(login.isEnabled());

        type(activity, ViewIds.edt_lab_username, "mario");
        type(activity, ViewIds.edt_lab_password, "wrong");
        click(activity, ViewIds.btn_new_confirm);
        // The button is disabled while the request runs and comes back enabled when it ends. A
        // wrong password gets the no-data error and stores no token.
        assertFalse(login.isEnabled());
        waitUntil(login::isEnabled);
        assertEquals(app.getString(Strings.error_received_no_data), ShadowToast.getTextOfLatestToast());
        assertEquals("", storedToken());
        // the password goes in the request's body, not in its path, which access logs keep
        assertTrue(backend.paths.stream().noneMatch(path -> path.contains("wrong")));

        type(activity, ViewIds.edt_lab_password, "secret");
        click(activity, ViewIds.btn_new_confirm);
        // The correct password stores the account's token, and the screen finishes after opening
        // the shop link for it, as the stored-token refusal does.
        waitUntil(activity::isFinishing);
        assertEquals(TOKEN, storedToken());
        assertEquals(app.getString(Strings.url_shop, TOKEN), shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void signUpChecksItsFieldsThenCreatesTheAccount() throws Exception {
        // The existing record supplies the taken user name for the duplicate check below.
        backend.kind("utente").put(TOKEN, new JSONObject().put("Id", TOKEN).put("Username", "mario").put("Password", "secret"));
        MainActivity activity = start();
        click(activity, ViewIds.btnSelectSignIn);
        View signUp = activity.findViewById(ViewIds.btn_login);

        click(activity, ViewIds.btn_login);
        // An empty password and an empty confirmation match, so no confirmation error appears;
        // only the three missing fields are listed, one per line.
        assertEquals(String.join("\n", app.getString(Strings.error_enter_username), app.getString(Strings.error_enter_password),
                app.getString(Strings.error_enter_email)), ShadowToast.getTextOfLatestToast());

        type(activity, ViewIds.edt_lab_username, "new user");
        type(activity, ViewIds.edt_lab_password, "a b");
        type(activity, ViewIds.edt_lab_confirm, "abc");
        type(activity, ViewIds.edt_lab_email, "not-an-address");
        click(activity, ViewIds.btn_login);
        // Errors keep a fixed order. The three-character password is too short and differs from
        // its confirmation, the user name and the password both contain a space, and an address
        // without @ gets the same message as an empty one.
        assertEquals(String.join("\n", app.getString(Strings.password_minimum_length),
                app.getString(Strings.error_password_not_confirmed), app.getString(Strings.error_username_cannot_include_space),
                app.getString(Strings.error_password_cannot_include_space), app.getString(Strings.error_enter_email)),
                ShadowToast.getTextOfLatestToast());
        // No request is sent while any check fails, so the button stays enabled.
        assertTrue(signUp.isEnabled());

        type(activity, ViewIds.edt_lab_username, "Mario");
        type(activity, ViewIds.edt_lab_password, "secret1");
        type(activity, ViewIds.edt_lab_confirm, "secret1");
        type(activity, ViewIds.edt_lab_email, "mario@mail.example");
        click(activity, ViewIds.btn_login);
        waitUntil(signUp::isEnabled);
        // The name differs from the stored one only in the case of its first letter, and the test
        // expects it to count as taken.
        assertEquals(app.getString(Strings.error_account_already_exists), ShadowToast.getTextOfLatestToast());

        // Only the user name changes; the other fields keep their valid values, so the account is
        // created.
        type(activity, ViewIds.edt_lab_username, "luigi");
        click(activity, ViewIds.btn_login);
        waitUntil(activity::isFinishing);
        // The new record is keyed by the token the app stored, and it carries the typed user name
        // and e-mail and a licence expiry.
        String token = storedToken();
        JSONObject created = backend.kind("utente").get(token);
        assertNotNull(created);
        assertEquals("luigi", created.getString("Username"));
        assertEquals("mario@mail.example", created.getString("Email"));
        assertTrue(created.has("DataScadenzaLicenza"));
    }
}
