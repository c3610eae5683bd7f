/*
 * Stand-in for the advanced Luban image compressor (me.shaohui.advancedluban), which no registry
 * serves. It really re-encodes each picture (JPEG unless another format is set), lowering the
 * quality and then the size until the file is at most setMaxSize KB, and writes the results to the
 * cache directory; a file that is not there is handed back as it is, for the caller to check.
 * onStart runs at once; the work runs on its own thread, and the result is posted to the calling
 * thread's looper (or given on the worker thread when the caller has none).
 */
package me.shaohui.advancedluban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Luban {
    private static final int MAX_SIDE = 2560;
    private final List<File> files;
    private final File outDir;
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    private int maxSizeKb = 1024;

    private Luban(List<File> files, File outDir) {
        this.files = files;
        this.outDir = outDir;
    }

    public static Luban compress(Context context, File file) {
        return new Luban(Collections.singletonList(file), context.getCacheDir());
    }

    public static Luban compress(List<File> files, File cacheDir) {
        return new Luban(new ArrayList<>(files), cacheDir);
    }

    public Luban setCompressFormat(Bitmap.CompressFormat format) {
        this.format = format;
        return this;
    }

    /** Kept for the caller's form; the size limit alone decides the result here. */
    public Luban putGear(int gear) {
        return this;
    }

    public Luban setMaxSize(int maxSizeKb) {
        this.maxSizeKb = maxSizeKb;
        return this;
    }

    public void launch(OnCompressListener listener) {
        listener.onStart();
        run(result -> listener.onSuccess(result.get(0)), listener::onError);
    }

    public void launch(OnMultiCompressListener listener) {
        listener.onStart();
        run(listener::onSuccess, listener::onError);
    }

    private interface Success {
        void on(List<File> result);
    }

    private interface Failure {
        void on(Throwable e);
    }

    private void run(Success success, Failure failure) {
        Looper looper = Looper.myLooper();
        Handler caller = looper == null ? null : new Handler(looper);
        new Thread(() -> {
            Runnable report;
            try {
                List<File> out = new ArrayList<>();
                for (int i = 0; i < files.size(); i++) {
                    out.add(compressOne(files.get(i), i));
                }
                report = () -> success.on(out);
            } catch (Throwable e) {
                report = () -> failure.on(e);
            }
            if (caller != null) {
                caller.post(report);
            } else {
                report.run();
            }
        }, "luban").start();
    }

    File compressOne(File source, int index) throws IOException {
        if (!source.exists()) {
            return source;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / opts.inSampleSize > MAX_SIDE) {
            opts.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), opts);
        if (bitmap == null) {
            throw new IOException("not a picture: " + source);
        }
        long limit = maxSizeKb * 1024L;
        byte[] bytes = encode(bitmap, 90);
        for (int quality = 80; bytes.length > limit && quality >= 10; quality -= 10) {
            bytes = encode(bitmap, quality);
        }
        while (bytes.length > limit && bitmap.getWidth() > 16 && bitmap.getHeight() > 16) {
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 4 / 5, bitmap.getHeight() * 4 / 5, true);
            bytes = encode(bitmap, 10);
        }
        String ext = format == Bitmap.CompressFormat.PNG ? ".png" : format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp";
        outDir.mkdirs();
        File out = new File(outDir, "luban_" + System.currentTimeMillis() + "_" + index + ext);
        try (FileOutputStream fos = new FileOutputStream(out)) {
            fos.write(bytes);
        }
        return out;
    }

    private byte[] encode(Bitmap bitmap, int quality) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(format, quality, bos);
        return bos.toByteArray();
    }
}
