/*
 * Shows a form for adding a table or editing one, chosen by whether the launching intent carries a
 * table id. For a new table the number field is prefilled with the next free number and the active
 * box is ticked. Saving validates that the number is positive and unique, writes the fields into
 * tavolo (creating it first if it is new) and runs a TaskRunner in ADD or EDIT mode with this
 * activity as its SaveListener. The callbacks write to the server and the local database, then
 * close the form or re-enable the save button. The form is kept across recreation through
 * onSaveInstanceState and onRestoreInstanceState.
 */
package com.zallerex.ordersmanagement.Activities.Menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.data.Table;
import app.dao.TableDao;
import app.orders.db.OrdersDbOps;
import app.print.FormViews;
import app.print.KeyboardUtils;
import app.print.UuidUtils;
import app.print.Validator;
import app.sorting.NumberComparator;

import res.LayoutIds;
import res.Strings;
import res.ViewIds;

import callbacks.SaveListener;

import app.model.Record;

import app.net.ApiClient;

import tasks.TaskMode;
import tasks.TaskRequest;
import app.async.TaskRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class AddTavolo extends AppCompatActivity implements SaveListener {
    /**
     * Null means create mode. btnSalvaClick assigns a new Table before the insert runs, which is
     * why a failed insert sets it back to null.
     */
    private Table tavolo;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.activityAddTavolo);
        Intent intent = this.getIntent();
        this.userId = intent.getStringExtra(this.getString(Strings.extraUserId));
        EditText tbNrTavolo = this.findViewById(ViewIds.tbTableNumber);
        if (intent.hasExtra(this.getString(Strings.extraTableId))) {
            this.tavolo = TableDao.findById(this, intent.getStringExtra(this.getString(Strings.extraTableId)));
            this.fillForm();
        } else {
            // The proposed number is the number of the last table after sorting with
            // NumberComparator, plus one. If that sort puts table 5 last, the field shows 6, and
            // with no tables it shows 1.
            ArrayList<Table> lstTavoli = TableDao.findAll(this);
            int nrTavolo = 1;
            if (lstTavoli.size() > 0) {
                Collections.sort(lstTavoli, new NumberComparator());
                nrTavolo = lstTavoli.get(lstTavoli.size() - 1).getTableNumber() + 1;
            }

            FormViews.setEditText(tbNrTavolo, String.valueOf(nrTavolo));
            FormViews.setCheckState(this.findViewById(ViewIds.chkActive), true);
        }

        if (tbNrTavolo != null) {
            tbNrTavolo.requestFocus();
        }

    }

    private void fillForm() {
        FormViews.setEditText(this.findViewById(ViewIds.tbName), this.tavolo.getName());
        FormViews.setIntText(this.findViewById(ViewIds.tbTableNumber), this.tavolo.getTableNumber());
        FormViews.setCheckState(this.findViewById(ViewIds.chkActive), this.tavolo.isActive());
    }

    private boolean validateForm(boolean isNew) {
        String msg = "";
        boolean valid = true;
        // || short-circuits, so parseInt runs only on text that fits an int. The number must be at
        // least 1, and the name field is not checked.
        if (!Validator.isInteger(((EditText)this.findViewById(ViewIds.tbTableNumber)).getText().toString()) || Integer.parseInt(((EditText)this.findViewById(ViewIds.tbTableNumber)).getText().toString()) <= 0) {
            valid = false;
            msg = msg + this.getString(Strings.errTableNumberInvalid) + "\n";
        }

        Record duplicated = null;
        if (valid) {
            // A new table may not reuse an existing number. An edited table may keep its own
            // number: editing table 3 and leaving it as 3 finds itself and passes.
            duplicated = TableDao.findByNumber(this, Integer.parseInt(((EditText)this.findViewById(ViewIds.tbTableNumber)).getText().toString()));
            if (duplicated != null && isNew) {
                valid = false;
                msg = msg + this.getString(Strings.errTableNumberExists) + "\n";
            }

            // tavolo is non-null on this branch, because isNew is false.
            if (duplicated != null && !isNew && !this.tavolo.getId().equals(duplicated.getId())) {
                valid = false;
                msg = msg + this.getString(Strings.errTableNumberExists) + "\n";
            }
        }

        // Drops the final newline before the toast is shown.
        if (!msg.isEmpty()) {
            msg = msg.substring(0, msg.length() - 1);
        }

        if (!valid) {
            Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }

        return valid;
    }

    public void btnAnnullaClick(View v) {
        KeyboardUtils.hideKeyboard(this, this.getCurrentFocus());
        this.setResult(RESULT_CANCELED);
        this.finish();
    }

    public void btnSalvaClick(View v) {
        // Disabled so a second tap cannot start another save. It is re-enabled here when
        // validation fails, and by the result callbacks when the save fails.
        this.findViewById(ViewIds.btnSave).setEnabled(false);
        TaskRequest req = null;
        boolean isNew = this.tavolo == null;
        if (this.validateForm(isNew)) {
            if (isNew) {
                // The Table is created only after validation passes, so a rejected form leaves
                // tavolo null and the form stays in create mode.
                this.tavolo = new Table();
                this.tavolo.setId(UuidUtils.randomUuid());
                this.tavolo.setUserId(this.userId);
            }

            // In edit mode the loaded object itself is changed, and it keeps these values even if
            // the update fails.
            this.tavolo.setLastModified(new Date());
            this.tavolo.setActive(((CheckBox)this.findViewById(ViewIds.chkActive)).isChecked());
            // validateForm has already confirmed this text is a positive int, so the parse cannot
            // throw.
            this.tavolo.setTableNumber(Integer.parseInt(((EditText)this.findViewById(ViewIds.tbTableNumber)).getText().toString()));
            this.tavolo.setName(((EditText)this.findViewById(ViewIds.tbName)).getText().toString());
            TaskRunner task;
            if (isNew) {
                req = new TaskRequest(this, TaskMode.ADD, this.tavolo);
                task = new TaskRunner(req);
            } else {
                req = new TaskRequest(this, TaskMode.EDIT, this.tavolo);
                task = new TaskRunner(req);
            }

            task.execute();
        } else {
            this.findViewById(ViewIds.btnSave).setEnabled(true);
        }

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("IdUtente")) {
            this.userId = savedInstanceState.getString("IdUtente");
        }

        // The table is reloaded by id; a missing key leaves tavolo null and keeps create mode.
        String id = savedInstanceState.getString("IdTavolo");
        if (id != null && !id.isEmpty()) {
            this.tavolo = TableDao.findById(this.getApplicationContext(), id);
        }

        // These bundle values replace the ones onCreate filled in, including the proposed table
        // number.
        FormViews.restoreInt(savedInstanceState, "numeroTavolo", this.findViewById(ViewIds.tbTableNumber));
        FormViews.restoreString(savedInstanceState, "nome", this.findViewById(ViewIds.tbName));
        FormViews.restoreBoolean(savedInstanceState, "attivo", this.findViewById(ViewIds.chkActive));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("IdUtente", this.userId);
        FormViews.saveEditText(outState, "nome", this.findViewById(ViewIds.tbName));
        FormViews.saveInt(outState, "numeroTavolo", this.findViewById(ViewIds.tbTableNumber));
        FormViews.saveBoolean(outState, "attivo", this.findViewById(ViewIds.chkActive));
        // The id is saved only while tavolo is set, so restoring brings back the same mode.
        if (this.tavolo != null) {
            outState.putString("IdTavolo", this.tavolo.getId());
        }

    }

    @Override
    public void onUpdateResult(boolean res) {
        if (res) {
            Toast.makeText(this.getApplicationContext(), this.getString(Strings.msgTableUpdated), Toast.LENGTH_LONG).show();
            KeyboardUtils.hideKeyboard(this, this.getCurrentFocus());
            // On failure the form stays open with the user's input.
            this.setResult(RESULT_OK);
            this.finish();
        } else {
            Toast.makeText(this.getApplicationContext(), this.getString(Strings.errTableUpdateFailed), Toast.LENGTH_LONG).show();
            KeyboardUtils.hideKeyboard(this, this.getCurrentFocus());
            this.findViewById(ViewIds.btnSave).setEnabled(true);
        }

    }

    @Override
    public boolean updateRemote(Record record) {
        // Writes the local row only after the server update succeeds, and returns the server
        // result.
        Table tavolo = (Table)record;
        boolean success = ApiClient.update(tavolo);
        if (success) {
            OrdersDbOps.updateById(this, tavolo, record.getId());
        }

        return success;
    }

    @Override
    public boolean insertRemote(Record record) {
        // Inserts into the local database only when the server insert succeeded.
        Table tavolo = (Table)record;
        boolean success = ApiClient.insert(tavolo);
        if (success) {
            OrdersDbOps.insert(this, tavolo);
        }

        return success;
    }

    @Override
    public void onInsertResult(boolean res) {
        // On success the new table is reported with RESULT_OK and the form closes.
        if (res) {
            Toast.makeText(this.getApplicationContext(), this.getString(Strings.msgTableAdded), Toast.LENGTH_LONG).show();
            KeyboardUtils.hideKeyboard(this, this.getCurrentFocus());
            this.setResult(RESULT_OK);
            this.finish();
        } else {
            Toast.makeText(this.getApplicationContext(), this.getString(Strings.errTableAddFailed), Toast.LENGTH_LONG).show();
            KeyboardUtils.hideKeyboard(this, this.getCurrentFocus());
            // The table was not added, so the next save inserts it again.
            this.tavolo = null;
            this.findViewById(ViewIds.btnSave).setEnabled(true);
        }

    }
}
