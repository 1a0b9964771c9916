/*
 * Activity for creating or editing an ingredient's name, cost, photo and two flags. onCreate picks
 * the mode from the intent extra and, when editing, loads the record and fills the form. The
 * ingredient field stays null for a new one, and btnSalvaClick, validateForm and buildIngrediente
 * all use that null to tell the modes apart. The camera and gallery buttons pass runtime
 * permission checks and then use launchers whose callbacks set photoPath, the file that
 * buildIngrediente later compresses into the record. Saving validates the form, builds the record
 * and hands it to a TaskRunner, and the result callbacks then close the screen or re-enable it.
 */
package com.zallerex.ordersmanagement.Activities.Menu;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import androidx.activity.result.contract.ActivityResultContracts;
import app.net.ApiClient;
import app.dao.IngredientDao;
import app.data.Ingredient;
import app.orders.db.OrdersDbOps;
import app.model.Record;
import callbacks.SaveListener;
import preferences.AppPreferences;
import res.Drawables;
import res.LayoutIds;
import res.Strings;
import res.ViewIds;
import tasks.TaskMode;
import tasks.TaskRequest;
import app.async.TaskRunner;
import app.print.BitmapUtils;
import app.print.FormViews;
import app.print.KeyboardUtils;
import app.print.UuidUtils;
import app.print.Validator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

public class AddIngrediente extends AppCompatActivity implements SaveListener {

    /**
     * Record being edited, loaded in onCreate or onRestoreInstanceState; null means a new
     * ingredient is being added.
     */
    private Ingredient ingredient;
    private String userId;
    /**
     * Local file of the photo taken or picked in this session. It stays empty until one is chosen,
     * and while it is empty buildIngrediente keeps the record's existing photo.
     */
    private String photoPath = "";

    /**
     * Registered in onCreate. Their callbacks only update photoPath and the preview; the record
     * itself changes at save time.
     */
    ActivityResultLauncher cameraLauncher;
    ActivityResultLauncher galleryLauncher;

    /**
     * When editing, this changes the loaded record in place rather than a copy, so its fields are
     * already changed even if the later save fails. A new record gets a fresh UUID and the user id
     * from the intent.
     */
    private Ingredient buildIngrediente(boolean isNew) {
        Ingredient ingredient = isNew ? new Ingredient() : this.ingredient;
        if (isNew) {
            ingredient.setId(UuidUtils.randomUuid());
            ingredient.setUserId(userId);
        }

        // A chosen photo replaces any stored one: it is decoded from the file, adjusted with its
        // EXIF data, scaled, then stored as JPEG at quality 80 of 100.
        if (photoPath != null && !photoPath.isEmpty()) {
            Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(photoPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            bitmap = BitmapUtils.applyExifAndScale(bitmap, exif);
            if (bitmap != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                ingredient.setPhoto(bos.toByteArray());
            }
        } else if (ingredient.getPhoto() == null) {
            // No photo chosen: fall back to the default image
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), Drawables.defaultPhoto);
            // A bundled resource has no EXIF data, so null is passed and only the scaling applies.
            bitmap = BitmapUtils.applyExifAndScale(bitmap, null);
            if (bitmap != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                ingredient.setPhoto(bos.toByteArray());
            }
        }

        // validateForm has already run and rejected cost text that Validator.isNumber refuses, so
        // the parse here only sees text that passed that check.
        ingredient.setLastModified(new Date());
        ingredient.setDescription(((EditText) findViewById(ViewIds.ingredientNameInput)).getText().toString());
        ingredient.setCost(Double.parseDouble(((EditText) findViewById(ViewIds.ingredientCostInput)).getText().toString()));
        ingredient.setActive(((CheckBox) findViewById(ViewIds.activeCheckBox)).isChecked());
        ingredient.setVisibleToCustomer(((CheckBox) findViewById(ViewIds.visibleToCustomerCheckBox)).isChecked());
        return ingredient;
    }

    /**
     * Collects every failing check into one toast instead of stopping at the first. For example,
     * an empty name with cost "abc" shows the empty-name and cost messages on two lines, because
     * the trailing newline is cut before showing. The duplicate-name lookup runs only when the
     * name is non-empty.
     */
    private boolean validateForm(boolean isNew) {
        String toastText = "";
        boolean isValid = true;

        if (!Validator.isNotEmpty(((EditText) findViewById(ViewIds.ingredientNameInput)).getText().toString())) {
            toastText += getString(Strings.errorNameEmpty) + "\n";
            isValid = false;
        }

        if (isValid) {
            // The name must not belong to another ingredient
            Record dbIngredient = IngredientDao.findByDescription(this, ((EditText) findViewById(ViewIds.ingredientNameInput)).getText().toString());
            if (isNew) {
                if (dbIngredient != null) {
                    toastText += getString(Strings.errorNameExists) + "\n";
                    isValid = false;
                }
            } else {
                // When editing, a match is allowed if it is this same record, so saving without
                // renaming passes.
                if (dbIngredient != null && !ingredient.getId().equals(dbIngredient.getId())) {
                    toastText += getString(Strings.errorNameExists) + "\n";
                    isValid = false;
                }
            }
        }

        if (!Validator.isNumber(((EditText) findViewById(ViewIds.ingredientCostInput)).getText().toString())) {
            toastText += getString(Strings.errorCostEmpty) + "\n";
            isValid = false;
        }

        if (!toastText.isEmpty()) {
            toastText = toastText.substring(0, toastText.length() - 1);
        }

        if (!isValid) {
            Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_LONG).show();
        }
        return isValid;
    }

    /**
     * Reads the photo path from the shared preferences under the photo-path key, not from the
     * result intent; an empty value leaves the preview unchanged. A cancelled capture leaves
     * photoPath as it was.
     */
    private void onCameraResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            SharedPreferences preferences = AppPreferences.getPreferences(this);
            photoPath = preferences.getString(this.getResources().getString(Strings.photoPathPrefKey), "");
            if (!photoPath.equals("")) {
                ImageView photo = findViewById(ViewIds.photoImageView);
                BitmapUtils.loadImageFile(photo, photoPath);
            }
        }
    }

    /**
     * The picked content URI is copied into a file because buildIngrediente and
     * onRestoreInstanceState read photos by file path.
     */
    private void onGalleryResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Uri imageUri = result.getData().getData();
            photoPath = BitmapUtils.copyImageToFile(this, imageUri);
            ImageView photo = findViewById(ViewIds.photoImageView);
            BitmapUtils.loadImageFile(photo, photoPath);
        }
    }

    /**
     * Called only in edit mode, after ingredient is loaded; the preview shows the stored JPEG
     * bytes.
     */
    private void fillForm() {
        FormViews.setEditText(findViewById(ViewIds.ingredientNameInput), ingredient.getDescription());
        FormViews.setDoubleText(findViewById(ViewIds.ingredientCostInput), ingredient.getCost());
        ImageView photo = findViewById(ViewIds.photoImageView);
        BitmapUtils.showImageBytes(photo, ingredient.getPhoto());
        FormViews.setCheckState(findViewById(ViewIds.activeCheckBox), ingredient.isActive());
        FormViews.setCheckState(findViewById(ViewIds.visibleToCustomerCheckBox), ingredient.isVisibleToCustomer());
    }

    @Override
    public boolean insertRemote(Record record) {
        Ingredient ingredient = (Ingredient) record;
        boolean result = ApiClient.insert(ingredient);
        if (result) {
            OrdersDbOps.insert(this, ingredient);
        }
        return result;
    }

    @Override
    public boolean updateRemote(Record record) {
        Ingredient ingredient = (Ingredient) record;
        boolean result = ApiClient.update(ingredient);
        if (result) {
            OrdersDbOps.updateById(this, ingredient, record.getId());
        }
        return result;
    }

    /**
     * On success the caller gets RESULT_OK and the screen closes. On failure it stays open with
     * the form intact and the save button on again, so the user can retry.
     */
    @Override
    public void onInsertResult(boolean isSuccess) {
        if (isSuccess) {
            Toast.makeText(getApplicationContext(), getString(Strings.addSuccess), Toast.LENGTH_LONG).show();
            KeyboardUtils.hideKeyboard(this, getCurrentFocus());
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(getApplicationContext(), getString(Strings.addFailed), Toast.LENGTH_LONG).show();
            KeyboardUtils.hideKeyboard(this, getCurrentFocus());
            findViewById(ViewIds.saveButton).setEnabled(true);
        }
    }

    @Override
    public void onUpdateResult(boolean isSuccess) {
        if (isSuccess) {
            Toast.makeText(getApplicationContext(), getString(Strings.updateSuccess), Toast.LENGTH_LONG).show();
            KeyboardUtils.hideKeyboard(this, getCurrentFocus());
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(getApplicationContext(), getString(Strings.updateFailed), Toast.LENGTH_LONG).show();
            KeyboardUtils.hideKeyboard(this, getCurrentFocus());
            findViewById(ViewIds.saveButton).setEnabled(true);
        }
    }

    /**
     * Returns RESULT_CANCELED so the caller knows nothing was saved; the record in memory was not
     * changed.
     */
    public void btnAnnullaClick(View view) {
        KeyboardUtils.hideKeyboard(this, getCurrentFocus());
        setResult(RESULT_CANCELED);
        finish();
    }

    public void btnSalvaClick(View view) {
        // The button is disabled before validating to stop repeat saves. It is turned back on here
        // when validation fails, and by the result callbacks when the save fails.
        findViewById(ViewIds.saveButton).setEnabled(false);
        // A null ingredient means add mode; the same flag drives both validation and building.
        boolean isNew = ingredient == null;
        if (validateForm(isNew)) {
            Ingredient ingredient = buildIngrediente(isNew);
            if (isNew) {
                // The two branches differ only in TaskMode, ADD for a new record and EDIT for the
                // loaded one.
                TaskRequest request = new TaskRequest(this, TaskMode.ADD, ingredient);
                TaskRunner taskRunner = new TaskRunner(request);
                taskRunner.execute();
            } else {
                TaskRequest request = new TaskRequest(this, TaskMode.EDIT, ingredient);
                TaskRunner taskRunner = new TaskRunner(request);
                taskRunner.execute();
            }
        } else {
            findViewById(ViewIds.saveButton).setEnabled(true);
        }
    }

    /**
     * The camera starts only when both the camera and storage permissions are held. Otherwise only
     * the camera is requested, under code 2, and onRequestPermissionsResult asks for storage
     * afterwards when needed.
     */
    public void btnScattaFotoClick(View view) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            BitmapUtils.startCameraCapture(this, cameraLauncher);
        } else {
            KeyboardUtils.hideKeyboard(this, getCurrentFocus());
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    2);
        }
    }

    /**
     * Request code 4 makes onRequestPermissionsResult open the same chooser once permission is
     * granted.
     */
    public void btnSelezionaFotoClick(View view) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            galleryLauncher.launch(Intent.createChooser(intent, this.getString(Strings.chooserTitle)));
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    4);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityAddIngredient);
        // The user id extra is read in both modes but is applied only to new records, in
        // buildIngrediente.
        Intent intent = getIntent();
        userId = intent.getStringExtra(getString(Strings.extraUserId));
        // The presence of the ingredient id extra is what selects edit mode.
        if (intent.hasExtra(getString(Strings.extraIngredientId))) {
            ingredient = IngredientDao.findById(this, intent.getStringExtra(getString(Strings.extraIngredientId)));
            fillForm();
        } else {
            // New ingredients default to active and visible to the customer.
            FormViews.setCheckState(findViewById(ViewIds.activeCheckBox), true);
            FormViews.setCheckState(findViewById(ViewIds.visibleToCustomerCheckBox), true);
        }

        View view = findViewById(ViewIds.ingredientNameInput);
        if (view != null) {
            view.requestFocus();
            KeyboardUtils.showKeyboard(this);
        }

        // Registered here because AndroidX requires launchers to be registered before the activity
        // starts; each new instance begins with null fields, so each launcher is registered once.
        if (cameraLauncher == null) {
            cameraLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> AddIngrediente.this.onCameraResult((ActivityResult) result));
        }

        if (galleryLauncher == null) {
            galleryLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> AddIngrediente.this.onGalleryResult((ActivityResult) result));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes: 2 is the camera, 1 is storage asked after the camera, 4 is the gallery. Case 2
        // has no break: once the camera is granted and storage is held or not needed (Android 13
        // and later), it falls into case 1, which rechecks the same first result and breaks to
        // start the camera.
        switch (requestCode) {
            case 2: {
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    return;
                }
                // Below Android 13 the camera also needs the storage permission
                if (!(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                    return;
                }
            }
            // Reached from code 1 (storage granted after the camera) or by fall-through from case
            // 2; any denial returns without opening the camera.
            case 1: {
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    return;
                }
                break;
            }
            case 4: {
                // The && binds before ||, so on Android 13 and later the chooser opens whatever
                // the grant result is; below that it needs the storage grant.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)) {
                    return;
                }
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                galleryLauncher.launch(Intent.createChooser(intent, this.getString(Strings.chooserTitle)));
                return;
            }
            default:
                return;
        }
        // Reached only through the break in case 1.
        BitmapUtils.startCameraCapture(this, cameraLauncher);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("IdUtente")) {
            userId = savedInstanceState.getString("IdUtente");
        }
        if (savedInstanceState.containsKey("percorsoFoto")) {
            photoPath = savedInstanceState.getString("percorsoFoto");
        }
        String idIngredient = savedInstanceState.getString("IdIngrediente");
        if (idIngredient != null && !idIngredient.isEmpty()) {
            ingredient = IngredientDao.findById(getApplicationContext(), idIngredient);
        }
        FormViews.restoreString(savedInstanceState, "nomeIngrediente", findViewById(ViewIds.ingredientNameInput));
        FormViews.restoreDouble(savedInstanceState, "costoIngrediente", findViewById(ViewIds.ingredientCostInput));
        FormViews.restoreBoolean(savedInstanceState, "attivo", findViewById(ViewIds.activeCheckBox));
        FormViews.restoreBoolean(savedInstanceState, "visibile_a_cliente", findViewById(ViewIds.visibleToCustomerCheckBox));

        // A photo chosen before the restore takes priority in the preview over the record's stored
        // bytes.
        ImageView photo = findViewById(ViewIds.photoImageView);
        if (photo != null) {
            if (photoPath != null && !photoPath.isEmpty()) {
                BitmapUtils.loadImageFile(photo, photoPath);
            } else {
                if (ingredient != null && ingredient.getPhoto() != null) {
                    BitmapUtils.showImageBytes(photo, ingredient.getPhoto());
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("IdUtente", userId);
        savedInstanceState.putString("percorsoFoto", photoPath);
        FormViews.saveEditText(savedInstanceState, "nomeIngrediente", findViewById(ViewIds.ingredientNameInput));
        FormViews.saveDouble(savedInstanceState, "costoIngrediente", findViewById(ViewIds.ingredientCostInput));
        FormViews.saveBoolean(savedInstanceState, "attivo", findViewById(ViewIds.activeCheckBox));
        FormViews.saveBoolean(savedInstanceState, "visibile_a_cliente", findViewById(ViewIds.visibleToCustomerCheckBox));
        if (ingredient != null) {
            savedInstanceState.putString("IdIngrediente", ingredient.getId());
        }
    }
}
