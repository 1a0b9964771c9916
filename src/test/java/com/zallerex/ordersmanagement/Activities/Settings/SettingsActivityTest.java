/*
 * Robolectric tests for the settings screen, run against the backend that BackendTest provides.
 * Each test seeds remote "impostazione" records and local SharedPreferences, then opens the screen
 * through the activity field. It edits views by id, presses save or cancel, and checks both
 * stores. Settings that the backend holds (business name, cover and service charges, delivery,
 * alert email) are sent back to it. The waiter name and the menu-expansion flag are written only
 * to the local preferences, and only after a successful save.
 */
package com.zallerex.ordersmanagement.Activities.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zallerex.ordersmanagement.BackendTest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import preferences.AppPreferences;
import res.Strings;
import res.ViewIds;

public class SettingsActivityTest extends BackendTest {
    /**
     * The same Application backs the preferences below, so values the tests commit here are the
     * ones the screen reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = AppPreferences.getPreferences(app);
    /**
     * Set by open() or startSection(); every view helper reads it, so one of those must run first.
     */
    private SettingsActivity activity;

    /**
     * Takes a snapshot of every remote setting keyed by its name. Each entry joins the value with
     * its last-modified date, so a save that rewrote a setting with the same value but a new date
     * still shows up as a change.
     */
    private Map<String, String> remoteValues() {
        Map<String, String> values = new HashMap<>();
        for (JSONObject setting : backend.kind("impostazione").values()) {
            values.put(setting.optString("Nome"), setting.optString("Valore") + setting.optString("DataUltimaModifica"));
        }
        return values;
    }

    /** Opens the screen from the main menu and waits for the settings (font size 12 at first). */
    private void open() {
        activity = startSection(SettingsActivity.class);
        // The font size field stays empty until the settings have arrived, so any text there means
        // loading has finished.
        waitUntil(() -> !text(ViewIds.edtDimCaratt).isEmpty());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events, so only what the screen reads back on save
     * matters.
     */
    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private void click(int id, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(id).performClick();
        }
    }

    private boolean checked(int id) {
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void loadsTheSettingsIntoTheFormAndSaveSendsThemBack() throws Exception {
        // The pipe-separated fields map to cover on, service on, cover cost and service
        // percentage. The asserts below show this: both boxes are checked, the cost is shown as
        // "2.5" with the comma turned into a dot, and the percentage reads "10 %".
        setting("CopertoServizio").put("Valore", "true|true|2,5|10");
        setting("NomeAttivita").put("Valore", "Da Mario");
        setting("DimensioniCaratteriStampa").put("Valore", "14");
        setting("AlertEmailMagazzino").put("Valore", "true");
        setting("EmailAlertMagazzino").put("Valore", "store@mail.example");
        // The fields are enabled, booking start, booking end, days, orders and months. The days
        // "1;5;7" tick Monday, Friday and Sunday but not Tuesday.
        setting("ServizioConsegne").put("Valore", "true|18:30|21:00|1;5;7|20|3");
        // These two are local-only values, so they are committed straight to the preferences, not
        // to the backend.
        preferences.edit().putString("cameriere", "Luca").putBoolean("espandiMenu", false).commit();

        open();
        assertEquals("Da Mario", text(ViewIds.edtNomeAttivita));
        assertEquals("14", text(ViewIds.edtDimCaratt));
        assertTrue(checked(ViewIds.chkAbilitaCoperto) && shown(ViewIds.edtCostoCoperto));
        assertEquals("2.5", text(ViewIds.edtCostoCoperto));
        assertTrue(checked(ViewIds.chkAbilitaServizio) && shown(ViewIds.lytPercentualeServizio));
        assertEquals("10 %", text(ViewIds.txvPercentualeServizio));
        assertEquals("Luca", text(ViewIds.edtCameriere));
        assertFalse(checked(ViewIds.chkEspandiMenu));
        assertTrue(checked(ViewIds.chkAlertEmail));
        assertEquals("store@mail.example", text(ViewIds.edtEmailMagazzino));
        assertTrue(checked(ViewIds.chkAttivaServizioConsegne) && shown(ViewIds.lytServizioConsegne));
        assertEquals("18:30", text(ViewIds.txvOraInizioPrenotazioni));
        assertEquals("21:00", text(ViewIds.txvOraFinePrenotazioni));
        assertEquals("20", text(ViewIds.txvNumeroOrdinazioni));
        assertEquals("3", text(ViewIds.txvNumeroMesi));
        assertTrue(checked(ViewIds.chkLunedi) && checked(ViewIds.chkVenerdi) && checked(ViewIds.chkDomenica));
        assertFalse(checked(ViewIds.chkMartedi));

        type(ViewIds.edtNomeAttivita, "Da Luigi");
        type(ViewIds.edtCameriere, "Anna");
        click(ViewIds.chkEspandiMenu, 1);
        // One plus step moves the service percentage from 10 to 11, which the saved
        // CopertoServizio value shows below.
        click(ViewIds.btnPiuPercentualeServizio, 1);
        click(ViewIds.btnSalva, 1);
        // A successful save closes the screen, so waiting for the activity to finish marks the end
        // of the round trip.
        waitUntil(activity::isFinishing);
        assertEquals(app.getString(Strings.msgSalvataggioRiuscito), ShadowToast.getTextOfLatestToast());
        assertEquals("Da Luigi", setting("NomeAttivita").getString("Valore"));
        assertEquals("true|true|2,5|11", setting("CopertoServizio").getString("Valore"));
        // The delivery value was not edited, so it must round-trip exactly as it was seeded.
        assertEquals("true|18:30|21:00|1;5;7|20|3", setting("ServizioConsegne").getString("Valore"));
        assertEquals("store@mail.example", setting("EmailAlertMagazzino").getString("Valore"));
        assertEquals("Anna", preferences.getString("cameriere", ""));
        // The single click flipped espandiMenu from the seeded false to true.
        assertTrue(preferences.getBoolean("espandiMenu", false));
    }

    @Test
    public void emptyCostOrFontSizeOrBadEmailWarnsAndSavesNothingAndCancelLeaves() {
        open();
        // Snapshot taken before any edit, so the cancel at the end can be checked against it,
        // modification dates included.
        Map<String, String> before = remoteValues();
        type(ViewIds.edtCostoCoperto, "");
        type(ViewIds.edtDimCaratt, "");
        type(ViewIds.edtCameriere, "Anna");
        click(ViewIds.btnSalva, 1);
        // Both errors arrive in one toast, joined by a newline, cost first and then font size.
        assertEquals(app.getString(Strings.errCostoCoperto) + "\n" + app.getString(Strings.errDimCaratt),
                ShadowToast.getTextOfLatestToast());
        // Failing validation never disables the save button, which indicates no request was
        // started.
        assertTrue(activity.findViewById(ViewIds.btnSalva).isEnabled());

        type(ViewIds.edtCostoCoperto, "1.5");
        type(ViewIds.edtDimCaratt, "12");
        click(ViewIds.chkAlertEmail, 1);
        // A single bad entry in a semicolon-separated address list is enough to reject the save.
        type(ViewIds.edtEmailMagazzino, "store@mail.example;not-an-address");
        click(ViewIds.btnSalva, 1);
        assertEquals(app.getString(Strings.errEmailNonValida), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Cancel closes the screen without saving: the remote values are unchanged, and the waiter
        // name typed earlier never reaches the preferences.
        click(ViewIds.btnAnnulla, 1);
        assertTrue(activity.isFinishing());
        assertEquals(before, remoteValues());
        assertFalse(preferences.contains("cameriere"));
    }

    @Test
    public void withoutTheBackendTheFormKeepsTheLocalSettingsAndSaveFails() {
        preferences.edit().putString("cameriere", "Luca").commit();
        // The backend is stopped before the screen opens, so only the locally stored values can
        // fill the form.
        backend.stop();
        activity = startSection(SettingsActivity.class);
        waitUntil(() -> text(ViewIds.edtCameriere).equals("Luca"));
        assertEquals("", text(ViewIds.edtNomeAttivita));

        type(ViewIds.edtDimCaratt, "12");
        type(ViewIds.edtCameriere, "Anna");
        click(ViewIds.btnSalva, 1);
        // The save button is enabled again once the failed request has ended, and only then is the
        // toast checked.
        waitUntil(activity.findViewById(ViewIds.btnSalva)::isEnabled);
        assertEquals(app.getString(Strings.msgSalvataggioFallito), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // When the remote save fails, the local preference keeps its old value as well.
        assertEquals("Luca", preferences.getString("cameriere", ""));
    }

    @Test
    public void stepButtonsMoveWithinTheirBounds() {
        open();
        click(ViewIds.chkAbilitaServizio, 1);
        assertTrue(shown(ViewIds.lytPercentualeServizio));
        // The percentage cannot go below 0. Forty-one plus clicks then stop at 40.
        click(ViewIds.btnMenoPercentualeServizio, 1);
        assertEquals("0 %", text(ViewIds.txvPercentualeServizio));
        click(ViewIds.btnPiuPercentualeServizio, 41);
        assertEquals("40 %", text(ViewIds.txvPercentualeServizio));

        click(ViewIds.chkAttivaServizioConsegne, 1);
        assertTrue(shown(ViewIds.lytServizioConsegne));
        // The order count has a floor of 5 and a cap of 100. The month count runs from 1 to 12.
        click(ViewIds.btnMenoNumeroOrdinazioni, 1);
        assertEquals("5", text(ViewIds.txvNumeroOrdinazioni));
        click(ViewIds.btnPiuNumeroOrdinazioni, 20);
        assertEquals("100", text(ViewIds.txvNumeroOrdinazioni));
        click(ViewIds.btnMenoNumeroMesi, 1);
        assertEquals("1", text(ViewIds.txvNumeroMesi));
        click(ViewIds.btnPiuNumeroMesi, 12);
        assertEquals("12", text(ViewIds.txvNumeroMesi));

        // Bookings 19:00-22:00 at first: quarter-hour steps, the end never before the start.
        click(ViewIds.btnMenoFinePrenotazioni, 1);
        assertEquals("21:45", text(ViewIds.txvOraFinePrenotazioni));
        // Twelve more quarter-hour steps down from 21:45 would reach 18:45, but the end stops at
        // the 19:00 start. The start likewise cannot pass the end, so its plus click leaves it at
        // 19:00.
        click(ViewIds.btnMenoFinePrenotazioni, 12);
        assertEquals("19:00", text(ViewIds.txvOraFinePrenotazioni));
        click(ViewIds.btnPiuInizioPrenotazioni, 1);
        assertEquals("19:00", text(ViewIds.txvOraInizioPrenotazioni));
        // Seventy-six steps down from 19:00 reach 00:00, so the 77th is absorbed by the lower
        // bound.
        click(ViewIds.btnMenoInizioPrenotazioni, 77);
        assertEquals("00:00", text(ViewIds.txvOraInizioPrenotazioni));
        click(ViewIds.btnPiuInizioPrenotazioni, 1);
        assertEquals("00:15", text(ViewIds.txvOraInizioPrenotazioni));
        // Nineteen steps up from 19:00 reach 23:45, which is the cap, so the last click does
        // nothing.
        click(ViewIds.btnPiuFinePrenotazioni, 20);
        assertEquals("23:45", text(ViewIds.txvOraFinePrenotazioni));

        click(ViewIds.chkAttivaServizioConsegne, 1);
        assertFalse(shown(ViewIds.lytServizioConsegne));
    }
}
