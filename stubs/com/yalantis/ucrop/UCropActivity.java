/*
 * Crop screen of the uCrop stand-in (see UCrop): shows the picture with "裁剪" and "取消". Cropping
 * keeps the largest centred frame of the aspect ratio, scales it down to the max result size and
 * writes it as JPEG to the output Uri.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unlike uCrop's screen, the user can neither move nor resize the frame here, and the free-style
 * option is never read.
 */
public class UCropActivity extends Activity {
    private Bitmap source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView preview = new ImageView(this);
        Button crop = new Button(this);
        crop.setText("裁剪");
        Button cancel = new Button(this);
        cancel.setText("取消");
        root.addView(preview, new LinearLayout.LayoutParams(-1, 0, 1));
        root.addView(crop);
        root.addView(cancel);
        setContentView(root);
        try (InputStream in = getContentResolver().openInputStream(getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI))) {
            source = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            source = null;
        }
        preview.setImageBitmap(source);
        crop.setOnClickListener(v -> finishWithCrop());
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }

    private void finishWithCrop() {
        Intent extras = getIntent();
        Uri output = extras.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        if (source == null || output == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        float ratioX = extras.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
        float ratioY = extras.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        int w = source.getWidth();
        int h = source.getHeight();
        if (ratioX > 0 && ratioY > 0) {
            if (w * ratioY > h * ratioX) {
                w = Math.round(h * ratioX / ratioY);
            } else {
                h = Math.round(w * ratioY / ratioX);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
        int maxX = extras.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
        int maxY = extras.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
        if (maxX > 0 && maxY > 0 && (w > maxX || h > maxY)) {
            float scale = Math.min(maxX / (float) w, maxY / (float) h);
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
        }
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            // A failed write gives RESULT_CANCELED here, while uCrop reports UCrop.RESULT_ERROR
            // with the error in the result.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
