/*
 * Lets the user page through a set of images, crop any one of them with UCrop, then copy and
 * compress them all and return the results to the caller. Callers start it through crop() with a
 * Uri array and a size limit, and onCreate unpacks both. The uris array is the shared state: the
 * pager reads it, a finished crop replaces an entry, and compression reads it again. Pressing OK
 * moves the copy and compress work onto a background thread. mHandler brings the outcome back to
 * the main thread, where a failure dismisses the dialog and shows a toast, and a success sets the
 * result intent and finishes the activity.
 */
package com.zendedor.tweb.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.zendedor.tweb.R;
import com.zendedor.tweb.utils.ToastUtil;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnMultiCompressListener;

public class CropActivity extends AppCompatActivity {
    /**
     * ARG_URI and ARG_MAX_SIZE carry input in through the start extras, and EXTRA_URI carries the
     * compressed file Uris back in the result intent.
     */
    public static String ARG_URI = "imageUri";
    public static String ARG_MAX_SIZE = "imageSize";
    public static String EXTRA_URI = "cropUri";
    private TextView tv_index;
    private ViewPager2 viewPager;
    private ImageAdapter mImageAdapter;
    private Uri[] uris;
    /**
     * Size limit handed to Luban's setMaxSize; it is 1024 when the extra is absent.
     */
    private int maxSize;

    private ProgressDialog mProgressDialog;
    /**
     * Message codes for mHandler; failure also covers a copy error before compression has started.
     */
    private final int MSG_COMPRESS_FAILED = 0;
    private final int MSG_COMPRESS_SUCCESS = 1;

    /**
     * Packs the Uris and the size limit into the extras that onCreate reads; the result comes back
     * to the caller's onActivityResult under requestCode.
     */
    public static void crop(Activity activity,
                            Uri[] imageUris,
                            int maxSize,
                            int requestCode) {
        Intent intent = new Intent(activity, CropActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArray(ARG_URI, imageUris);
        bundle.putInt(ARG_MAX_SIZE, maxSize);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        this.tv_index = findViewById(R.id.tv_index);
        this.viewPager = findViewById(R.id.viewPager);
        // The array arrives as Parcelable[], so each element is cast to Uri individually into the
        // uris field.
        Parcelable[] parcelables = getIntent().getExtras().getParcelableArray(ARG_URI);
        maxSize = getIntent().getIntExtra(ARG_MAX_SIZE, 1024);
        uris = new Uri[parcelables.length];
        for (int i = 0; i < parcelables.length; i++) {
            uris[i] = (Uri) parcelables[i];
        }
        this.mImageAdapter = new ImageAdapter(this);
        viewPager.setAdapter(mImageAdapter);
        // The counter starts at 1/N, and the page transformer keeps it current after that.
        tv_index.setText("1/" + uris.length);
        viewPager.setPageTransformer(new ViewPager2.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                // position is 0 for the page that is settled in view, so the counter changes once
                // a swipe lands; current item 1 of 5 shows 2/5.
                if (position == 0) {
                    tv_index.setText((viewPager.getCurrentItem() + 1) + "/" + mImageAdapter.getItemCount());
                }

            }
        });
    }

    public void onCropClick(View view) {
        int currentItem = viewPager.getCurrentItem();
        // The output goes to a new cache file named by the current time in milliseconds, so the
        // source image is not overwritten.
        File file = new File(getCacheDir() + File.separator + System.currentTimeMillis() + ".jpg");
        UCrop.Options options = new UCrop.Options();
        options.setFreeStyleCropEnabled(true);
        // Free-style cropping lets the user reshape the 16:9 starting frame, and the result is
        // limited to 1920 pixels in width and in height.
        UCrop.of(uris[currentItem], Uri.fromFile(file))
                .withOptions(options)
                .withAspectRatio(16, 9)
                .withMaxResultSize(1920, 1920)
                .start(this);
    }


    public void onOkClick(View view) {
        // The dialog cannot be cancelled, so the user waits until mHandler reports an outcome.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle("正在处理...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        // Copying and compressing do blocking I/O, so they run off the main thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                compressPic();
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful UCrop results replace an image; a cancelled crop leaves uris unchanged.
        // The page that is current when the result arrives receives the output.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
                Uri resultUri = UCrop.getOutput(data);
                int currentItem = viewPager.getCurrentItem();
                uris[currentItem] = resultUri;
                // Rebinding just this page makes Glide load the cropped file.
                mImageAdapter.notifyItemChanged(currentItem);
            }
        }
    }

    /**
     * Runs on the worker thread started by onOkClick. It copies each source Uri's content into a
     * cache file, because Luban is given File objects, and then compresses the whole list. Any
     * IOException sends the failure message and returns before compression begins.
     */
    private void compressPic() {
        List<File> fileList = new ArrayList<>();
        for (int i = 0; i < uris.length; i++) {
            // The name is the millisecond time with the index digits appended; a time of 123 and
            // index 4 give 1234.jpg.
            File file = new File(getCacheDir() + File.separator + System.currentTimeMillis() + i + ".jpg");
            if (file.exists()) {
                file.delete();
            }
            try {
                file.createNewFile();
                InputStream inputStream = getContentResolver().openInputStream(uris[i]);
                int bytesRead;
                // Copies in 100 KB chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[102400];
                OutputStream output = new FileOutputStream(file);
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    output.write(buffer, 0, bytesRead);
                }
                inputStream.close();
                output.close();
                fileList.add(file);
            } catch (IOException e) {
                mHandler.sendEmptyMessage(MSG_COMPRESS_FAILED);
                return;
            }
        }
        // Compresses all the copies into the cache directory as JPEG with gear 4, bounded by
        // maxSize. The callbacks only post messages and leave all UI work to mHandler.
        Luban.compress(fileList, getCacheDir())
                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                .putGear(4)
                .setMaxSize(maxSize)
                .launch(new OnMultiCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(List<File> fileList) {
                        Message msg = mHandler.obtainMessage(MSG_COMPRESS_SUCCESS);
                        msg.obj = fileList;
                        Log.d("", "" + fileList.get(0).length());
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mHandler.sendEmptyMessage(MSG_COMPRESS_FAILED);
                    }
                });
    }


    /**
     * Bound to the main looper, so the dialog, toast, setResult and finish run on the UI thread
     * whichever thread sent the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_COMPRESS_FAILED:
                    mProgressDialog.dismiss();
                    ToastUtil.showToast(CropActivity.this, "操作失败!");
                    break;
                case MSG_COMPRESS_SUCCESS:
                    // Turns each compressed file into a file Uri in list order and returns them
                    // under EXTRA_URI with RESULT_OK.
                    List<File> fileList = (List<File>) msg.obj;
                    Uri[] result = new Uri[fileList.size()];
                    for (int i = 0; i < fileList.size(); i++) {
                        result[i] = Uri.fromFile(fileList.get(i));
                    }
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArray(EXTRA_URI, result);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    };


    /**
     * Reads the uris field directly, so the page count and images follow the current array,
     * including crops that have been swapped in.
     */
    private class ImageAdapter extends RecyclerView.Adapter {

        private Context context;

        public ImageAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_pic, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((ImageViewHolder) holder).showItem(position);

        }

        @Override
        public int getItemCount() {
            return uris.length;
        }
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView imvPic;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imvPic = itemView.findViewById(R.id.imv_pic);
        }

        public void showItem(int pos) {
            Glide.with(imvPic.getContext())
                    .load(uris[pos])
                    .into(imvPic);
        }
    }
}
