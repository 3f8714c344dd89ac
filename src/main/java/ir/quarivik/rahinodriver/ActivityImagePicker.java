/*
 * Runs one pick per launch and then finishes: onCreate starts either the camera or the system
 * content picker, and onActivityResult turns the returned image into a new JPEG in the cache dir
 * and replies to the caller. The camera path shares one fixed cache file between the capture
 * request and the result handler. The gallery path reads the Uri from the result Intent instead.
 * Any failure, whether a cancel, a missing Uri or an undecodable stream, ends with RESULT_CANCELED
 * and no "path" extra.
 */
package ir.quarivik.rahinodriver;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Gets an image from the camera ("image_picker_option" 0) or the gallery (1), scales it to fit
 * "max_width" x "max_height" when "set_bitmap_max_width_height" is set, saves it as a JPEG in the
 * cache dir and returns that file's Uri in the "path" extra.
 */
public class ActivityImagePicker extends AppCompatActivity {

    public interface PickerOptionListener {
        void onTakeCameraSelected();

        void onChooseGallerySelected();
    }

    /**
     * Shows a two-item dialog and calls the listener; the listener's code, not this method,
     * decides how to launch this activity and with which "image_picker_option".
     */
    public static void showImagePickerOptions(Context context, PickerOptionListener listener) {
        new AlertDialog.Builder(context)
                .setTitle("انتخاب تصویر")
                .setItems(new String[]{"دوربین", "گالری"}, (dialog, which) -> {
                    // Index 0 is the camera item; any other index, which can only be 1 here, goes
                    // to the gallery callback.
                    if (which == 0) listener.onTakeCameraSelected();
                    else listener.onChooseGallerySelected();
                })
                .show();
    }

    // A fixed name, so the file is known again after the camera returns without any saved state.
    private File cameraFile() {
        return new File(getCacheDir(), "camera.jpg");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the picker is already running, so starting it again would open a second
        // camera or gallery over the first; the pending result still arrives in onActivityResult.
        if (savedInstanceState != null) return;
        // A launch without the extra defaults to 0 and so opens the camera.
        if (getIntent().getIntExtra("image_picker_option", 0) == 0) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes its full-size image into cameraFile() through this content Uri;
            // the authority must match a FileProvider declared under the package name plus
            // ".fileprovider", or getUriForFile throws.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile()));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, 0);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera reply may come with a null Intent because the image went to EXTRA_OUTPUT, so
        // only gallery replies need data.
        if (resultCode == RESULT_OK && (requestCode == 0 || data != null)) {
            try {
                Intent result = new Intent();
                result.putExtra("path", saveImage(requestCode == 0 ? Uri.fromFile(cameraFile()) : data.getData()));
                setResult(RESULT_OK, result);
            } catch (IOException e) {
                e.printStackTrace();
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        // Finishing in every branch returns control to the caller exactly once per result.
        finish();
    }

    private Uri saveImage(Uri source) throws IOException {
        // openInputStream can throw FileNotFoundException, an IOException, which onActivityResult
        // turns into RESULT_CANCELED.
        Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(source));
        if (bitmap == null) throw new IOException("Not an image: " + source);
        if (getIntent().getBooleanExtra("set_bitmap_max_width_height", false)) {
            // The smaller ratio keeps the aspect ratio and min with 1 stops enlarging: a 4000x3000
            // image with the default 1000x1000 gives min(0.25, 0.333) = 0.25, so 1000x750; a
            // 500x400 image keeps scale 1.
            float scale = Math.min(1f, Math.min(
                    getIntent().getIntExtra("max_width", 1000) / (float) bitmap.getWidth(),
                    getIntent().getIntExtra("max_height", 1000) / (float) bitmap.getHeight()));
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        // The millisecond timestamp makes each result a new file, so a later pick does not
        // overwrite an image a caller still holds.
        File file = new File(getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return Uri.fromFile(file);
    }
}
