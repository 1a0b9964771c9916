/*
 * Lets the user add a new beverage type or edit an existing one; the only editable field is its
 * description. When the launching intent carries a type id, the record is loaded from the local
 * DAO and shown in the form. Otherwise tipoBevanda stays null and a save builds a new record.
 * Saving validates the text, then passes the record to a TaskRunner in ADD or EDIT mode, with this
 * activity as the SaveListener. Its insertRemote and updateRemote write to the server first and to
 * the local database second. The result hooks either close the screen with RESULT_OK or turn the
 * save button back on.
 */
package com.zallerex.ordersmanagement.Activities.Menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.dao.DrinkTypeDao;
import app.data.BeverageType;
import app.orders.db.OrdersDbOps;
import app.print.FormViews;
import app.print.KeyboardUtils;
import app.print.UuidUtils;
import app.print.Validator;

import res.LayoutIds;
import res.Strings;
import res.ViewIds;

import callbacks.SaveListener;

import app.model.Record;

import app.net.ApiClient;

import tasks.TaskMode;
import tasks.TaskRequest;
import app.async.TaskRunner;

import java.util.Date;

public class AddTipoBevanda extends AppCompatActivity implements
        SaveListener {

    /**
     * Owner id taken from the launching intent and copied onto new records. onSaveInstanceState
     * and onRestoreInstanceState keep it across recreation.
     */
    private String idUtente;

    /**
     * The record being edited; null means the next save inserts. onCreate or
     * onRestoreInstanceState load it from the DAO, btnSalvaClick replaces it with a new record,
     * and a failed insert sets it back to null.
     */
    private BeverageType tipoBevanda;

    /**
     * Returns whether the typed description may be saved, and shows a toast when it may not. An
     * empty field fails at once and skips the duplicate lookup, so at most one message is ever
     * built. When inserting, any stored type with the same description fails. When editing, a
     * match fails only if its id differs from the edited record's id, so re-saving a type under
     * its unchanged description passes.
     */
    private boolean validate(boolean insert) {
        boolean valid = true;
        String messaggio = "";

        // Mandatory fields check.
        if (!Validator.isNotEmpty(((EditText) findViewById(ViewIds.edit_tipo_bevanda)).getText().toString())) {
            valid = false;
            messaggio = getString(Strings.tipo_bevanda_mandatory) + "\n";
        }

        if (valid) {
            Record dup =
                    DrinkTypeDao.findByDescription(
                            this, ((EditText) findViewById(ViewIds.edit_tipo_bevanda)).getText().toString()
                    );

            if (insert) {
                if (dup != null) {
                    valid = false;
                    messaggio += getString(Strings.tipo_bevanda_exists) + "\n";
                }
            } else {
                if (dup != null) {
                    if (!tipoBevanda.getId().equals(dup.getId())) {
                        valid = false;
                        messaggio += getString(Strings.tipo_bevanda_exists) + "\n";
                    }
                }
            }
        }

        // Every message is added with a trailing newline, and this cuts the last one so the toast
        // ends on text: "X\n" becomes "X".
        if (!messaggio.isEmpty()) {
            messaggio = messaggio.substring(0, messaggio.length() - 1);
        }

        if (!valid) {
            Toast.makeText(getApplicationContext(), messaggio, Toast.LENGTH_LONG).show();
        }

        return valid;
    }

    private void fillForm() {
        FormViews.setEditText(
                findViewById(ViewIds.edit_tipo_bevanda),
                tipoBevanda.getDescription());
    }

    /**
     * Sends the changed record to the server. Only if that call returns true is the record written
     * to the local database under its own id, so a failed remote call leaves the local copy as it
     * was. The returned flag is the remote result.
     */
    @Override
    public boolean updateRemote(Record record) {
        boolean res = ApiClient.update((BeverageType) record);

        if (res) {
            OrdersDbOps.updateById(this, (BeverageType) record, record.getId());
        }

        return res;
    }

    /**
     * On success, returns RESULT_OK so the calling list reloads. On failure, the screen stays open
     * with the typed text and the save button comes back on.
     */
    @Override
    public void onInsertResult(boolean inserted) {
        if (inserted) {
            Toast.makeText(getApplicationContext(), getString(Strings.tipo_bevanda_inserted), Toast.LENGTH_LONG).show();
            KeyboardUtils.hideKeyboard(this, getCurrentFocus());
            this.setResult(Activity.RESULT_OK);
            finish();
        } else {
            Toast.makeText(getApplicationContext(), getString(Strings.tipo_bevanda_insert_error), Toast.LENGTH_LONG).show();
            KeyboardUtils.hideKeyboard(this, getCurrentFocus());
            // The type was not added, so the next save inserts it again.
            tipoBevanda = null;
            findViewById(ViewIds.btn_salva).setEnabled(true);
        }
    }

    /**
     * A failed update keeps tipoBevanda, unlike a failed insert, so the next tap retries as an
     * edit of the same id.
     */
    @Override
    public void onUpdateResult(boolean updated) {
        if (updated) {
            Toast.makeText(getApplicationContext(), getString(Strings.tipo_bevanda_updated), Toast.LENGTH_LONG).show();
            KeyboardUtils.hideKeyboard(this, getCurrentFocus());
            this.setResult(Activity.RESULT_OK);
            finish();
        } else {
            Toast.makeText(getApplicationContext(), getString(Strings.tipo_bevanda_update_error), Toast.LENGTH_LONG).show();
            KeyboardUtils.hideKeyboard(this, getCurrentFocus());
            findViewById(ViewIds.btn_salva).setEnabled(true);
        }
    }

    /**
     * Same order as updateRemote: remote insert first, local insert only after it succeeds.
     */
    @Override
    public boolean insertRemote(Record record) {
        boolean res = ApiClient.insert((BeverageType) record);

        if (res) {
            OrdersDbOps.insert(this, (BeverageType) record);
        }

        return res;
    }

    /**
     * Leaves without saving. RESULT_CANCELED makes the menu screen skip its reload.
     */
    public void btnAnnullaClick(View view) {
        KeyboardUtils.hideKeyboard(this, getCurrentFocus());
        this.setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public void btnSalvaClick(View view) {
        // The button is disabled first so a second tap cannot start another save. It is turned
        // back on here when validation fails, and by the result callbacks when the save fails.
        findViewById(ViewIds.btn_salva)
                .setEnabled(false);

        // Insert or edit is chosen by whether a record is loaded, not by the intent. So after a
        // failed insert has cleared the field, the next tap inserts again.
        boolean inserisci = (tipoBevanda == null);

        if (validate(inserisci)) {

            // Only a new record gets a fresh random UUID and the owner id. An edit keeps the
            // stored id, so the update and local write target the same row.
            if (inserisci) {
                tipoBevanda = new BeverageType();
                tipoBevanda.setId(UuidUtils.randomUuid());
                tipoBevanda.setUserId(idUtente);
            }
            // The timestamp and description are set on both paths, just before the record goes to
            // the task.
            tipoBevanda.setLastModified(new Date());
            tipoBevanda.setDescription(((EditText) findViewById(ViewIds.edit_tipo_bevanda)).getText().toString());

            if (inserisci) {
                new TaskRunner(
                        new TaskRequest(
                                this,
                                TaskMode.ADD,
                                tipoBevanda
                        )
                ).execute();
            } else {
                new TaskRunner(
                        new TaskRequest(
                                this,
                                TaskMode.EDIT,
                                tipoBevanda
                        )
                ).execute();
            }
        } else {
            findViewById(ViewIds.btn_salva)
                    .setEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_add_tipo_bevanda);

        // An id extra in the intent selects edit mode and fills the form. Without it the form
        // starts empty for a new type.
        Intent lastIntent = getIntent();
        idUtente = lastIntent.getStringExtra(getString(Strings.key_id_utente));
        if (lastIntent.hasExtra(getString(Strings.key_id_tipo_bevanda))) {
            tipoBevanda = DrinkTypeDao.findById(this, lastIntent.getStringExtra(getString(Strings.key_id_tipo_bevanda)));
            fillForm();
        }

        View editTipoBevanda = findViewById(ViewIds.edit_tipo_bevanda);
        if (editTipoBevanda != null) {
            editTipoBevanda.requestFocus();
            KeyboardUtils.showKeyboard(this);
        }
    }

    /**
     * Runs after onCreate on recreation and overrides what onCreate loaded. It reads the keys
     * written by onSaveInstanceState, not the intent keys.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState.containsKey("IdUtente")) {
            idUtente = savedInstanceState.getString("IdUtente");
        }
        String idTipoBevanda = savedInstanceState.getString("IdTipoBevanda");
        // An id is saved only while a record is loaded, so a missing or empty id leaves the field
        // as onCreate set it.
        if ((idTipoBevanda != null) && (!idTipoBevanda.isEmpty())) {
            tipoBevanda = DrinkTypeDao.findById(getApplicationContext(), idTipoBevanda);
        }

        // Puts back the text the user had typed, replacing what fillForm showed from the stored
        // record.
        FormViews.restoreString(savedInstanceState, "tipoBevanda", findViewById(ViewIds.edit_tipo_bevanda));
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("IdUtente", idUtente);
        FormViews.saveEditText(outState, "tipoBevanda", findViewById((ViewIds.edit_tipo_bevanda)));

        // In insert mode no id is written, so the recreated screen also stays in insert mode.
        if (tipoBevanda != null) {
            outState.putString("IdTipoBevanda", tipoBevanda.getId());
        }
    }
}
