/*
 * Robolectric tests of how MainActivity's web view handles file inputs, camera permission requests
 * from pages, load errors and link taps. Each test gets a MainActivity from the Harness's main(),
 * calls the captured WebChromeClient or WebViewClient directly, and answers started activities
 * with the shadow's receiveResult. It then checks what the page side received. accepting builds
 * chooser params for one accept type, PageInput records the page's file callback, tapOn fakes a
 * tapped main-frame request, and CameraRequest records grant or deny.
 */
package com.zendedor.tweb;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendedor.tweb.activity.CropActivity;
import com.zendedor.tweb.info.UserInfoManager;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileWebJobsTest extends Harness {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Single-file mode is the default. Only the accept types and mode carry values; the other
     * getters return null or false.
     */
    private static WebChromeClient.FileChooserParams accepting(String type) {
        return accepting(type, WebChromeClient.FileChooserParams.MODE_OPEN);
    }

    private static WebChromeClient.FileChooserParams accepting(String type, int mode) {
        return new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return mode;
            }

            @Override
            public String[] getAcceptTypes() {
                return new String[]{type};
            }

            @Override
            public boolean isCaptureEnabled() {
                return false;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return null;
            }
        };
    }

    /** What the page's file input received: how often it was answered, and the last Uris (or a null array). */
    private static class PageInput implements ValueCallback<Uri[]> {
        /**
         * Counting answers lets a test tell a null answer from no answer at all.
         */
        int calls;
        Uri[] value;

        @Override
        public void onReceiveValue(Uri[] uris) {
            calls++;
            value = uris;
        }
    }

    /** A main-frame link the user taps, as WebView hands it to the client. */
    private static WebResourceRequest tapOn(String url) {
        // The request looks like a user's tap on a main-frame link: main frame, with a gesture,
        // not a redirect, GET, and no headers.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        };
    }

    @Test
    public void galleryPictureIsCroppedCompressedAndHandedToThePage() throws Exception {
        // Both permissions are granted first, so the chooser shows its popup rather than the
        // permission dialog that fileInputWithoutPermissionAsksFirstAndCancelGivesNull covers.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainActivity activity = main();
        PageInput input = new PageInput();
        shadowOf(activity.mWebView).getWebChromeClient().onShowFileChooser(activity.mWebView, input, accepting("image/*"));
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        click(pop.getContentView().findViewById(R.id.photograph_tv));
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, picker.requestCode);
        assertEquals("image/*", picker.intent.getType());
        // A real 320 x 240 JPEG is written to the cache, so the crop and compression steps have a
        // readable picture.
        File picture = new File(app.getCacheDir(), "gallery.jpg");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The picked Uri must go to CropActivity under IMAGE_CROP_RESULT_CODE rather than straight
        // to the page.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainActivity.IMAGE_CROP_RESULT_CODE, crop.requestCode);
        CropActivity cropper = launch(CropActivity.class, crop.intent);
        // The counter 1/1 shows a single picture in the crop queue.
        assertEquals("1/1", ((TextView) cropper.findViewById(R.id.tv_index)).getText().toString());
        click(cropper.findViewById(R.id.crop_btn));
        ShadowActivity.IntentForResult ucrop = shadowOf(cropper).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, ucrop.requestCode);
        UCropActivity cropScreen = launch(UCropActivity.class, ucrop.intent);
        // The uCrop screen's button is found by its label 裁剪 and clicked to produce a crop result,
        // which is then handed back to CropActivity with receiveResult.
        click(find(cropScreen.getWindow().getDecorView(), android.widget.Button.class, "裁剪"));
        shadowOf(cropper).receiveResult(ucrop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        click(cropper.findViewById(R.id.ok_btn));
        // The test waits until CropActivity finishes before it reads the result code and intent.
        waitFor("the compressed picture", cropper::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // CropActivity's result is delivered to MainActivity with receiveResult, and MainActivity
        // then answers the page.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        assertEquals(1, input.value.length);
        File result = new File(input.value[0].getPath());
        // The file handed to the page must exist and be at most 1024 * 1024 = 1,048,576 bytes.
        assertTrue(result.exists() && result.length() <= 1024 * 1024);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(result.getPath(), size);
        // Bounds-only decoding reads the size without loading pixels. The expected 320 x 180 keeps
        // the source width of 320 and has a height of 180 after cropping.
        assertEquals(320 + "x" + 180, size.outWidth + "x" + size.outHeight);
    }

    @Test
    public void videoInputPicksOneVideoAndConsignPagePicksSeveralPictures() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainActivity activity = main();
        WebChromeClient chrome = shadowOf(activity.mWebView).getWebChromeClient();
        PageInput input = new PageInput();
        // Multiple mode is requested here, yet the video picker must still allow only one video.
        chrome.onShowFileChooser(activity.mWebView, input, accepting("video/*", WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE));
        android.view.View pop = shadowOf(app).getLatestPopupWindow().getContentView();
        // For a video input, the take_photo_tv label must read 拍摄.
        assertEquals("拍摄", ((TextView) pop.findViewById(R.id.take_photo_tv)).getText().toString());
        click(pop.findViewById(R.id.photograph_tv));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("video/*", picker.getType());
        // Using true as the default makes the check fail if the extra is missing, so the extra
        // must be present and false.
        assertFalse(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        Uri video = Uri.parse("content://media/external/video/media/harbour_walk.mp4");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(video));
        // No crop screen follows for a video; the picked Uri goes straight to the page.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(video, input.value[0]);
        activity.mWebView.loadUrl("https://tweb.vendor.example/#/pages/consign/consign");
        // On the consign page, an empty accept type must be treated as pictures, with multiple
        // selection allowed.
        chrome.onShowFileChooser(activity.mWebView, new PageInput(), accepting("", WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE));
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.photograph_tv));
        picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("image/*", picker.getType());
        // Here false is the default, so the extra must be present and true.
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
    }

    @Test
    public void photoGoesToCropAndAnUnreadablePictureFails() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainActivity activity = main();
        shadowOf(activity.mWebView).getWebChromeClient().onShowFileChooser(activity.mWebView, new PageInput(), accepting("image/*"));
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.take_photo_tv));
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // The camera is expected under request code 3, with the image-capture action.
        assertEquals(3, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera reports RESULT_OK with no data intent. Nothing was written to the camera's
        // output file, so the crop step later has no readable picture.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainActivity.IMAGE_CROP_RESULT_CODE, crop.requestCode);
        CropActivity cropper = launch(CropActivity.class, crop.intent);
        click(cropper.findViewById(R.id.ok_btn));
        // Confirming the unreadable picture must show the toast 操作失败! and leave no dialog showing.
        waitFor("the failure toast", () -> "操作失败!".equals(toastText()));
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void cancelledPopupHandsNullBackAndAnyFileGoesStraightBack() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainActivity activity = main();
        PageInput input = new PageInput();
        WebChromeClient chrome = shadowOf(activity.mWebView).getWebChromeClient();
        chrome.onShowFileChooser(activity.mWebView, input, accepting("image/*"));
        // Cancelling the popup must answer the page exactly once, with null; WebView expects every
        // file chooser callback to be answered.
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.cancel_tv));
        assertEquals(1, input.calls);
        assertNull(input.value);
        PageInput pdf = new PageInput();
        // A non-image type skips the popup and starts ACTION_GET_CONTENT directly.
        chrome.onShowFileChooser(activity.mWebView, pdf, accepting("application/pdf"));
        ShadowActivity.IntentForResult pdfChooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pdfChooser.intent.getAction());
        shadowOf(activity).receiveResult(pdfChooser.intent, Activity.RESULT_CANCELED, null);
        // A further cancelled result under code 5 must not answer the page again, so calls stays
        // at 1.
        activity.onActivityResult(5, Activity.RESULT_CANCELED, null);
        assertEquals(1, pdf.calls);
        assertNull(pdf.value);
        PageInput any = new PageInput();
        chrome.onShowFileChooser(activity.mWebView, any, accepting("*/*"));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("*/*", chooser.intent.getType());
        Uri document = Uri.parse("content://downloads/public/report.pdf");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(document));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(document, any.value[0]);
    }

    @Test
    public void fileInputWithoutPermissionAsksFirstAndCancelGivesNull() {
        // No permissions are granted here, so the chooser shows the camera-and-storage permission
        // dialog instead of the popup. Tapping its right button must answer the page once, with
        // null.
        MainActivity activity = main();
        PageInput input = new PageInput();
        shadowOf(activity.mWebView).getWebChromeClient().onShowFileChooser(activity.mWebView, input, accepting("image/*"));
        assertEquals(app.getString(R.string.permission_camera_storage), dialogText(latestDialog(), R.id.content_tv));
        click(latestDialog(), R.id.right_tv);
        assertEquals(1, input.calls);
        assertNull(input.value);
    }

    /**
     * A fake web permission request that asks only for video capture and records whether grant or
     * deny was called.
     */
    private static class CameraRequest extends PermissionRequest {
        final Uri origin;
        boolean granted;
        boolean denied;

        CameraRequest(String origin) {
            this.origin = Uri.parse(origin);
        }

        @Override
        public Uri getOrigin() {
            return origin;
        }

        @Override
        public String[] getResources() {
            return new String[]{RESOURCE_VIDEO_CAPTURE};
        }

        @Override
        public void grant(String[] resources) {
            granted = true;
        }

        @Override
        public void deny() {
            denied = true;
        }
    }

    @Test
    public void faceVerificationAsksForCameraRefusalToastsThenGrants() {
        MainActivity activity = main();
        WebChromeClient chrome = shadowOf(activity.mWebView).getWebChromeClient();
        // The app's own origin must get the camera at once, an unknown origin must be denied, and
        // a face-verification origin must go through the permission dialog.
        CameraRequest other = new CameraRequest("https://tweb.vendor.example");
        chrome.onPermissionRequest(other);
        assertTrue(other.granted);
        CameraRequest foreign = new CameraRequest("https://ads.example");
        chrome.onPermissionRequest(foreign);
        assertFalse(foreign.granted);
        assertTrue(foreign.denied);
        CameraRequest face = new CameraRequest("https://kyc.qcloud.com");
        chrome.onPermissionRequest(face);
        // Tapping right_tv refuses: the request stays ungranted and a toast shows
        // 因权限申请被拒，功能无法正常运行.
        click(latestDialog(), R.id.right_tv);
        assertEquals("因权限申请被拒，功能无法正常运行", toastText());
        assertFalse(face.granted);
        // After a refusal, the next request shows the dialog again. left_tv leads to the system
        // CAMERA request, and the page is granted only once onRequestPermissionsResult reports
        // success.
        chrome.onPermissionRequest(face);
        assertEquals(app.getString(R.string.permission_face_reg), dialogText(latestDialog(), R.id.content_tv));
        click(latestDialog(), R.id.left_tv);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The permission result is fed in by hand, with 0 (PERMISSION_GRANTED) for the single
        // permission.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        assertTrue(face.granted);
    }

    @Test
    public void loadErrorShowsErrorPageUntilNextGoodLoad() {
        MainActivity activity = main();
        WebView web = activity.mWebView;
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Error -2 is a host lookup failure. The error view is then found by its text inside
        // main_ll.
        client.onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "https://tweb.vendor.example/");
        TextView error = find(activity.findViewById(R.id.main_ll), TextView.class, "网络异常，页面加载失败\n点击重试");
        assertTrue(error.isShown());
        // The next finished page load must hide the error view again.
        client.onPageFinished(web, "https://tweb.vendor.example/#/home");
        assertFalse(error.isShown());
    }

    @Test
    public void appLinksOpenOutsideAndMyPageGetsToken() {
        MainActivity activity = main();
        WebView web = activity.mWebView;
        WebViewClient client = shadowOf(web).getWebViewClient();
        // tel: links must become ACTION_DIAL, and weixin: links must go out with their URL as the
        // data. intent: links must be parsed with CATEGORY_BROWSABLE added and no explicit
        // component.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        assertEquals(Intent.ACTION_DIAL, nextStarted(activity).getAction());
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://dl/business/?t=abc"));
        assertEquals("weixin://dl/business/?t=abc", nextStarted(activity).getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "intent://scan/#Intent;scheme=zxing;package=com.example.scan;end"));
        Intent intent = nextStarted(activity);
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(intent.getComponent());
        UserInfoManager.getInstance().setToken("tokMy");
        // A link to the my page on the app's host must be rewritten to add design=ios and the
        // stored token, then loaded in the web view. The override returns true because the web
        // view loads the rewritten URL itself.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://tweb.vendor.example/#/pages/my/my"));
        assertEquals("https://tweb.vendor.example/#/pages/my/my?design=ios&t=tokMy", loadedUrl(web));
        web.loadUrl("https://tweb.vendor.example/#/home");
        // The request-based overload, which real taps use, must rewrite and load the URL in the
        // same way.
        assertTrue(client.shouldOverrideUrlLoading(web, tapOn("https://tweb.vendor.example/#/pages/my/my")));
        assertEquals("https://tweb.vendor.example/#/pages/my/my?design=ios&t=tokMy", loadedUrl(web));
        // The same path on another host must be left to the web view (false) and not rewritten, so
        // the last loaded URL stays the rewritten my page.
        assertFalse(client.shouldOverrideUrlLoading(web, tapOn("https://shop.example/pages/my/my")));
        assertFalse(client.shouldOverrideUrlLoading(web, "https://shop.example/pages/my/my"));
        assertEquals("https://tweb.vendor.example/#/pages/my/my?design=ios&t=tokMy", loadedUrl(web));
        // A download started by the page must open an outside activity with the file's URL as its
        // data.
        shadowOf(web).getDownloadListener().onDownloadStart("https://tweb.vendor.example/app.apk", "", "", "", 1);
        assertEquals("https://tweb.vendor.example/app.apk", nextStarted(activity).getDataString());
    }
}
