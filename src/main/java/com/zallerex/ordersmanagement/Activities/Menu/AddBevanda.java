/*
 * Lets the user create or edit one drink: onCreate picks the mode from the intent, fills the form
 * and the beverage type spinner, and registers the camera and gallery launchers whose results set
 * photoPath. Save disables its button, validates the form, copies the views into a Drink (a new
 * one with a random id, or the loaded drink itself) and runs a TaskRequest in ADD or EDIT mode.
 * insertRemote or updateRemote write to the backend first and to the local database only after
 * that succeeds; onInsertResult or onUpdateResult then close the form or re-enable Save.
 * onSaveInstanceState and onRestoreInstanceState carry the ids, the photo path and every field
 * across a recreation.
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
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import app.dao.DrinkDao;
import app.dao.DrinkTypeDao;
import app.data.BeverageType;
import app.data.Drink;
import app.orders.db.OrdersDbOps;
import app.print.BitmapUtils;
import app.print.FormViews;
import app.print.KeyboardUtils;
import app.print.UuidUtils;
import app.print.Validator;
import app.sorting.LabelComparator;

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

/**
 * Form activity that creates a drink when started without a drink id extra and edits the stored
 * drink otherwise. It works like AddPortata, with the drink's beverage type in the spinner.
 */
public class AddBevanda extends AppCompatActivity implements SaveListener {
    /**
     * The drink being edited, loaded by id in onCreate or onRestoreInstanceState; it stays null in
     * create mode, and btnSalvaClick uses that null to choose ADD over EDIT.
     */
    private Drink bevanda;
    /**
     * Starts the capture through BitmapUtils.startCameraCapture; its result goes to
     * onCameraResult.
     */
    ActivityResultLauncher<Intent> cameraLauncher;
    /**
     * Launches the chooser built in openGallery; its result goes to onGalleryResult.
     */
    ActivityResultLauncher<Intent> galleryLauncher;
    /**
     * Owner id read from the intent and kept across recreation; readForm assigns it only to a new
     * drink, never to an edited one.
     */
    private String userId;
    /**
     * Local file path of a photo chosen or captured in this session. Empty means none, and
     * readForm then keeps the existing photo bytes.
     */
    private String photoPath = "";

    /**
     * The launchers are registered here because registerForActivityResult must be called before
     * the activity is started; registering later would throw.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_add_bevanda);
        Intent intent = getIntent();
        userId = intent.getStringExtra(getString(Strings.key_id_utente));
        // The drink id extra selects edit mode; bevanda stays null for a new drink.
        if (intent.hasExtra(getString(Strings.key_id_bevanda))) {
            bevanda = DrinkDao.findById(this, intent.getStringExtra(getString(Strings.key_id_bevanda)));
            fillForm();
        } else {
            // A new drink starts active and visible to customers; in edit mode fillForm copies the
            // stored flags instead.
            FormViews.setCheckState(findViewById(ViewIds.chkActive), true);
            FormViews.setCheckState(findViewById(ViewIds.chkVisibleToCustomer), true);
        }

        // Runs after bevanda is set, so that in edit mode the spinner can select the drink's own
        // type.
        loadTipi();
        View tb = findViewById(ViewIds.tbName);
        if (tb != null) {
            tb.requestFocus();
            KeyboardUtils.showKeyboard(this);
        }

        if (cameraLauncher == null) {
            cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onCameraResult);
        }
        if (galleryLauncher == null) {
            galleryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onGalleryResult);
        }
    }

    /**
     * A cancelled capture leaves photoPath as it was. An empty stored path also sets photoPath to
     * empty, so readForm then keeps the existing photo bytes.
     */
    private void onCameraResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            // The camera writes to the file whose path startCameraCapture stored in preferences.
            photoPath = AppPreferences.getPreferences(this).getString(getString(Strings.photoPathKey), "");
            if (!photoPath.equals("")) {
                BitmapUtils.loadImageFile((ImageView) findViewById(ViewIds.imgPhoto), photoPath);
            }
        }
    }

    /**
     * The picked content is copied into a local file so that readForm can decode it and read its
     * EXIF data from a plain path; a cancelled pick leaves photoPath unchanged.
     */
    private void onGalleryResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            photoPath = BitmapUtils.copyImageToFile(this, result.getData().getData());
            BitmapUtils.loadImageFile((ImageView) findViewById(ViewIds.imgPhoto), photoPath);
        }
    }

    /**
     * Copies the loaded drink into the views and requires bevanda to be non-null. The stock
     * section is only made visible here, never hidden, so when stock is not managed it keeps the
     * visibility the layout gives it.
     */
    private void fillForm() {
        FormViews.setEditText(findViewById(ViewIds.tbName), bevanda.getName());
        FormViews.setDoubleText(findViewById(ViewIds.tbCost), bevanda.getCost());
        FormViews.setEditText(findViewById(ViewIds.tbDescription), bevanda.getDescription());
        BitmapUtils.showImageBytes((ImageView) findViewById(ViewIds.imgPhoto), bevanda.getPhoto());
        FormViews.setCheckState(findViewById(ViewIds.chkTrackStock), bevanda.isManageInStock());
        if (bevanda.isManageInStock()) {
            findViewById(ViewIds.layoutStock).setVisibility(View.VISIBLE);
        }

        // The stock numbers are filled even when stock is not managed, so they are already there
        // if the user checks the stock box.
        FormViews.setIntText(findViewById(ViewIds.tbStock), bevanda.getStockQuantity());
        FormViews.setIntText(findViewById(ViewIds.tbStockAlert), bevanda.getAlertThreshold());
        FormViews.setCheckState(findViewById(ViewIds.chkActive), bevanda.isActive());
        FormViews.setCheckState(findViewById(ViewIds.chkVisibleToCustomer), bevanda.isVisibleToCustomer());
    }

    /**
     * Fills the spinner with all beverage types sorted by LabelComparator and, in edit mode,
     * selects the drink's type; in create mode the spinner starts on its first item.
     */
    private void loadTipi() {
        ArrayList<BeverageType> tipi = DrinkTypeDao.findAll(this);
        Collections.sort(tipi, new LabelComparator());
        ArrayAdapter<BeverageType> dataAdapter = new ArrayAdapter(this, LayoutIds.spinnerItem, tipi);
        Spinner spTipo = findViewById(ViewIds.spDrinkType);
        spTipo.setAdapter(dataAdapter);
        if (bevanda != null) {
            selectTipo(spTipo, bevanda.getTypeId());
        }
    }

    /**
     * Linear search by id; an id that matches no item, null included, leaves the current selection
     * unchanged.
     */
    private void selectTipo(Spinner spinner, String id) {
        for (int i = 0; i < spinner.getCount(); ++i) {
            BeverageType tipo = (BeverageType) spinner.getItemAtPosition(i);
            if (tipo.getId().equals(id)) {
                spinner.setSelection(i);
                return;
            }
        }
    }

    /**
     * Builds the Drink to save from the views and expects validateForm to have passed, since cost
     * and stock are parsed without a catch. For an edit it changes this.bevanda in place, so the
     * held drink carries the new values whether or not the save later succeeds.
     */
    private Drink readForm(boolean isNew) {
        Drink bevanda;
        if (isNew) {
            bevanda = new Drink();
            // A new drink gets a random UUID as its id and the current user as its owner.
            bevanda.setId(UuidUtils.randomUuid());
            bevanda.setUserId(userId);
        } else {
            bevanda = this.bevanda;
        }

        // A photo chosen in this session is decoded from its file, turned and scaled by
        // applyExifAndScale using its EXIF data, and stored as JPEG bytes at quality 80.
        if (photoPath != null && !photoPath.isEmpty()) {
            Bitmap img = BitmapFactory.decodeFile(photoPath);
            ExifInterface exif = null;
            // If the EXIF data cannot be read, exif stays null, and applyExifAndScale then gets
            // null just as it does for the placeholder below.
            try {
                exif = new ExifInterface(photoPath);
            } catch (IOException e) {
                e.printStackTrace();
            }

            img = BitmapUtils.applyExifAndScale(img, exif);
            // When applyExifAndScale returns null, the drink's photo bytes are left as they were.
            if (img != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                img.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                bevanda.setPhoto(stream.toByteArray());
            }
        } else if (bevanda.getPhoto() == null) {
            Bitmap icon = BitmapFactory.decodeResource(getResources(), Drawables.placeholder);
            Bitmap scaledIcon = BitmapUtils.applyExifAndScale(icon, null);
            if (scaledIcon != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                scaledIcon.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                bevanda.setPhoto(stream.toByteArray());
            }
        }

        // The last-modified time is set to now in both modes.
        bevanda.setLastModified(new Date());
        // getSelectedItem is non-null here because validateForm rejects a form with no type
        // selected.
        bevanda.setTypeId(((BeverageType) ((Spinner) findViewById(ViewIds.spDrinkType)).getSelectedItem()).getId());
        bevanda.setName(((EditText) findViewById(ViewIds.tbName)).getText().toString());
        bevanda.setDescription(((EditText) findViewById(ViewIds.tbDescription)).getText().toString());
        // The cost text was checked with Validator.isNumber in validateForm before this parse.
        bevanda.setCost(Double.parseDouble(((EditText) findViewById(ViewIds.tbCost)).getText().toString()));
        bevanda.setActive(((CheckBox) findViewById(ViewIds.chkActive)).isChecked());
        bevanda.setVisibleToCustomer(((CheckBox) findViewById(ViewIds.chkVisibleToCustomer)).isChecked());
        bevanda.setManageInStock(((CheckBox) findViewById(ViewIds.chkTrackStock)).isChecked());
        String stock = ((EditText) findViewById(ViewIds.tbStock)).getText().toString();
        String stockAlert = ((EditText) findViewById(ViewIds.tbStockAlert)).getText().toString();
        // An empty stock field leaves the drink's value alone: a new Drink keeps its default, and
        // an edited one keeps its stored number.
        if (!stock.isEmpty()) {
            bevanda.setStockQuantity(Integer.parseInt(stock));
        }
        if (!stockAlert.isEmpty()) {
            bevanda.setAlertThreshold(Integer.parseInt(stockAlert));
        }

        return bevanda;
    }

    /**
     * Runs every check rather than stopping at the first failure, gathers the messages one per
     * line, shows them in a single long toast and returns whether all checks passed. The
     * duplicate-name lookup runs only when the type and the name are valid, so an empty name is
     * never looked up.
     */
    private boolean validateForm(boolean isNew) {
        String msg = "";
        boolean valid = true;
        Spinner spinner = findViewById(ViewIds.spDrinkType);
        if (Validator.isNull(spinner.getSelectedItem())) {
            valid = false;
            msg = msg + getString(Strings.errDrinkTypeRequired) + "\n";
        }

        if (!Validator.isNotEmpty(((EditText) findViewById(ViewIds.tbName)).getText().toString())) {
            valid = false;
            msg = msg + getString(Strings.errNameRequired) + "\n";
        }

        if (valid) {
            // A drink with exactly this name is a duplicate unless, when editing, it is the drink
            // itself. For example, saving drink A with its own name passes, but saving it with
            // drink B's name fails.
            Record duplicated = DrinkDao.findByExactName(this, ((EditText) findViewById(ViewIds.tbName)).getText().toString(), null);
            if (duplicated != null && (isNew || !duplicated.getId().equals(bevanda.getId()))) {
                valid = false;
                msg = msg + getString(Strings.errDrinkNameExists) + "\n";
            }
        }

        if (!Validator.isNumber(((EditText) findViewById(ViewIds.tbCost)).getText().toString())) {
            valid = false;
            msg = msg + getString(Strings.errCostRequired) + "\n";
        }

        // The stock fields may be empty, but a number too large for an int cannot be read.
        String stock = ((EditText) findViewById(ViewIds.tbStock)).getText().toString();
        String stockAlert = ((EditText) findViewById(ViewIds.tbStockAlert)).getText().toString();
        if ((!stock.isEmpty() && !Validator.isInteger(stock)) || (!stockAlert.isEmpty() && !Validator.isInteger(stockAlert))) {
            valid = false;
            msg = msg + getString(Strings.errStockInvalid) + "\n";
        }

        if (!msg.isEmpty()) {
            // Drops the newline left after the last message.
            msg = msg.substring(0, msg.length() - 1);
        }
        if (!valid) {
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }
        return valid;
    }

    public void btnAnnullaClick(View v) {
        KeyboardUtils.hideKeyboard(this, getCurrentFocus());
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Save is disabled at once so a second tap cannot start a second save. It is enabled again
     * here when validation fails, or by the result callbacks when the save fails.
     */
    public void btnSalvaClick(View v) {
        findViewById(ViewIds.btnSave).setEnabled(false);
        boolean isNew = bevanda == null;
        if (validateForm(isNew)) {
            Drink bevanda = readForm(isNew);
            // The mode tells TaskRequest whether to call insertRemote or updateRemote with this
            // drink.
            new TaskRunner(new TaskRequest(this, isNew ? TaskMode.ADD : TaskMode.EDIT, bevanda)).execute();
        } else {
            findViewById(ViewIds.btnSave).setEnabled(true);
        }
    }

    /**
     * Capture needs both camera and storage permission. When either is missing, only CAMERA is
     * requested, with code 2, and onRequestPermissionsResult asks for storage after it is granted.
     */
    public void btnScattaFotoClick(View v) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            BitmapUtils.startCameraCapture(this, cameraLauncher);
        } else {
            KeyboardUtils.hideKeyboard(this, getCurrentFocus());
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
        }
    }

    /**
     * Picking needs storage permission; without it the permission is requested with code 4, and
     * the gallery opens from onRequestPermissionsResult.
     */
    public void btnSelezionaFotoClick(View v) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            openGallery();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
        }
    }

    /**
     * ACTION_GET_CONTENT for any image type, wrapped in a chooser titled from resources.
     */
    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        galleryLauncher.launch(Intent.createChooser(intent, getString(Strings.selectPhotoTitle)));
    }

    /**
     * Checked shows the stock fields and focuses the quantity; unchecked hides them and the
     * keyboard. The field values are kept either way, and readForm reads them in both cases.
     */
    public void chkGestisciMagazzinoClick(View v) {
        if (((CheckBox) v).isChecked()) {
            findViewById(ViewIds.layoutStock).setVisibility(View.VISIBLE);
            findViewById(ViewIds.tbStock).requestFocus();
        } else {
            KeyboardUtils.hideKeyboard(this, getCurrentFocus());
            findViewById(ViewIds.layoutStock).setVisibility(View.GONE);
        }
    }

    // 1: storage after camera, 2: camera, 4: storage for picking a photo
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because each request asks for one permission; an empty
        // result counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        switch (requestCode) {
            case 1:
                if (granted) {
                    BitmapUtils.startCameraCapture(this, cameraLauncher);
                }
                break;
            case 2:
                if (granted) {
                    // After CAMERA is granted, storage is requested next with code 1 unless it is
                    // already held; from Android 13 (TIRAMISU) the camera starts without it.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        BitmapUtils.startCameraCapture(this, cameraLauncher);
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                }
                break;
            case 4:
                // From Android 13 the gallery opens even when storage permission is denied.
                if (granted || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    openGallery();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs after onCreate, which has already filled the form from the drink in edit mode; the
     * saved values then replace it. The spinner is refilled and set to the saved type, so the
     * user's choice wins over the drink's stored type.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("IdUtente")) {
            userId = savedInstanceState.getString("IdUtente");
        }
        if (savedInstanceState.containsKey("percorsoFoto")) {
            photoPath = savedInstanceState.getString("percorsoFoto");
        }

        // IdBevanda is written only in edit mode, so a null or empty id leaves bevanda as onCreate
        // set it.
        String id = savedInstanceState.getString("IdBevanda");
        if (id != null && !id.isEmpty()) {
            bevanda = DrinkDao.findById(getApplicationContext(), id);
        }

        Spinner spTipo = findViewById(ViewIds.spDrinkType);
        if (spTipo != null) {
            loadTipi();
            if (savedInstanceState.containsKey("IdTipo")) {
                selectTipo(spTipo, savedInstanceState.getString("IdTipo"));
            }
        }

        FormViews.restoreString(savedInstanceState, "nome", findViewById(ViewIds.tbName));
        FormViews.restoreDouble(savedInstanceState, "costo", findViewById(ViewIds.tbCost));
        FormViews.restoreString(savedInstanceState, "descrizione", findViewById(ViewIds.tbDescription));
        FormViews.restoreBoolean(savedInstanceState, "gestisci_magazzino", findViewById(ViewIds.chkTrackStock));
        FormViews.restoreBoolean(savedInstanceState, "attivo", findViewById(ViewIds.chkActive));
        FormViews.restoreBoolean(savedInstanceState, "visibile_a_cliente", findViewById(ViewIds.chkVisibleToCustomer));
        FormViews.restoreInt(savedInstanceState, "giacenza_magazzino", findViewById(ViewIds.tbStock));
        FormViews.restoreInt(savedInstanceState, "soglia_alert_magazzino", findViewById(ViewIds.tbStockAlert));
        // The preview prefers the photo file from this session and falls back to the stored photo
        // bytes.
        ImageView im = findViewById(ViewIds.imgPhoto);
        if (im != null) {
            if (photoPath != null && !photoPath.isEmpty()) {
                BitmapUtils.loadImageFile(im, photoPath);
            } else if (bevanda != null && bevanda.getPhoto() != null) {
                BitmapUtils.showImageBytes(im, bevanda.getPhoto());
            }
        }
    }

    /**
     * Every key written here must match the one read in onRestoreInstanceState, or that value is
     * lost on recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("IdUtente", userId);
        outState.putString("percorsoFoto", photoPath);
        Spinner spTipo = findViewById(ViewIds.spDrinkType);
        if (spTipo != null && spTipo.getSelectedItem() != null) {
            outState.putString("IdTipo", ((BeverageType) spTipo.getSelectedItem()).getId());
        }

        FormViews.saveEditText(outState, "nome", findViewById(ViewIds.tbName));
        FormViews.saveDouble(outState, "costo", findViewById(ViewIds.tbCost));
        FormViews.saveEditText(outState, "descrizione", findViewById(ViewIds.tbDescription));
        FormViews.saveBoolean(outState, "gestisci_magazzino", findViewById(ViewIds.chkTrackStock));
        FormViews.saveBoolean(outState, "attivo", findViewById(ViewIds.chkActive));
        FormViews.saveBoolean(outState, "visibile_a_cliente", findViewById(ViewIds.chkVisibleToCustomer));
        FormViews.saveInt(outState, "giacenza_magazzino", findViewById(ViewIds.tbStock));
        FormViews.saveInt(outState, "soglia_alert_magazzino", findViewById(ViewIds.tbStockAlert));
        if (bevanda != null) {
            outState.putString("IdBevanda", bevanda.getId());
        }
    }

    @Override
    public boolean insertRemote(Record record) {
        Drink bevanda = (Drink) record;
        boolean success = ApiClient.insert(bevanda);
        // The local insert follows only a successful remote insert.
        if (success) {
            OrdersDbOps.insert(this, bevanda);
        }
        return success;
    }

    /**
     * On success it returns RESULT_OK and closes the form. On failure it keeps the form and its
     * input and re-enables Save so the user can try again.
     */
    @Override
    public void onInsertResult(boolean res) {
        if (res) {
            Toast.makeText(getApplicationContext(), getString(Strings.msgDrinkAdded), Toast.LENGTH_LONG).show();
            KeyboardUtils.hideKeyboard(this, getCurrentFocus());
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(getApplicationContext(), getString(Strings.errDrinkAddFailed), Toast.LENGTH_LONG).show();
            KeyboardUtils.hideKeyboard(this, getCurrentFocus());
            findViewById(ViewIds.btnSave).setEnabled(true);
        }
    }

    @Override
    public boolean updateRemote(Record record) {
        Drink bevanda = (Drink) record;
        boolean success = ApiClient.update(bevanda);
        if (success) {
            OrdersDbOps.updateById(this, bevanda, record.getId());
        }
        return success;
    }

    @Override
    public void onUpdateResult(boolean res) {
        if (res) {
            Toast.makeText(getApplicationContext(), getString(Strings.msgDrinkUpdated), Toast.LENGTH_LONG).show();
            KeyboardUtils.hideKeyboard(this, getCurrentFocus());
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(getApplicationContext(), getString(Strings.errDrinkUpdateFailed), Toast.LENGTH_LONG).show();
            KeyboardUtils.hideKeyboard(this, getCurrentFocus());
            findViewById(ViewIds.btnSave).setEnabled(true);
        }
    }
}
