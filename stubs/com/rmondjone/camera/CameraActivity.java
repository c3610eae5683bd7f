/*
 * Stand-in for the ID-card camera library (com.rmondjone.camera), which needs a device camera.
 * It takes the picture through the system camera into a file of the app's cache and returns to
 * the caller with the extras "imagePath" and "url" under the request code it was started with.
 */
package com.rmondjone.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

public class CameraActivity extends Activity {
    private static final int REQUEST_CAPTURE = 1;

    public enum MongolianLayerType {
        IDCARD_POSITIVE, IDCARD_NEGATIVE, BANK_CARD
    }

    public static void startMe(Activity activity, int requestCode, MongolianLayerType type, String url) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("type", type.name());
        intent.putExtra("url", url);
        activity.startActivityForResult(intent, requestCode);
    }

    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File dir = new File(getCacheDir(), "camera");
        dir.mkdirs();
        photo = new File(dir, "idcard_" + System.currentTimeMillis() + ".jpg");
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", photo);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, output);
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(capture, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK) {
            Intent result = new Intent();
            result.putExtra("imagePath", photo.getAbsolutePath());
            result.putExtra("url", getIntent().getStringExtra("url"));
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
