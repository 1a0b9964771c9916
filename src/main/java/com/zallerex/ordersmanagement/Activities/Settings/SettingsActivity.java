/*
 * Shows and edits one user's settings form: cover and service charge, print font size, business
 * details, alert email, sound and display options, and a delivery schedule. onCreate takes the
 * user id from the intent and starts a SettingsLoader, and populateForm writes whichever values
 * are non-null into the views. Plus and minus handlers step the labels that have no text input,
 * each within fixed bounds, while checkbox handlers show or hide the sections they govern.
 * btnSalvaClick validates the form, gathers the views into ChargeSettings, an OrderTicket and
 * plain values, and passes them to a SettingsSaver; onSaveResult re-enables the save button and
 * closes the screen on success. onSaveInstanceState and onRestoreInstanceState carry the form
 * through recreation under matching keys.
 */
package com.zallerex.ordersmanagement.Activities.Settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.data.ChargeSettings;
import app.data.OrderTicket;
import app.print.FormViews;
import app.print.KeyboardUtils;
import app.print.Validator;
import app.settings.SettingsLoader;
import app.settings.SettingsSaver;

import res.LayoutIds;
import res.Strings;
import res.ViewIds;

import app.async.TaskRunner;

public class SettingsActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * User whose settings are edited. It comes from the launching intent in onCreate, is kept
     * across recreation under the key "IdUtente", and is passed to both the loader and the saver.
     * It is null if the intent lacks the extra.
     */
    private String userId;

    /**
     * Hands a SettingsLoader built for this activity and userId to a TaskRunner. populateForm
     * takes the same set of values, in the same order, that btnSalvaClick passes to SettingsSaver.
     */
    private void loadSettings() {
        SettingsLoader loader = new SettingsLoader(this, userId);
        new TaskRunner(loader).execute();
    }

    // Checks the form fields; all errors found are shown together in one toast
    private boolean validateInput() {
        boolean valid = true;
        String errorMessage = "";

        // The cover cost is required even when its checkbox is unchecked and the field hidden,
        // because btnSalvaClick parses it in every case.
        if(!Validator.isNotEmpty(((EditText) findViewById(ViewIds.edtCostoCoperto)).getText().toString())) {
            valid = false;
            errorMessage += getString(Strings.errCostoCoperto) + '\n';
        }

        if(!Validator.isNotEmpty(((EditText) findViewById(ViewIds.edtDimCaratt)).getText().toString())) {
            valid = false;
            errorMessage += getString(Strings.errDimCaratt) + '\n';
        }

        final CheckBox chkAlertEmail = (CheckBox) findViewById(ViewIds.chkAlertEmail);

        // Addresses are checked only while the alert checkbox is on; otherwise btnSalvaClick saves
        // an empty address, so stale text in the field is not validated.
        if(chkAlertEmail.isChecked())
        {
            final EditText edtEmailMagazzino = (EditText) findViewById(ViewIds.edtEmailMagazzino);
            final String emailMagazzino = edtEmailMagazzino.getText().toString();
            // Several addresses are joined by ';'. String.split drops trailing empty strings, so
            // ";" yields an empty array while an empty field yields one empty entry. That is why
            // both the length test and the isEmpty test are needed.
            final String[] addresses = emailMagazzino.split(";");
            if (addresses.length == 0 || emailMagazzino.isEmpty()) {
                valid = false;
                errorMessage += getString(Strings.errEmailMancante) + '\n';
            } else {
                for (int i = 0; i < addresses.length; i++) {
                    // Stops at the first invalid entry, so the invalid-address message appears at
                    // most once however many entries fail.
                    if (!Validator.isValidEmail(addresses[i])) {
                        valid = false;
                        errorMessage += getString(Strings.errEmailNonValida) + '\n';
                        break;
                    }
                }
            }
        }

        // Every message was appended with '\n'. Cutting the last character removes only the final
        // newline, so two errors give "A\nB" with no blank line at the bottom of the toast.
        if(!errorMessage.isEmpty()) {
            errorMessage = errorMessage.substring(0, errorMessage.length() - 1);
        }

        if(!valid) {
            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
        }

        return valid;
    }

    /**
     * Writes settings into the form. Each null argument leaves its views untouched, so any subset
     * can be supplied. Sections are only ever made visible here, never hidden, so an unchecked
     * option keeps whatever visibility the layout gave it.
     */
    public void populateForm(final ChargeSettings coverCharge,
                             final Integer printFontSize,
                             final String businessName,
                             final String businessAddress,
                             final String businessPhone,
                             final String waiter,
                             final Boolean alertEmail,
                             final String warehouseEmail,
                             final Boolean foodSound,
                             final Boolean drinkSound,
                             final Boolean expandMenu,
                             final Boolean displayTableNames,
                             final Boolean scaleCost,
                             final OrderTicket deliveryService) {
        // coverCharge drives two toggles: isEnabled sets chkAbilitaCoperto and reveals the cost
        // label and field, and isPrinted sets chkAbilitaServizio and reveals the percentage
        // section.
        if (coverCharge != null) {
            CheckBox chkAbilitaCoperto = (CheckBox) findViewById(ViewIds.chkAbilitaCoperto);
            FormViews.setCheckState(chkAbilitaCoperto, coverCharge.isEnabled());
            if (coverCharge.isEnabled()) {
                findViewById(ViewIds.lblCostoCoperto).setVisibility(View.VISIBLE);
                findViewById(ViewIds.edtCostoCoperto).setVisibility(View.VISIBLE);
            }

            CheckBox chkAbilitaServizio = (CheckBox) findViewById(ViewIds.chkAbilitaServizio);
            FormViews.setCheckState(chkAbilitaServizio, coverCharge.isPrinted());
            if (coverCharge.isPrinted()) {
                findViewById(ViewIds.lytPercentualeServizio).setVisibility(View.VISIBLE);
            }

            EditText edtCostoCoperto = (EditText) findViewById(ViewIds.edtCostoCoperto);
            // The rate is written with String.valueOf and read back by btnSalvaClick with
            // Double.parseDouble.
            FormViews.setEditText(edtCostoCoperto, String.valueOf(coverCharge.getRate()));

            TextView txvPercentualeServizio = (TextView) findViewById(ViewIds.txvPercentualeServizio);
            // The label keeps the form "N %", so quantity 10 shows as "10 %". The plus and minus
            // handlers and btnSalvaClick strip exactly " %" before parsing, so the suffix must
            // stay a space followed by a percent sign.
            FormViews.setLabelText(txvPercentualeServizio, (coverCharge.getQuantity()) + " %");
        }

        if (printFontSize != null) {
            EditText edtDimCaratt = (EditText) findViewById(ViewIds.edtDimCaratt);
            FormViews.setEditText(edtDimCaratt, String.valueOf(printFontSize));
        }

        if (businessName != null) {
            EditText nomeAttivita = (EditText) findViewById(ViewIds.edtNomeAttivita);
            FormViews.setEditText(nomeAttivita, businessName);
        }

        if (businessAddress != null) {
            EditText indirizzoAttivita = (EditText) findViewById(ViewIds.edtIndirizzoAttivita);
            FormViews.setEditText(indirizzoAttivita, businessAddress);
        }

        if (businessPhone != null) {
            EditText telefonoAttivita = (EditText) findViewById(ViewIds.edtTelefonoAttivita);
            FormViews.setEditText(telefonoAttivita, businessPhone);
        }

        if (waiter != null) {
            EditText edtCameriere = (EditText) findViewById(ViewIds.edtCameriere);
            FormViews.setEditText(edtCameriere, waiter);
        }

        if (alertEmail != null) {
            CheckBox chkAlertEmail = (CheckBox) findViewById(ViewIds.chkAlertEmail);
            FormViews.setCheckState(chkAlertEmail, alertEmail);
        }

        if (warehouseEmail != null) {
            EditText edtEmailMagazzino = (EditText) findViewById(ViewIds.edtEmailMagazzino);
            FormViews.setEditText(edtEmailMagazzino, warehouseEmail);
        }

        if (foodSound != null) {
            CheckBox chkSuoniPortate = (CheckBox) findViewById(ViewIds.chkSuoniPortate);
            FormViews.setCheckState(chkSuoniPortate, foodSound);
        }

        if (drinkSound != null) {
            CheckBox chkSuoniBevande = (CheckBox) findViewById(ViewIds.chkSuoniBevande);
            FormViews.setCheckState(chkSuoniBevande, drinkSound);
        }

        if(expandMenu != null) {
            CheckBox chkEspandiMenu = (CheckBox) findViewById(ViewIds.chkEspandiMenu);
            chkEspandiMenu.setChecked(expandMenu);
        }

        if (displayTableNames != null) {
            CheckBox chkVisualizzaNomiTavoli = (CheckBox) findViewById(ViewIds.chkVisualizzaNomiTavoli);
            FormViews.setCheckState(chkVisualizzaNomiTavoli, displayTableNames);
        }

        if (scaleCost != null) {
            CheckBox chkScalaCostoIngrediente = (CheckBox) findViewById(ViewIds.chkScalaCostoIngrediente);
            FormViews.setCheckState(chkScalaCostoIngrediente, scaleCost);
        }

        // The delivery OrderTicket is spread over its section. isPrinted sets the toggle, station
        // and note become the start and end time labels, copies and sequence fill the two
        // counters, and flag1 to flag7 map to chkLunedi through chkDomenica in that order.
        // btnSalvaClick reads them back the same way. station and note must hold HH:MM text,
        // because the time buttons split them on ':'.
        if (deliveryService != null) {
            CheckBox chkAttivaServizioConsegne = (CheckBox) findViewById(ViewIds.chkAttivaServizioConsegne);
            FormViews.setCheckState(chkAttivaServizioConsegne, deliveryService.isPrinted());
            if (deliveryService.isPrinted()) {
                findViewById(ViewIds.lytServizioConsegne).setVisibility(View.VISIBLE);
            }

            TextView txvOraInizioPrenotazioni = (TextView) findViewById(ViewIds.txvOraInizioPrenotazioni);
            FormViews.setLabelText(txvOraInizioPrenotazioni, deliveryService.getStation());

            TextView txvOraFinePrenotazioni = (TextView) findViewById(ViewIds.txvOraFinePrenotazioni);
            FormViews.setLabelText(txvOraFinePrenotazioni, deliveryService.getNote());

            TextView txvNumeroOrdinazioni = (TextView) findViewById(ViewIds.txvNumeroOrdinazioni);
            FormViews.setLabelInt(txvNumeroOrdinazioni, deliveryService.getCopies());

            TextView txvNumeroMesi = (TextView) findViewById(ViewIds.txvNumeroMesi);
            FormViews.setLabelInt(txvNumeroMesi, deliveryService.getSequence());

            CheckBox chkLunedi = (CheckBox)findViewById(ViewIds.chkLunedi);
            FormViews.setCheckState(chkLunedi, deliveryService.isFlag1());

            CheckBox chkMartedi = (CheckBox)findViewById(ViewIds.chkMartedi);
            FormViews.setCheckState(chkMartedi, deliveryService.isFlag2());

            CheckBox chkMercoledi = (CheckBox)findViewById(ViewIds.chkMercoledi);
            FormViews.setCheckState(chkMercoledi, deliveryService.isFlag3());

            CheckBox chkGiovedi = (CheckBox)findViewById(ViewIds.chkGiovedi);
            FormViews.setCheckState(chkGiovedi, deliveryService.isFlag4());

            CheckBox chkVenerdi = (CheckBox)findViewById(ViewIds.chkVenerdi);
            FormViews.setCheckState(chkVenerdi, deliveryService.isFlag5());

            CheckBox chkSabato = (CheckBox)findViewById(ViewIds.chkSabato);
            FormViews.setCheckState(chkSabato, deliveryService.isFlag6());

            CheckBox chkDomenica = (CheckBox)findViewById(ViewIds.chkDomenica);
            FormViews.setCheckState(chkDomenica, deliveryService.isFlag7());
        }
    }

    /**
     * Re-enables the save button that btnSalvaClick disabled and hides the soft keyboard. On
     * success it shows a confirmation toast and closes the activity with its exit transition. On
     * failure it shows an error toast and the form stays open with its contents, ready for another
     * save.
     */
    public void onSaveResult(final boolean success) {
        View view = findViewById(ViewIds.btnSalva);
        if (view != null) {
            view.setEnabled(true);
        }

        KeyboardUtils.hideKeyboard(this, this.getCurrentFocus());

        if (success) {
            Toast.makeText(
                    getApplicationContext(),
                    getString(Strings.msgSalvataggioRiuscito),
                    Toast.LENGTH_LONG
            ).show();
            androidx.core.app.ActivityCompat.finishAfterTransition(this);
        } else {
            Toast.makeText(
                    getApplicationContext(),
                    getString(Strings.msgSalvataggioFallito),
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    /**
     * Closes without saving, so unsaved edits are dropped.
     */
    public void btnAnnullaClick(View view) {
        KeyboardUtils.hideKeyboard(this, this.getCurrentFocus());
        androidx.core.app.ActivityCompat.finishAfterTransition(this);
    }

    /**
     * Moves the end time back by 15 minutes. It does nothing at 00:00 or when the end is not later
     * than the start, so the end can drop to equal the start but not below it: with start 10:15
     * and end 10:30, one tap gives 10:15 and further taps do nothing.
     */
    public void btnMenoFinePrenotazioniClick(View view) {
        final TextView txvOraInizioPrenotazioni = (TextView) findViewById(ViewIds.txvOraInizioPrenotazioni);
        final TextView txvOraFinePrenotazioni = (TextView) findViewById(ViewIds.txvOraFinePrenotazioni);
        final String[] fineSplit = txvOraFinePrenotazioni.getText().toString().split(":");
        final String[] inizioSplit = txvOraInizioPrenotazioni.getText().toString().split(":");
        if (!(fineSplit[0].equals("00") && fineSplit[1].equals("00"))) {
            if (Integer.parseInt(inizioSplit[0]) < Integer.parseInt(fineSplit[0]) ||
                    (Integer.parseInt(inizioSplit[0]) == Integer.parseInt(fineSplit[0]) &&
                            Integer.parseInt(inizioSplit[1]) < Integer.parseInt(fineSplit[1]))) {
                String oraFine;
                if (fineSplit[1].equals("00")) {
                    // Minutes at 00 borrow an hour and %02d keeps two digits, so 10:00 becomes
                    // 09:45.
                    oraFine = String.format("%02d", Integer.parseInt(fineSplit[0]) - 1) + ":45";
                } else {
                    // Other minutes drop by 15 with the hour text unchanged, so 10:15 becomes
                    // 10:00.
                    oraFine = fineSplit[0] + ":" + String.format("%02d", Integer.parseInt(fineSplit[1]) - 15);
                }
                txvOraFinePrenotazioni.setText(oraFine);
            }
        }
    }

    /**
     * Moves the start time back by 15 minutes with the same borrowing, stopping at 00:00. No
     * comparison with the end is needed, because an earlier start cannot pass it.
     */
    public void btnMenoInizioPrenotazioniClick(View view) {
        final TextView txvOraInizioPrenotazioni = (TextView) findViewById(ViewIds.txvOraInizioPrenotazioni);
        final String[] inizioSplit = txvOraInizioPrenotazioni.getText().toString().split(":");
        if (!(inizioSplit[0].equals("00") && inizioSplit[1].equals("00"))) {
            String oraInizio;
            if (inizioSplit[1].equals("00")) {
                oraInizio = String.format("%02d", Integer.parseInt(inizioSplit[0]) - 1) + ":45";
            } else {
                oraInizio = inizioSplit[0] + ":" + String.format("%02d", Integer.parseInt(inizioSplit[1]) - 15);
            }
            txvOraInizioPrenotazioni.setText(oraInizio);
        }
    }

    /**
     * Lowers txvNumeroMesi by one, never below 1. Together with btnPiuNumeroMesiClick the value
     * stays within 1 to 12.
     */
    public void btnMenoNumeroMesiClick(View view) {
        final TextView txvNumeroMesi = (TextView) findViewById(ViewIds.txvNumeroMesi);
        final int newVal = Integer.parseInt(txvNumeroMesi.getText().toString());
        if (newVal > 1) {
            txvNumeroMesi.setText(String.valueOf(newVal - 1));
        }
    }

    /**
     * Lowers txvNumeroOrdinazioni by 5 only while it is above 5, so 10 becomes 5 and 5 stays.
     * Together with the plus handler, a value starting on a multiple of five moves in fives
     * between 5 and 100.
     */
    public void btnMenoNumeroOrdinazioniClick(View view) {
        final TextView txvNumeroOrdinazioni = (TextView) findViewById(ViewIds.txvNumeroOrdinazioni);
        final int newVal = Integer.parseInt(txvNumeroOrdinazioni.getText().toString());
        if (newVal > 5) {
            txvNumeroOrdinazioni.setText(String.valueOf(newVal - 5));
        }
    }

    public void btnMenoPercentualeServizioClick(View view) {
        final TextView txvPercentualeServizio = (TextView) findViewById(ViewIds.txvPercentualeServizio);
        // Parses the label after stripping " %", so "1 %" gives 1, which becomes "0 %"; nothing
        // changes at 0.
        int newVal = Integer.parseInt(txvPercentualeServizio.getText().toString().replace(" %", ""));
        if (newVal > 0) {
            --newVal;
            ((TextView) findViewById(ViewIds.txvPercentualeServizio)).setText((newVal) + " %");
        }
    }

    /**
     * Moves the end time forward by 15 minutes up to 23:45, so 09:45 rolls to 10:00 and 10:30
     * becomes 10:45. No check against the start is made, because a later end cannot pass it.
     */
    public void btnPiuFinePrenotazioniClick(View view) {
        final TextView txvOraFinePrenotazioni = (TextView) findViewById(ViewIds.txvOraFinePrenotazioni);
        final String[] fineSplit = txvOraFinePrenotazioni.getText().toString().split(":");
        if (!(fineSplit[0].equals("23") && fineSplit[1].equals("45"))) {
            String oraFine;
            if (fineSplit[1].equals("45")) {
                oraFine = String.format("%02d", Integer.parseInt(fineSplit[0]) + 1) + ":00";
            } else {
                oraFine = fineSplit[0] + ":" + String.format("%02d", Integer.parseInt(fineSplit[1]) + 15);
            }
            txvOraFinePrenotazioni.setText(oraFine);
        }
    }

    /**
     * Moves the start time forward by 15 minutes only while it is below 23:45 and earlier than the
     * end, so it can reach the end but not pass it: with start 10:15 and end 10:30, one tap gives
     * 10:30 and then it stops.
     */
    public void btnPiuInizioPrenotazioniClick(View view) {
        final TextView txvOraInizioPrenotazioni = (TextView) findViewById(ViewIds.txvOraInizioPrenotazioni);
        final TextView txvOraFinePrenotazioni = (TextView) findViewById(ViewIds.txvOraFinePrenotazioni);
        final String[] inizioSplit = txvOraInizioPrenotazioni.getText().toString().split(":");
        final String[] fineSplit = txvOraFinePrenotazioni.getText().toString().split(":");
        if (!(inizioSplit[0].equals("23") && inizioSplit[1].equals("45"))) {
            if (Integer.parseInt(inizioSplit[0]) < Integer.parseInt(fineSplit[0]) ||
                    (Integer.parseInt(inizioSplit[0]) == Integer.parseInt(fineSplit[0]) &&
                            Integer.parseInt(inizioSplit[1]) < Integer.parseInt(fineSplit[1]))) {
                String oraInizio;
                if (inizioSplit[1].equals("45")) {
                    // At :45 the hour is carried and padded, so 09:45 becomes 10:00.
                    oraInizio = String.format("%02d", Integer.parseInt(inizioSplit[0]) + 1) + ":00";
                } else {
                    oraInizio = inizioSplit[0] + ":" + String.format("%02d", Integer.parseInt(inizioSplit[1]) + 15);
                }
                txvOraInizioPrenotazioni.setText(oraInizio);
            }
        }
    }

    public void btnPiuNumeroMesiClick(View view) {
        final TextView txvNumeroMesi = (TextView) findViewById(ViewIds.txvNumeroMesi);
        final int newVal = Integer.parseInt(txvNumeroMesi.getText().toString());
        // Raises the counter by one up to 12.
        if (newVal < 12) {
            txvNumeroMesi.setText(String.valueOf(newVal + 1));
        }
    }

    public void btnPiuNumeroOrdinazioniClick(View view) {
        final TextView txvNumeroOrdinazioni = (TextView) findViewById(ViewIds.txvNumeroOrdinazioni);
        final int newVal = Integer.parseInt(txvNumeroOrdinazioni.getText().toString());
        // Raises the counter by 5 while it is below 100, so 95 becomes 100 and 100 stays.
        if (newVal < 100) {
            txvNumeroOrdinazioni.setText(String.valueOf(newVal + 5));
        }
    }

    public void btnPiuPercentualeServizioClick(View view) {
        final TextView txvPercentualeServizio = (TextView) findViewById(ViewIds.txvPercentualeServizio);
        // Uses the same parsing as the minus handler and rises by one up to 40, keeping the
        // percentage within 0 to 40.
        int newVal = Integer.parseInt(txvPercentualeServizio.getText().toString().replace(" %", ""));
        if (newVal < 40) {
            ++newVal;
            ((TextView) findViewById(ViewIds.txvPercentualeServizio)).setText((newVal) + " %");
        }
    }

    public void btnSalvaClick(View view) {
        // Disabled first so repeated taps cannot start a second save. It is enabled again only by
        // the else branch below, when validation fails, or by onSaveResult.
        findViewById(ViewIds.btnSalva).setEnabled(false);

        if(validateInput()) {
            final EditText edtDimCaratt = (EditText) findViewById(ViewIds.edtDimCaratt);
            final EditText nomeAttivita = (EditText) findViewById(ViewIds.edtNomeAttivita);
            final EditText indirizzoAttivita = (EditText) findViewById(ViewIds.edtIndirizzoAttivita);
            final EditText telefonoAttivita = (EditText) findViewById(ViewIds.edtTelefonoAttivita);
            final EditText edtCameriere = (EditText) findViewById(ViewIds.edtCameriere);

            final CompoundButton chkAlertEmail = (CheckBox) findViewById(ViewIds.chkAlertEmail);
            final EditText edtEmailMagazzino = (EditText) findViewById(ViewIds.edtEmailMagazzino);
            final CompoundButton chkSuoniPortate = (CheckBox) findViewById(ViewIds.chkSuoniPortate);
            final CompoundButton chkSuoniBevande = (CheckBox) findViewById(ViewIds.chkSuoniBevande);
            final CompoundButton chkEspandiMenu = (CheckBox)findViewById(ViewIds.chkEspandiMenu);
            final CompoundButton chkVisualizzaNomiTavoli = (CheckBox) findViewById(ViewIds.chkVisualizzaNomiTavoli);
            final CompoundButton chkScalaCostoIngrediente = (CheckBox) findViewById(ViewIds.chkScalaCostoIngrediente);

            // Each view missing from the layout gives null for its value instead of a crash, the
            // same null-means-absent convention that populateForm uses for its arguments.
            final Integer printFontSize = edtDimCaratt != null ?
                    Integer.valueOf(edtDimCaratt.getText().toString()) : null;
            final String businessName = nomeAttivita != null ?
                    nomeAttivita.getText().toString() : null;
            final String businessAddress = indirizzoAttivita != null ?
                    indirizzoAttivita.getText().toString() : null;
            final String businessPhone = telefonoAttivita != null ?
                    telefonoAttivita.getText().toString() : null;
            final String waiter = edtCameriere != null ?
                    edtCameriere.getText().toString() : null;

            // Alert email
            Boolean emailMagazzinoChk = null;
            if (chkAlertEmail != null) {
                emailMagazzinoChk = chkAlertEmail.isChecked();
            }
            // The address is kept only while the alert checkbox is on. Otherwise an empty string
            // is saved, even if text was typed. The value is null only when the address field
            // itself is absent.
            String emailMagazzino = null;
            if (edtEmailMagazzino != null) {
                if (emailMagazzinoChk != null && emailMagazzinoChk) {
                    emailMagazzino = edtEmailMagazzino.getText().toString();
                } else {
                    emailMagazzino = "";
                }
            }

            final Boolean foodSound = chkSuoniPortate != null ?
                    chkSuoniPortate.isChecked() : null;
            final Boolean drinkSound = chkSuoniBevande != null ?
                    chkSuoniBevande.isChecked() : null;
            final Boolean expandMenu = chkEspandiMenu != null ?
                    chkEspandiMenu.isChecked() : null;
            final Boolean displayTableNames = chkVisualizzaNomiTavoli != null ?
                    chkVisualizzaNomiTavoli.isChecked() : null;
            final Boolean scaleCost = chkScalaCostoIngrediente != null ?
                    chkScalaCostoIngrediente.isChecked() : null;

            // Delivery service
            OrderTicket deliveryService = new OrderTicket();

            deliveryService.setPrinted(((CheckBox) findViewById(ViewIds.chkAttivaServizioConsegne)).isChecked());
            // The start and end times travel as their HH:MM label text in station and note. The
            // two counters are parsed to ints for copies and sequence, mirroring how populateForm
            // fills them.
            deliveryService.setStation(((TextView) findViewById(ViewIds.txvOraInizioPrenotazioni)).getText().toString());
            deliveryService.setNote(((TextView) findViewById(ViewIds.txvOraFinePrenotazioni)).getText().toString());
            deliveryService.setCopies(Integer.parseInt(((TextView) findViewById(ViewIds.txvNumeroOrdinazioni)).getText().toString()));
            deliveryService.setSequence(Integer.parseInt(((TextView) findViewById(ViewIds.txvNumeroMesi)).getText().toString()));
            deliveryService.setFlag1(((CheckBox) findViewById(ViewIds.chkLunedi)).isChecked());
            deliveryService.setFlag2(((CheckBox) findViewById(ViewIds.chkMartedi)).isChecked());
            deliveryService.setFlag3(((CheckBox) findViewById(ViewIds.chkMercoledi)).isChecked());
            deliveryService.setFlag4(((CheckBox) findViewById(ViewIds.chkGiovedi)).isChecked());
            deliveryService.setFlag5(((CheckBox) findViewById(ViewIds.chkVenerdi)).isChecked());
            deliveryService.setFlag6(((CheckBox) findViewById(ViewIds.chkSabato)).isChecked());
            deliveryService.setFlag7(((CheckBox) findViewById(ViewIds.chkDomenica)).isChecked());

            // Built from the same four views that populateForm fills from coverCharge: the enabled
            // flag, the cost parsed as a double, the service flag, and the percentage with " %"
            // removed, so "12 %" gives 12. The cost is parsed even while its section is hidden.
            ChargeSettings coverCharge = new ChargeSettings(((CheckBox)findViewById(ViewIds.chkAbilitaCoperto)).isChecked(), Double.parseDouble(((EditText) findViewById(ViewIds.edtCostoCoperto)).getText().toString()),
            ((CheckBox)findViewById(ViewIds.chkAbilitaServizio)).isChecked(), Integer.parseInt(((TextView) findViewById(ViewIds.txvPercentualeServizio)).getText().toString().replace(" %", "")));

            // Arguments follow populateForm's parameter order, preceded by this activity and
            // userId.
            SettingsSaver saver = new SettingsSaver(this, userId, coverCharge, printFontSize, businessName, businessAddress, businessPhone,
                    waiter, emailMagazzinoChk, emailMagazzino, foodSound, drinkSound, expandMenu, displayTableNames, scaleCost, deliveryService);

            new TaskRunner(saver).execute();
        } else {
            findViewById(ViewIds.btnSalva).setEnabled(true);
        }
    }

    /**
     * When checked, shows the cover cost label and field. When unchecked, hides them and the soft
     * keyboard, which may have been open for that field. The field keeps its text and is still
     * validated and saved.
     */
    public void chkAbilitaCopertoClick(View view) {
        CheckBox chkAbilitaCopertoOld = (CheckBox) view;
        final boolean chkAbilitaCoperto = chkAbilitaCopertoOld.isChecked();
        if (chkAbilitaCoperto) {
            findViewById(ViewIds.lblCostoCoperto).setVisibility(View.VISIBLE);
            findViewById(ViewIds.edtCostoCoperto).setVisibility(View.VISIBLE);
        } else {
            findViewById(ViewIds.lblCostoCoperto).setVisibility(View.GONE);
            findViewById(ViewIds.edtCostoCoperto).setVisibility(View.GONE);
            KeyboardUtils.hideKeyboard(this, this.getCurrentFocus());
        }
    }

    /**
     * Same pattern for the service percentage section: shown when checked, hidden along with the
     * keyboard when unchecked.
     */
    public void chkAbilitaServizioClick(View view) {
        CheckBox chkAbilitaServizioOld = (CheckBox) view;
        final boolean chkAbilitaServizio = chkAbilitaServizioOld.isChecked();
        if (chkAbilitaServizio) {
            findViewById(ViewIds.lytPercentualeServizio).setVisibility(View.VISIBLE);
        } else {
            findViewById(ViewIds.lytPercentualeServizio).setVisibility(View.GONE);
            KeyboardUtils.hideKeyboard(this, this.getCurrentFocus());
        }
    }

    /**
     * Same pattern for the delivery section, except that the keyboard is hidden before the section
     * disappears.
     */
    public void chkAttivaServizioConsegneClick(View view) {
        CheckBox chkAttivaServizioConsegneOld = (CheckBox) view;
        final boolean chkAttivaServizioConsegne = chkAttivaServizioConsegneOld.isChecked();
        if (chkAttivaServizioConsegne) {
            findViewById(ViewIds.lytServizioConsegne).setVisibility(View.VISIBLE);
        } else {
            KeyboardUtils.hideKeyboard(this, this.getCurrentFocus());
            findViewById(ViewIds.lytServizioConsegne).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read under the key named by Strings.extraIdUtente; null when the extra is missing.
        userId = this.getIntent().getStringExtra(this.getString(Strings.extraIdUtente));

        loadSettings();

        setContentView(LayoutIds.activitySettings);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // The super call restores the views' own state first. The calls below then reapply the
        // values saved by onSaveInstanceState, so every key name must match between the two
        // methods.
        super.onRestoreInstanceState(savedInstanceState);

        // userId is replaced only when the key was saved; otherwise the value read from the intent
        // is kept.
        if(savedInstanceState.containsKey("IdUtente"))
            userId = savedInstanceState.getString("IdUtente");

        FormViews.restoreString(savedInstanceState, "dimensioneCaratteri", findViewById(ViewIds.edtDimCaratt));
        FormViews.restoreString(savedInstanceState, "nomeAttivita", findViewById(ViewIds.edtNomeAttivita));
        FormViews.restoreString(savedInstanceState, "indirizzoAttivita", findViewById(ViewIds.edtIndirizzoAttivita));
        FormViews.restoreString(savedInstanceState, "telefonoAttivita", findViewById(ViewIds.edtTelefonoAttivita));
        FormViews.restoreString(savedInstanceState, "cameriere", findViewById(ViewIds.edtCameriere));
        FormViews.restoreBoolean(savedInstanceState, "espandiMenu", findViewById(ViewIds.chkEspandiMenu));
        FormViews.restoreBoolean(savedInstanceState, "alertEmail", findViewById(ViewIds.chkAlertEmail));
        FormViews.restoreString(savedInstanceState, "emailMagazzino", findViewById(ViewIds.edtEmailMagazzino));
        FormViews.restoreBoolean(savedInstanceState, "suoniPortate", findViewById(ViewIds.chkSuoniPortate));
        FormViews.restoreBoolean(savedInstanceState, "suoniBevande", findViewById(ViewIds.chkSuoniBevande));
        FormViews.restoreBoolean(savedInstanceState, "visualizzaNomiTavoli", findViewById(ViewIds.chkVisualizzaNomiTavoli));
        FormViews.restoreBoolean(savedInstanceState, "scalaCostoIngrediente", findViewById(ViewIds.chkScalaCostoIngrediente));
        FormViews.restoreBoolean(savedInstanceState, "chkAbilitaCoperto", findViewById(ViewIds.chkAbilitaCoperto));
        // Each toggle is restored before its section's visibility is derived from it, since
        // visibility itself is not saved. Reading isChecked after the restore is what reopens a
        // checked section.
        if (((CheckBox)findViewById(ViewIds.chkAbilitaCoperto)).isChecked()) {
            findViewById(ViewIds.lblCostoCoperto).setVisibility(View.VISIBLE);
            findViewById(ViewIds.edtCostoCoperto).setVisibility(View.VISIBLE);
        }
        FormViews.restoreString(savedInstanceState, "costoCoperto", findViewById(ViewIds.edtCostoCoperto));
        FormViews.restoreBoolean(savedInstanceState, "chkAbilitaServizio", findViewById(ViewIds.chkAbilitaServizio));
        if (((CheckBox)findViewById(ViewIds.chkAbilitaServizio)).isChecked()) {
            findViewById(ViewIds.lytPercentualeServizio).setVisibility(View.VISIBLE);
        }
        FormViews.restoreLabel(savedInstanceState, "txvPercentualeServizio", findViewById(ViewIds.txvPercentualeServizio));
        FormViews.restoreBoolean(savedInstanceState, "attivaServizioConsegne", findViewById(ViewIds.chkAttivaServizioConsegne));
        if (((CheckBox)findViewById(ViewIds.chkAttivaServizioConsegne)).isChecked()) {
            findViewById(ViewIds.lytServizioConsegne).setVisibility(View.VISIBLE);
        }
        // Time and counter labels come back as text, in the same HH:MM and plain-number forms that
        // the plus and minus handlers parse.
        FormViews.restoreLabel(savedInstanceState, "oraInizioPrenotazioni", findViewById(ViewIds.txvOraInizioPrenotazioni));
        FormViews.restoreLabel(savedInstanceState, "oraFinePrenotazioni", findViewById(ViewIds.txvOraFinePrenotazioni));
        FormViews.restoreLabel(savedInstanceState, "numeroOrdinazioni", findViewById(ViewIds.txvNumeroOrdinazioni));
        FormViews.restoreLabel(savedInstanceState, "numeroMesi", findViewById(ViewIds.txvNumeroMesi));
        FormViews.restoreBoolean(savedInstanceState, "attivaServizioConsegne", findViewById(ViewIds.chkAttivaServizioConsegne));
        FormViews.restoreBoolean(savedInstanceState, "lunedi", findViewById(ViewIds.chkLunedi));
        FormViews.restoreBoolean(savedInstanceState, "martedi", findViewById(ViewIds.chkMartedi));
        FormViews.restoreBoolean(savedInstanceState, "mercoledi", findViewById(ViewIds.chkMercoledi));
        FormViews.restoreBoolean(savedInstanceState, "giovedi", findViewById(ViewIds.chkGiovedi));
        FormViews.restoreBoolean(savedInstanceState, "venerdi", findViewById(ViewIds.chkVenerdi));
        FormViews.restoreBoolean(savedInstanceState, "sabato", findViewById(ViewIds.chkSabato));
        FormViews.restoreBoolean(savedInstanceState, "domenica", findViewById(ViewIds.chkDomenica));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved alongside the form under the key that onRestoreInstanceState checks for.
        outState.putString("IdUtente", userId);

        // Editable fields use saveEditText, checkboxes saveBoolean and the read-only labels
        // saveLabel, each paired with the matching restore call under the same key in
        // onRestoreInstanceState.
        FormViews.saveEditText(outState, "dimensioneCaratteri", findViewById(ViewIds.edtDimCaratt));
        FormViews.saveEditText(outState, "nomeAttivita", findViewById(ViewIds.edtNomeAttivita));
        FormViews.saveEditText(outState, "indirizzoAttivita", findViewById(ViewIds.edtIndirizzoAttivita));
        FormViews.saveEditText(outState, "telefonoAttivita", findViewById(ViewIds.edtTelefonoAttivita));
        FormViews.saveEditText(outState, "cameriere", findViewById(ViewIds.edtCameriere));
        FormViews.saveBoolean(outState, "espandiMenu", findViewById(ViewIds.chkEspandiMenu));
        FormViews.saveBoolean(outState, "alertEmail", findViewById(ViewIds.chkAlertEmail));
        FormViews.saveEditText(outState, "emailMagazzino", findViewById(ViewIds.edtEmailMagazzino));
        FormViews.saveBoolean(outState, "suoniPortate", findViewById(ViewIds.chkSuoniPortate));
        FormViews.saveBoolean(outState, "suoniBevande", findViewById(ViewIds.chkSuoniBevande));
        FormViews.saveBoolean(outState, "visualizzaNomiTavoli", findViewById(ViewIds.chkVisualizzaNomiTavoli));
        FormViews.saveBoolean(outState, "scalaCostoIngrediente", findViewById(ViewIds.chkScalaCostoIngrediente));
        FormViews.saveBoolean(outState, "chkAbilitaCoperto", findViewById(ViewIds.chkAbilitaCoperto));
        FormViews.saveEditText(outState, "costoCoperto", findViewById(ViewIds.edtCostoCoperto));
        FormViews.saveBoolean(outState, "chkAbilitaServizio", findViewById(ViewIds.chkAbilitaServizio));
        FormViews.saveLabel(outState, "txvPercentualeServizio", findViewById(ViewIds.txvPercentualeServizio));
        FormViews.saveBoolean(outState, "attivaServizioConsegne", findViewById(ViewIds.chkAttivaServizioConsegne));
        FormViews.saveLabel(outState, "oraInizioPrenotazioni", findViewById(ViewIds.txvOraInizioPrenotazioni));
        FormViews.saveLabel(outState, "oraFinePrenotazioni", findViewById(ViewIds.txvOraFinePrenotazioni));
        FormViews.saveLabel(outState, "numeroOrdinazioni", findViewById(ViewIds.txvNumeroOrdinazioni));
        FormViews.saveLabel(outState, "numeroMesi", findViewById(ViewIds.txvNumeroMesi));
        FormViews.saveBoolean(outState, "attivaServizioConsegne", findViewById(ViewIds.chkAttivaServizioConsegne));
        FormViews.saveBoolean(outState, "lunedi", findViewById(ViewIds.chkLunedi));
        FormViews.saveBoolean(outState, "martedi", findViewById(ViewIds.chkMartedi));
        FormViews.saveBoolean(outState, "mercoledi", findViewById(ViewIds.chkMercoledi));
        FormViews.saveBoolean(outState, "giovedi", findViewById(ViewIds.chkGiovedi));
        FormViews.saveBoolean(outState, "venerdi", findViewById(ViewIds.chkVenerdi));
        FormViews.saveBoolean(outState, "sabato", findViewById(ViewIds.chkSabato));
        FormViews.saveBoolean(outState, "domenica", findViewById(ViewIds.chkDomenica));
    }
}
