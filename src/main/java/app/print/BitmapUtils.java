/*
 * Static helpers that move images between bitmaps, app storage, the media store, the camera and
 * image views. Camera capture and gallery import both name their JPEGs by a millisecond timestamp
 * under the app's external files directory, and they return or store the absolute path.
 * loadImageFile later decodes such a path at reduced size and rotates it by its EXIF orientation.
 * applyExifAndScale and createThumbnail shrink bitmaps to fixed widths of 300 and 150 pixels. The
 * two save methods write a JPEG to the shared picture collection or a PNG to app-specific storage.
 */
package app.print;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import preferences.AppPreferences;
import res.Strings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public abstract class BitmapUtils {

    /**
     * Rotates by the EXIF orientation, then scales to 300 pixels wide and keeps the aspect ratio.
     * For example, a 4000x3000 bitmap tagged ROTATE_90 becomes 3000x4000 and then 300x400
     * (300*4000/3000). A null bitmap returns null, and a null exif skips only the rotation.
     */
    public static Bitmap applyExifAndScale(final Bitmap srcBitmap, final ExifInterface exif) {
        if (srcBitmap != null) {
            Bitmap newBitmap = srcBitmap;
            if (exif != null) {
                final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                final Matrix matrix = new Matrix();
                // Only the three pure rotations change the matrix. Flips, transposes and undefined
                // values leave it as identity, so the bitmap is copied unrotated.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.postRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.postRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.postRotate(270);
                        break;
                    case ExifInterface.ORIENTATION_NORMAL:
                        matrix.postRotate(0);
                }

                newBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), matrix, true);
            }

            final int width = 300;
            // Integer division truncates, so a 1000x333 source gives 300*333/1000 = 99 rows.
            final int height = width * newBitmap.getHeight() / newBitmap.getWidth();

            return Bitmap.createScaledBitmap(newBitmap, width, height, true);
        } else {
            return null;
        }
    }

    /**
     * Scales to 150 pixels wide with the height in proportion, so 1200x800 becomes 150x100. A null
     * bitmap returns null.
     */
    public static Bitmap createThumbnail(final Bitmap srcBitmap) {
        if (srcBitmap != null) {
            final int width = 150;
            final int height = width * srcBitmap.getHeight() / srcBitmap.getWidth();

            return Bitmap.createScaledBitmap(srcBitmap, width, height, true);
        } else {
            return null;
        }
    }

    /**
     * Inserts a media-store row and writes the bitmap into it as a quality-90 JPEG. Returns the
     * row's Uri, or null when the insert returns null. An IOException while writing is swallowed,
     * and the Uri that was already inserted is still returned.
     */
    public static Uri saveToGallery(final Activity activity, final Bitmap bitmap) {
        Uri uri = null;
        try {
            final String dirPath = Environment.DIRECTORY_PICTURES;
            final ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "Ticket");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            // RELATIVE_PATH and IS_PENDING exist only from API 29, so older devices get the
            // resolver's default location under the fixed display name.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, dirPath + "/Tickets");
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
            }

            uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (uri != null) {

                // try-with-resources closes the stream after compress, also when compress throws.
                try (OutputStream fos = activity.getContentResolver().openOutputStream(uri)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                }
            }
        } catch (IOException ex) {
        }
        return uri;
    }

    /**
     * Encodes the whole PNG in memory before touching the file, so an existing <filename>.png in
     * the app's external Pictures directory is deleted and replaced only after encoding has
     * finished. PNG is lossless, so the quality argument of 90 has no effect. Write failures are
     * ignored without notice.
     */
    public static void saveAsPng(final Activity activity, final Bitmap bitmap, final String filename) {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);

        final File externalFilesDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        try {
            final File myFile = new File(externalFilesDir, filename + ".png");
            // Deleting first, together with append=false below, leaves only the new bytes in the
            // file.
            if (myFile.exists())
                myFile.delete();
            // the file output is closed also when writing fails
            try (final FileOutputStream out = new FileOutputStream(myFile, false)) {
                out.write(bos.toByteArray());
            }
        } catch (final IOException ex) {
        }
    }

    /**
     * Creates an empty timestamp-named .jpg in the app's external files directory and exposes it
     * through the FileProvider with authority packageName + ".provider". It then launches the
     * camera with that content Uri as EXTRA_OUTPUT, so the camera writes the photo there. Finally
     * it stores the file's absolute path under the photoPathKey preference.
     */
    public static void startCameraCapture(final Activity activity, final ActivityResultLauncher<Intent> activityResultLauncher) {
        // The pattern gives day_month_year_hour_minute_second_millis, so two calls in the same
        // millisecond produce the same name.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss_SSS", Locale.ITALY);
        final String filename = dateFormat.format(Calendar.getInstance().getTime()) + ".jpg";

        final File outFile = new File(activity.getExternalFilesDir(null), filename);
        try {
            // A failure to create the file is ignored, and getUriForFile is still called with the
            // path.
            outFile.createNewFile();
        } catch (IOException ex) {
        }

        final Uri photoURI = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", outFile);

        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        activityResultLauncher.launch(intent);

        final SharedPreferences.Editor preferencesEditor = AppPreferences.getPreferences(activity).edit();
        preferencesEditor.putString(activity.getResources().getString(Strings.photoPathKey), activity.getExternalFilesDir(null).getAbsolutePath() + '/' + filename);
        // apply() commits the preference asynchronously, and this happens only after launch has
        // already been called.
        preferencesEditor.apply();
    }

    /**
     * Decodes the picked image and re-encodes it as a quality-90 JPEG in app-specific storage.
     * Returns the absolute path, or "" when decoding or writing failed.
     */
    public static String copyImageToFile(final Activity activity, final Uri imageUri) {
        // Before API 28 decoding uses MediaStore getBitmap, and from API 28 on it uses
        // ImageDecoder. A decode IOException is printed and leaves bitmap null, which leads to "".
        Bitmap bitmap = null;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), imageUri);
            } else {
                bitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(activity.getContentResolver(), imageUri));
            }


        } catch (IOException ex) {
            ex.printStackTrace();
        }

        if (bitmap != null) {
            // Uses the same timestamp naming and directory as startCameraCapture, so the returned
            // path has the same form as the camera path kept in preferences.
            final SimpleDateFormat dateFormat = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss_SSS", Locale.ITALY);
            final String filename = dateFormat.format(Calendar.getInstance().getTime()) + ".jpg";

            final File outFile = new File(activity.getExternalFilesDir(null), filename);
            try (final FileOutputStream out = new FileOutputStream(outFile)) {
                // compress returns false when encoding fails. The partly written file is then left
                // in place and "" is returned.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out))
                    return "";
                out.flush();
            } catch (IOException ex) {
                return "";
            }

            return activity.getExternalFilesDir(null).getAbsolutePath() + '/' + filename;
        } else {
            return "";
        }
    }

    /**
     * Decodes at a quarter of each dimension (inSampleSize 4), so a 4000x3000 photo becomes
     * 1000x750 and takes a sixteenth of the pixels. It then applies the EXIF rotation and shows
     * the result. An empty path does nothing.
     */
    public static void loadImageFile(final ImageView imageView, final String imagePath) {
        if (!imagePath.isEmpty()) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = 4;

            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
            ExifInterface exifInterface = null;
            try {
                // If EXIF cannot be read, the exception is printed and the unrotated bitmap is
                // shown.
                exifInterface = new ExifInterface(imagePath);
            } catch (final IOException ex) {
                ex.printStackTrace();
            }

            if (exifInterface != null) {
                final int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                final Matrix matrix = new Matrix();
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.postRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.postRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.postRotate(270);
                        break;
                    case ExifInterface.ORIENTATION_NORMAL:
                        matrix.postRotate(0);
                }

                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Decodes the whole array into a bitmap, and does nothing when either argument is null.
     * Undecodable bytes make decodeByteArray return null, which clears the view's image.
     */
    public static void showImageBytes(final ImageView imageView, final byte[] imageBytes) {
        if ((imageBytes != null) && (imageView != null)) {
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
        }
    }
}
