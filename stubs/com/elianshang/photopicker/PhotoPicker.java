// Stand-in for the maker's photo picker com.elianshang.photopicker: the system camera intent
// writing into a new file in the public Pictures folder (the camera itself is a device).
package com.elianshang.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhotoPicker {

    private static final String KEY_PHOTO_PATH = "photo_picker_current_path";

    private Activity activity;
    private String currentPhotoPath;

    public PhotoPicker(Activity activity) {
        this.activity = activity;
    }

    /**
     * The camera intent; the photo will be written into a new file whose path
     * getCurrentPhotoPath gives.
     */
    public Intent getTakePhotoIntent() throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = File.createTempFile(name, ".jpg", dir);
        currentPhotoPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return intent;
    }

    public String getCurrentPhotoPath() {
        return currentPhotoPath;
    }

    /**
     * Lets the media scanner add the new photo to the gallery.
     */
    public void onPhotoTaken() {
        Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scan.setData(Uri.fromFile(new File(currentPhotoPath)));
        activity.sendBroadcast(scan);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_PHOTO_PATH, currentPhotoPath);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        currentPhotoPath = savedInstanceState.getString(KEY_PHOTO_PATH);
    }
}
