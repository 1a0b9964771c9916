/*
 * Shows a form for creating a new dish or editing a stored one; the choice depends on whether the
 * launching intent carries a course id. onCreate loads the dish into portata, fills the views,
 * loads the course types into the spinner and registers the camera and gallery launchers, whose
 * results set photoPath and show a preview. Saving goes through validateForm, then readForm, then
 * a TaskRunner built in ADD or EDIT mode with this activity as its SaveListener. insertRemote and
 * updateRemote write to the server and then to the local database, and the result callbacks either
 * close the form or re-enable the save button. onSaveInstanceState and onRestoreInstanceState
 * carry the form across recreation using matching string keys.
 */
package com.zallerex.ordersmanagement.Activities.Menu;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import androidx.activity.result.contract.ActivityResultContracts;
import app.dao.CourseDao;
import app.dao.CourseTypeDao;
import app.data.CourseType;
import app.data.Dish;
import app.orders.db.OrdersDbOps;
import app.print.BitmapUtils;
import app.print.FormViews;
import app.print.KeyboardUtils;
import app.print.UuidUtils;
import app.print.Validator;
import app.sorting.DescriptionComparator;

import res.Drawables;
import res.LayoutIds;
import res.Strings;
import res.ViewIds;

import callbacks.SaveListener;

import preferences.AppPreferences;

import app.model.Record;

import app.net.ApiClient;

import tasks.TaskMode;
import tasks.TaskRequest;
import app.async.TaskRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class AddPortata extends AppCompatActivity implements SaveListener {
    /**
     * The dish being edited, or null when the form creates a new one; btnSalvaClick uses this null
     * check to decide between ADD and EDIT. It is set in onCreate from the intent extra, or in
     * onRestoreInstanceState from the saved id.
     */
    private Dish portata;
    /**
     * Both launchers are registered in onCreate because registerForActivityResult has to be called
     * before the activity is started.
     */
    ActivityResultLauncher<Intent> cameraLauncher;
    ActivityResultLauncher<Intent> galleryLauncher;
    /**
     * Comes from the intent or the saved state, and is stamped only onto new dishes in readForm.
     */
    private String userId;
    /**
     * Path of a newly captured or picked image file. An empty or null value means there is no new
     * image, so readForm keeps the dish's stored photo bytes.
     */
    private String photoPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityAddPortata);
        Intent intent = getIntent();
        this.userId = intent.getStringExtra(this.getString(Strings.extraUserId));
        // The course id extra selects edit mode. Without it the active and visible-to-customer
        // boxes start ticked for a new dish.
        if (intent.hasExtra(this.getString(Strings.extraCourseId))) {
            this.portata = CourseDao.findById(this, intent.getStringExtra(this.getString(Strings.extraCourseId)));
            this.fillForm();
        } else {
            FormViews.setCheckState(this.findViewById(ViewIds.chkActive), true);
            FormViews.setCheckState(this.findViewById(ViewIds.chkVisibleToCustomer), true);
        }

        // Runs after portata is set so that loadTipi can preselect the dish's course type.
        this.loadTipi();
        View tb = this.findViewById(ViewIds.tbName);
        if (tb != null) {
            tb.requestFocus();
            KeyboardUtils.showKeyboard(this);
        }

        if (this.cameraLauncher == null) {
            this.cameraLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> {
                this.onCameraResult(result);
            });
        }

        if (this.galleryLauncher == null) {
            this.galleryLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> {
                this.onGalleryResult(result);
            });
        }

    }

    private void onCameraResult(ActivityResult result) {
        // A cancelled capture leaves photoPath as it was.
        if (result.getResultCode() == RESULT_OK) {
            // The captured image's path is read from the preferences entry prefPhotoPath, not from
            // the result intent. If that entry is empty, no preview is shown.
            this.photoPath = AppPreferences.getPreferences(this).getString(this.getResources().getString(Strings.prefPhotoPath), "");
            if (!this.photoPath.equals("")) {
                BitmapUtils.loadImageFile((ImageView)this.findViewById(ViewIds.imgPhoto), this.photoPath);
            }
        }

    }

    private void onGalleryResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            // The picked content URI is copied into a local file, so photoPath names a file, as it
            // does after a camera capture, and readForm can decode it and read its EXIF data.
            this.photoPath = BitmapUtils.copyImageToFile(this, result.getData().getData());
            BitmapUtils.loadImageFile((ImageView)this.findViewById(ViewIds.imgPhoto), this.photoPath);
        }

    }

    /**
     * Requires portata to be non-null; it copies every stored field into its view.
     */
    private void fillForm() {
        FormViews.setEditText(this.findViewById(ViewIds.tbName), this.portata.getName());
        FormViews.setDoubleText(this.findViewById(ViewIds.tbCost), this.portata.getCost());
        FormViews.setEditText(this.findViewById(ViewIds.tbDescription), this.portata.getDescription());
        // Only the stored bytes are shown here and photoPath stays empty, so readForm keeps these
        // bytes unless a new image is chosen.
        BitmapUtils.showImageBytes((ImageView)this.findViewById(ViewIds.imgPhoto), this.portata.getPhoto());
        FormViews.setCheckState(this.findViewById(ViewIds.chkTrackStock), this.portata.isTrackStock());
        // The stock fields below are filled even when hidden, so they hold the
        // stored values if the checkbox is ticked later.
        if (this.portata.isTrackStock()) {
            this.findViewById(ViewIds.layoutStock).setVisibility(View.VISIBLE);
        }

        FormViews.setIntText(this.findViewById(ViewIds.tbStock), this.portata.getStock());
        FormViews.setIntText(this.findViewById(ViewIds.tbStockAlert), this.portata.getStockAlert());
        FormViews.setCheckState(this.findViewById(ViewIds.chkActive), this.portata.isActive());
        FormViews.setCheckState(this.findViewById(ViewIds.chkVisibleToCustomer), this.portata.isVisibleToCustomer());
    }

    /**
     * Fills the spinner with all course types sorted by DescriptionComparator and, in edit mode,
     * selects the dish's type. onRestoreInstanceState calls it again, which replaces the adapter
     * before the saved type is reselected.
     */
    private void loadTipi() {
        ArrayList<CourseType> tipi = CourseTypeDao.findAll(this);
        Collections.sort(tipi, new DescriptionComparator());
        ArrayAdapter<CourseType> dataAdapter = new ArrayAdapter(this, LayoutIds.spinnerItem, tipi);
        Spinner spTipo = this.findViewById(ViewIds.spCourseType);
        spTipo.setAdapter(dataAdapter);
        if (this.portata != null) {
            this.selectTipo(spTipo, this.portata.getCourseTypeId());
        }

    }

    /**
     * Scans the items in order and selects the first whose id equals the given id. If none
     * matches, the current selection is left as it is.
     */
    private void selectTipo(Spinner spinner, String id) {
        for(int i = 0; i < spinner.getCount(); ++i) {
            CourseType tipo = (CourseType)spinner.getItemAtPosition(i);
            if (tipo.getId().equals(id)) {
                spinner.setSelection(i);
                return;
            }
        }

    }

    /**
     * Must run only after validateForm has passed, because the cost and stock parses below would
     * throw on invalid text. A new dish gets a fresh UUID and the user id; in edit mode the object
     * in portata is modified in place and stays modified even if the save later fails.
     */
    private Dish readForm(boolean isNew) {
        Dish portata = null;
        if (isNew) {
            portata = new Dish();
            portata.setId(UuidUtils.randomUuid());
            portata.setUserId(this.userId);
        } else {
            portata = this.portata;
        }

        ExifInterface exif = null;
        // A new image file takes priority. It is decoded, rotated and scaled through
        // applyExifAndScale, and stored as JPEG bytes at quality 80.
        if (this.photoPath != null && !this.photoPath.isEmpty()) {
            Bitmap img = BitmapFactory.decodeFile(this.photoPath);

            try {
                // If EXIF cannot be read, exif stays null and the image is scaled without EXIF
                // data, as the placeholder is below.
                exif = new ExifInterface(this.photoPath);
            } catch (IOException e) {
                e.printStackTrace();
            }

            img = BitmapUtils.applyExifAndScale(img, exif);
            // When decoding or scaling returns null, the dish's photo bytes are left unchanged.
            if (img != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                img.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                portata.setPhoto(stream.toByteArray());
            }
        } else if (portata.getPhoto() == null) {
            Bitmap icon = BitmapFactory.decodeResource(this.getResources(), Drawables.placeholder);
            Bitmap scaledIcon = BitmapUtils.applyExifAndScale(icon, null);
            if (scaledIcon != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                scaledIcon.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                portata.setPhoto(stream.toByteArray());
            }
        }

        portata.setLastModified(new Date());
        // validateForm has already rejected an empty selection, so getSelectedItem is non-null
        // here.
        portata.setCourseTypeId(((CourseType)((Spinner)this.findViewById(ViewIds.spCourseType)).getSelectedItem()).getId());
        portata.setName(((EditText)this.findViewById(ViewIds.tbName)).getText().toString());
        portata.setDescription(((EditText)this.findViewById(ViewIds.tbDescription)).getText().toString());
        portata.setCost(Double.parseDouble(((EditText)this.findViewById(ViewIds.tbCost)).getText().toString()));
        portata.setActive(((CheckBox)this.findViewById(ViewIds.chkActive)).isChecked());
        portata.setVisibleToCustomer(((CheckBox)this.findViewById(ViewIds.chkVisibleToCustomer)).isChecked());
        portata.setTrackStock(((CheckBox)this.findViewById(ViewIds.chkTrackStock)).isChecked());
        // The stock setters run only for non-empty text. Clearing a field therefore keeps the
        // value already on the dish: editing a dish with stock 5 and clearing the box saves 5.
        String stock = ((EditText)this.findViewById(ViewIds.tbStock)).getText().toString();
        String stockAlert = ((EditText)this.findViewById(ViewIds.tbStockAlert)).getText().toString();
        if (!stock.isEmpty()) {
            portata.setStock(Integer.parseInt(stock));
        }

        if (!stockAlert.isEmpty()) {
            portata.setStockAlert(Integer.parseInt(stockAlert));
        }

        return portata;
    }

    /**
     * Runs every check and collects one message line per failed check, then shows them all in a
     * single toast. The name-uniqueness lookup runs only if the type and name checks have passed.
     */
    private boolean validateForm(boolean isNew) {
        String msg = "";
        boolean valid = true;
        Spinner spinner = this.findViewById(ViewIds.spCourseType);
        if (Validator.isNull(spinner.getSelectedItem())) {
            valid = false;
            msg = msg + this.getString(Strings.errCourseTypeRequired) + "\n";
        }

        if (!Validator.isNotEmpty(((EditText)this.findViewById(ViewIds.tbName)).getText().toString())) {
            valid = false;
            msg = msg + this.getString(Strings.errNameRequired) + "\n";
        }

        Record duplicated = null;
        if (valid) {
            // A new dish fails on any record with the same exact name. An edited dish fails only
            // when the match is another record, so saving a dish under its own unchanged name
            // passes.
            duplicated = CourseDao.findByExactName(this, ((EditText)this.findViewById(ViewIds.tbName)).getText().toString(), null);
            if (isNew && duplicated != null) {
                valid = false;
                msg = msg + this.getString(Strings.errCourseNameExists) + "\n";
            } else if (duplicated != null && !duplicated.getId().equals(this.portata.getId())) {
                valid = false;
                msg = msg + this.getString(Strings.errCourseNameExists) + "\n";
            }
        }

        if (!Validator.isNumber(((EditText)this.findViewById(ViewIds.tbCost)).getText().toString())) {
            valid = false;
            msg = msg + this.getString(Strings.errCostRequired) + "\n";
        }

        // The stock fields may be empty, but a number too large for an int cannot be read.
        String stock = ((EditText)this.findViewById(ViewIds.tbStock)).getText().toString();
        String stockAlert = ((EditText)this.findViewById(ViewIds.tbStockAlert)).getText().toString();
        if ((!stock.isEmpty() && !Validator.isInteger(stock)) || (!stockAlert.isEmpty() && !Validator.isInteger(stockAlert))) {
            valid = false;
            msg = msg + this.getString(Strings.errStockInvalid) + "\n";
        }

        // Drops the final newline: two errors give "A\nB\n", which becomes "A\nB".
        if (!msg.isEmpty()) {
            msg = msg.substring(0, msg.length() - 1);
        }

        if (!valid) {
            Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }

        return valid;
    }

    /**
     * Closes the form with RESULT_CANCELED and discards any changes.
     */
    public void btnAnnullaClick(View v) {
        KeyboardUtils.hideKeyboard(this, this.getCurrentFocus());
        this.setResult(RESULT_CANCELED);
        this.finish();
    }

    public void btnSalvaClick(View v) {
        // Disabled first so a second tap cannot start a second save. It is re-enabled here when
        // validation fails, and by the result callbacks when the save fails.
        this.findViewById(ViewIds.btnSave).setEnabled(false);
        boolean isNew = this.portata == null;
        if (this.validateForm(isNew)) {
            TaskRequest req = null;
            // readForm comes after validation so that its number parsing cannot throw.
            Dish portata = this.readForm(isNew);
            TaskRunner task;
            if (isNew) {
                req = new TaskRequest(this, TaskMode.ADD, portata);
                task = new TaskRunner(req);
            } else {
                req = new TaskRequest(this, TaskMode.EDIT, portata);
                task = new TaskRunner(req);
            }

            // The save button stays disabled until onInsertResult or onUpdateResult runs.
            task.execute();
        } else {
            this.findViewById(ViewIds.btnSave).setEnabled(true);
        }

    }

    public void btnScattaFotoClick(View v) {
        // Capture needs both camera and storage grants. Only the camera
        // is requested here (code 2), and storage is asked for afterwards in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // With both grants already held, capture starts at once without any permission prompt.
            BitmapUtils.startCameraCapture(this, this.cameraLauncher);
        } else {
            KeyboardUtils.hideKeyboard(this, this.getCurrentFocus());
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
        }

    }

    /**
     * Picking a photo checks only the storage permission. If it is missing, request code 4 is used
     * and onRequestPermissionsResult opens the picker.
     */
    public void btnSelezionaFotoClick(View v) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            this.galleryLauncher.launch(Intent.createChooser(intent, this.getString(Strings.selectPhotoTitle)));
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
        }

    }

    /**
     * Hiding the stock section does not clear its fields, so readForm still saves whatever text
     * they hold.
     */
    public void chkGestisciMagazzinoClick(View v) {
        if (((CheckBox)v).isChecked()) {
            this.findViewById(ViewIds.layoutStock).setVisibility(View.VISIBLE);
            this.findViewById(ViewIds.tbStock).requestFocus();
        } else {
            KeyboardUtils.hideKeyboard(this, this.getCurrentFocus());
            this.findViewById(ViewIds.layoutStock).setVisibility(View.GONE);
        }

    }

    // 1: storage after camera, 2: camera, 4: storage for picking a photo
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Intent intent;
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    BitmapUtils.startCameraCapture(this, this.cameraLauncher);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // After the camera grant, storage is not checked on API 33 (TIRAMISU) and
                    // above and capture starts directly. On lower APIs a missing storage grant is
                    // requested with code 1, and that grant then starts capture.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        BitmapUtils.startCameraCapture(this, this.cameraLauncher);
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                }
                break;
            // Code 3 does nothing, the same as any unlisted code.
            case 3:
            default:
                break;
            case 4:
                // Since && binds tighter than ||, on API 33 and above the picker opens even when
                // the grant was denied or grantResults is empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    this.galleryLauncher.launch(Intent.createChooser(intent, this.getString(Strings.selectPhotoTitle)));
                }
        }

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so the values restored here replace the ones onCreate filled
        // from the intent. The keys must match those written in onSaveInstanceState.
        if (savedInstanceState.containsKey("IdUtente")) {
            this.userId = savedInstanceState.getString("IdUtente");
        }

        if (savedInstanceState.containsKey("percorsoFoto")) {
            this.photoPath = savedInstanceState.getString("percorsoFoto");
        }

        // The dish is reloaded from the DAO by its id, so portata holds the stored record while
        // the views hold the user's unsaved input. A missing id leaves portata null, and the form
        // stays in create mode.
        String id = savedInstanceState.getString("IdPortata");
        if (id != null && !id.isEmpty()) {
            this.portata = CourseDao.findById(this.getApplicationContext(), id);
        }

        Spinner spTipo = this.findViewById(ViewIds.spCourseType);
        if (spTipo != null) {
            // The spinner is refilled first, so the saved type id can then override the dish's own
            // type.
            this.loadTipi();
            if (savedInstanceState.containsKey("IdTipo")) {
                this.selectTipo(spTipo, savedInstanceState.getString("IdTipo"));
            }
        }

        FormViews.restoreString(savedInstanceState, "nome", this.findViewById(ViewIds.tbName));
        FormViews.restoreDouble(savedInstanceState, "costo", this.findViewById(ViewIds.tbCost));
        FormViews.restoreString(savedInstanceState, "descrizione", this.findViewById(ViewIds.tbDescription));
        FormViews.restoreBoolean(savedInstanceState, "gestisci_magazzino", this.findViewById(ViewIds.chkTrackStock));
        FormViews.restoreBoolean(savedInstanceState, "attivo", this.findViewById(ViewIds.chkActive));
        FormViews.restoreBoolean(savedInstanceState, "visibile_a_cliente", this.findViewById(ViewIds.chkVisibleToCustomer));
        FormViews.restoreInt(savedInstanceState, "giacenza_magazzino", this.findViewById(ViewIds.tbStock));
        FormViews.restoreInt(savedInstanceState, "soglia_alert_magazzino", this.findViewById(ViewIds.tbStockAlert));
        ImageView im = this.findViewById(ViewIds.imgPhoto);
        if (im != null) {
            // A newly chosen file takes priority over the stored bytes, which keeps an unsaved
            // image across recreation.
            if (this.photoPath != null && !this.photoPath.isEmpty()) {
                BitmapUtils.loadImageFile(im, this.photoPath);
            } else if (this.portata != null && this.portata.getPhoto() != null) {
                BitmapUtils.showImageBytes(im, this.portata.getPhoto());
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("IdUtente", this.userId);
        // Saving photoPath lets a captured or picked image that has not been saved yet survive
        // recreation.
        outState.putString("percorsoFoto", this.photoPath);
        Spinner spTipo = this.findViewById(ViewIds.spCourseType);
        if (spTipo != null) {
            CourseType tp = (CourseType)spTipo.getSelectedItem();
            if (tp != null) {
                outState.putString("IdTipo", tp.getId());
            }
        }

        FormViews.saveEditText(outState, "nome", this.findViewById(ViewIds.tbName));
        FormViews.saveDouble(outState, "costo", this.findViewById(ViewIds.tbCost));
        FormViews.saveEditText(outState, "descrizione", this.findViewById(ViewIds.tbDescription));
        FormViews.saveBoolean(outState, "gestisci_magazzino", this.findViewById(ViewIds.chkTrackStock));
        FormViews.saveBoolean(outState, "attivo", this.findViewById(ViewIds.chkActive));
        FormViews.saveBoolean(outState, "visibile_a_cliente", this.findViewById(ViewIds.chkVisibleToCustomer));
        FormViews.saveInt(outState, "giacenza_magazzino", this.findViewById(ViewIds.tbStock));
        FormViews.saveInt(outState, "soglia_alert_magazzino", this.findViewById(ViewIds.tbStockAlert));
        // The id is written only in edit mode; its absence on restore keeps the form creating a
        // new dish.
        if (this.portata != null) {
            outState.putString("IdPortata", this.portata.getId());
        }

    }

    @Override
    public boolean insertRemote(Record record) {
        Dish portata = (Dish)record;
        boolean success = ApiClient.insert(portata);
        if (success) {
            OrdersDbOps.insert(this, portata);
        }

        return success;
    }

    @Override
    public void onInsertResult(boolean res) {
        if (res) {
            Toast.makeText(this.getApplicationContext(), this.getString(Strings.msgCourseAdded), Toast.LENGTH_LONG).show();
            KeyboardUtils.hideKeyboard(this, this.getCurrentFocus());
            // On failure the form stays open with the user's input.
            this.setResult(RESULT_OK);
            this.finish();
        } else {
            Toast.makeText(this.getApplicationContext(), this.getString(Strings.errCourseAddFailed), Toast.LENGTH_LONG).show();
            KeyboardUtils.hideKeyboard(this, this.getCurrentFocus());
            this.findViewById(ViewIds.btnSave).setEnabled(true);
        }

    }

    @Override
    public boolean updateRemote(Record record) {
        Dish portata = (Dish)record;
        boolean success = ApiClient.update(portata);
        if (success) {
            OrdersDbOps.updateById(this, portata, record.getId());
        }

        return success;
    }

    @Override
    public void onUpdateResult(boolean res) {
        // On failure the button is re-enabled and the form keeps its input, as in onInsertResult.
        if (res) {
            Toast.makeText(this.getApplicationContext(), this.getString(Strings.msgCourseUpdated), Toast.LENGTH_LONG).show();
            KeyboardUtils.hideKeyboard(this, this.getCurrentFocus());
            this.setResult(RESULT_OK);
            this.finish();
        } else {
            Toast.makeText(this.getApplicationContext(), this.getString(Strings.errCourseUpdateFailed), Toast.LENGTH_LONG).show();
            KeyboardUtils.hideKeyboard(this, this.getCurrentFocus());
            this.findViewById(ViewIds.btnSave).setEnabled(true);
        }

    }
}
