/*
 * Lets a WebView page's file input be answered with a camera photo, a gallery image, a recorded
 * video or any picked file. attachToWebView stores the page's callback in a static field and,
 * based on the first accepted MIME type, starts one path that launches an activity for result from
 * AwSDK.mActivity with request code 1, 2 or 120. The host must forward that result to
 * onActivityResult, which turns it into a file or Uri and hands it to the stored callback, mostly
 * through deliverFile. tempFileName and captureUri are set before a camera launch and read back
 * when its result arrives. After answering, each path sets the callback to null, and
 * cancelCallbacks answers with null so a dismissed or failed path still replies to the page.
 */
package app.filechooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.PathUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.beldano.sdk.util.permissions.OnPermission;
import com.beldano.sdk.util.permissions.XXPermissions;

import java.io.File;
import java.util.List;

/**
 * Handles file uploads requested by web pages.
 */

public class FileChooser {
    /**
     * Single-Uri callback form; deliverFile and cancelCallbacks read it only below Lollipop, while
     * the video result falls back to it when the array form is unset.
     */
    public static ValueCallback<Uri> uriCallback;
    /**
     * Pending callback from onShowFileChooser; it is set back to null after each answer, so one
     * request is answered once by these methods.
     */
    public static ValueCallback<Uri[]> uriArrayCallback;
    // capture
    public static final String captureDir = Environment.getExternalStorageDirectory() + "/DCIM";
    /**
     * Name of the capture file under captureDir, set just before a camera launch and read in
     * onActivityResult; a second launch overwrites it, so only one capture can be pending at a
     * time.
     */
    public static String tempFileName;
    /**
     * Media store entry the camera writes to on API 24 and above. From Android 10 the media store
     * keeps the photo at a path of its own, so onActivityResult reads it back through this Uri.
     */
    public static Uri captureUri;

    public static ValueCallback getUriArrayCallback() {
        return uriArrayCallback;
    }

    public static void openImageChooser() {
        showChooserDialog();
    }

    public static void openAllFileChooser() {
        startChooserWithCapture();
    }

    public static void openVideoChooser() {
        startVideoCapture();
    }

    public static void cancelChooser() {
        cancelCallbacks();
    }


    /**
     * Launches the camera under request code 1, writing to captureDir plus a millisecond-timestamp
     * .png name. Below Nougat the file's Uri goes straight into EXTRA_OUTPUT; from Nougat on, a
     * media store row for that path is inserted only after storage permission is granted, and its
     * Uri is both given to the camera and kept in captureUri.
     */
    public static void startImageCapture() {
        if (!isStorageMounted())
            return;

        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        tempFileName = System.currentTimeMillis() + ".png";

        File path = new File(captureDir);
        // The folder must exist before the camera is asked to write into it.
        if (!path.exists()) {
            path.mkdirs();
        }
        File file = new File(captureDir, tempFileName);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Uri mUri = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);

            if (ContextUtil.isDestroy(AwSDK.mActivity)) {
                return;
            }
            AwSDK.mActivity.startActivityForResult(intent, 1);
        } else {
            // DATA points the new media store row at the capture file, so the camera's output is
            // expected at that path.
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            XXPermissions.with(AwSDK.mActivity)
                    .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            if (ContextUtil.isDestroy(AwSDK.mActivity)) {
                                return;
                            }

                            Uri uri = AwSDK.mActivity.getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                            // Kept so onActivityResult can still find the photo when no file
                            // appears at the captureDir path.
                            captureUri = uri;
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            AwSDK.mActivity.startActivityForResult(intent, 1);
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            // A denied storage permission answers the page with null instead of
                            // opening the camera.
                            cancelCallbacks();
                        }
                    });
        }

    }


    /**
     * Opens one chooser holding any-type content pickers plus a camera entry, all under request
     * code 2. The camera entry writes to captureDir/tempFileName, which here has no extension;
     * when it returns without data, onActivityResult falls back to that file.
     */
    public static void startChooserWithCapture() {
        tempFileName = String.valueOf(System.currentTimeMillis());
        final File file = new File(captureDir, tempFileName);

        // Parent folders are created so the camera entry has a place to write.
        if (!file.getParentFile().exists())
            file.getParentFile().mkdirs();

        Uri imageUri = Uri.fromFile(file);
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        Intent fileChooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
        fileChooserIntent.setType("*/*");

        Intent chooserIntent = Intent.createChooser(fileChooserIntent, ResourceUtil.getString("aw_select_operate"));
        // EXTRA_INITIAL_INTENTS puts the camera intent in the same list as the content pickers.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent});

        if (ContextUtil.isDestroy(AwSDK.mActivity)) {
            return;
        }

        AwSDK.mActivity.startActivityForResult(chooserIntent, 2);
    }


    /**
     * Shows a two-item dialog: item 0 asks for camera and microphone permission and then takes a
     * photo, and item 1 opens the gallery.
     */
    public static void showChooserDialog() {
        final Activity activity = AwSDK.mActivity;
        if (ContextUtil.isDestroy(activity)) {
            return;
        }

        String[] items = {ResourceUtil.getString("aw_camera"), ResourceUtil.getString("aw_selete_photo")};
        new AlertDialog.Builder(activity)
                .setOnCancelListener(dialog -> cancelCallbacks())
                .setItems(items, (dialog, which) -> {
                    if (which == 0) {
                        XXPermissions.with(activity)
                                .permission("android.permission.CAMERA", "android.permission.RECORD_AUDIO")
                                .request(new OnPermission() {
                                    @Override
                                    public void hasPermission(List<String> granted, boolean isAll) {
                                        launchCamera();
                                    }

                                    @Override
                                    public void noPermission(List<String> denied, boolean quick) {
                                        // With one of the two granted, hasPermission has already
                                        // gone on, so the page is answered only when both are denied.
                                        if (denied.size() == 2) cancelCallbacks();
                                    }
                                });
                    } else if (which == 1) {
                        pickImageFromGallery();
                    }

                }).show();
    }

    /**
     * Opens the gallery's image list under request code 2; onActivityResult converts the returned
     * content Uri to a file path through PathUtils.
     */
    public static void pickImageFromGallery() {
        if (!isStorageMounted())
            return;

        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_PICK);
        i.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        if (ContextUtil.isDestroy(AwSDK.mActivity)) {
            return;
        }
        AwSDK.mActivity.startActivityForResult(i, 2);
    }

    public static void launchCamera() {
        startImageCapture();
    }

    /**
     * Records a video under request code 120. The limit is 10 seconds and quality 1, which is the
     * high setting on MediaStore's 0-to-1 scale; the returned Uri reaches the page without any
     * file check.
     */
    public static void startVideoCapture() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        int recordingDuration = 10;
        int videoQuality = 1;
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, videoQuality);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, recordingDuration);
        if (ContextUtil.isDestroy(AwSDK.mActivity)) {
            return;
        }
        AwSDK.mActivity.startActivityForResult(intent, 120);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as backing out of the camera or chooser, answers
        // the page with null.
        if (resultCode != Activity.RESULT_OK) {
            cancelCallbacks();
            return;
        }

        // Code 1 is a camera photo read back from captureDir, or through captureUri when the media
        // store put it elsewhere. Code 2 is a picked item whose Uri is turned into a file path, or
        // the chooser's camera entry, which answers without data and leaves its photo in captureDir.
        // Code 120 is a video whose Uri goes to the page unchanged.
        if (requestCode == 1) {
            File file = new File(captureDir, tempFileName);
            // The captureDir file is tried first, and captureUri is resolved through PathUtils
            // only when that file is absent; if neither gives a file, deliverFile answers with
            // null.
            String capturedPath = file.isFile() ? null : PathUtils.getPath(AwSDK.mActivity, captureUri);
            if (capturedPath != null) {
                file = new File(capturedPath);
            }
            deliverFile(file);
        } else if (requestCode == 2) {
            // No data means the chooser's camera entry was used, so the photo is looked for at the
            // path startChooserWithCapture chose.
            if (data == null || data.getData() == null) {
                deliverFile(new File(captureDir, tempFileName));
                return;
            }
            Uri uri = data.getData();
            if (ContextUtil.isDestroy(AwSDK.mActivity)) {
                return;
            }
            String path = PathUtils.getPath(AwSDK.mActivity, uri);

            File file = new File(path);
            deliverFile(file);
        } else if (requestCode == 120) {
            // Nothing to do if no callback is still waiting.
            if (uriCallback == null && uriArrayCallback == null) {
                return;
            }

            Uri result = (data == null) ? null : data.getData();
            // When both are set, the array callback takes precedence, and a missing data Intent is
            // sent as an array holding one null Uri.
            if (uriArrayCallback != null) {
                uriArrayCallback.onReceiveValue(new Uri[]{result});
                uriArrayCallback = null;
            } else if (uriCallback != null) {
                uriCallback.onReceiveValue(result);
                uriCallback = null;
            }
        }
    }

    /**
     * Passes the file to the callback that matches the platform: the array form on Lollipop and
     * above, the single Uri below. A path that isn't a regular file, such as a camera output that
     * was never written, cancels instead.
     */
    public static void deliverFile(File file) {
        if (!file.isFile()) {
            cancelCallbacks();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (uriArrayCallback == null)
                return;

            Uri[] uris = new Uri[]{Uri.fromFile(file)};

            uriArrayCallback.onReceiveValue(uris);
            uriArrayCallback = null;
        } else {
            if (uriCallback == null)
                return;

            Uri uri = Uri.fromFile(file);

            uriCallback.onReceiveValue(uri);
            uriCallback = null;
        }
    }

    /**
     * Returns true only in the MEDIA_MOUNTED state; otherwise it shows a toast and answers the
     * page with null, so callers can simply return.
     */
    public static boolean isStorageMounted() {
        String SDStatus = Environment.getExternalStorageState();
        if (!SDStatus.equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.toast(ResourceUtil.getString("aw_no_storage_hint"));
            cancelCallbacks();
            return false;
        }
        return true;
    }

    /**
     * Answers only the callback that matches the platform version with null and clears it; if
     * nothing is pending, nothing happens.
     */
    public static void cancelCallbacks() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (uriArrayCallback != null) {
                uriArrayCallback.onReceiveValue(null);
                uriArrayCallback = null;
            }
        } else {
            if (uriCallback != null) {
                uriCallback.onReceiveValue(null);
                uriCallback = null;
            }

        }

    }

    /**
     * Replaces any pending callback without answering it; callers answer the old one first.
     */
    public static ValueCallback setUriArrayCallback(ValueCallback valueCallback) {
        uriArrayCallback = valueCallback;
        return uriArrayCallback;
    }

    public static void attachToWebView(WebView webView) {

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

                // Only the first accept type is checked, and it must match exactly; for example,
                // accept="image/png" or an empty accept value reaches the last branch and is
                // answered with null.
                if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0 && fileChooserParams.getAcceptTypes()[0].equals("image/*")) {
                    // A request that is still waiting gets null before the new callback replaces
                    // it.
                    if (FileChooser.getUriArrayCallback() != null)
                        FileChooser.getUriArrayCallback().onReceiveValue(null);

                    setUriArrayCallback(filePathCallback);
                    openImageChooser();
                } else if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0 && fileChooserParams.getAcceptTypes()[0].equals("video/*")) {
                    if (FileChooser.getUriArrayCallback() != null)
                        FileChooser.getUriArrayCallback().onReceiveValue(null);

                    setUriArrayCallback(filePathCallback);
                    // Recording needs camera and microphone; a partial grant still goes on, and
                    // only a denial of both cancels.
                    XXPermissions.with(AwSDK.mActivity)
                            .permission("android.permission.CAMERA", "android.permission.RECORD_AUDIO")
                            .request(new OnPermission() {
                                @Override
                                public void hasPermission(List<String> granted, boolean isAll) {
                                    openVideoChooser();
                                }

                                @Override
                                public void noPermission(List<String> denied, boolean quick) {
                                    if (denied.size() == 2) cancelChooser();
                                }
                            });
                } else if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0 && fileChooserParams.getAcceptTypes()[0].equals("*/*")) {
                    if (FileChooser.getUriArrayCallback() != null)
                        FileChooser.getUriArrayCallback().onReceiveValue(null);

                    setUriArrayCallback(filePathCallback);
                    openAllFileChooser();
                } else {
                    // Clears any earlier pending callback before this one is answered.
                    FileChooser.cancelChooser();
                    // This input gets no chooser, so its own callback is answered at once.
                    filePathCallback.onReceiveValue(null);
                }

                // True tells WebView that this client will answer filePathCallback itself.
                return true;


            }
        });

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // The check is strictly greater than Lollipop, so compatibility mode is set only from API
        // 22 on; in this mode a secure page may load some insecure subresources.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
}
