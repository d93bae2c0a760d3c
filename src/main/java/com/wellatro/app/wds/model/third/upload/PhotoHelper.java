/*
 * Lets an activity or a WebView page get a photo from the camera or the album, optionally run it
 * through the system crop activity, and hand back the result. showPicker records the crop settings
 * and, on the user's choice, launches the camera or the album. The activity must forward
 * onActivityResult here, which brings the image to tempPath. It then serves a pending WebView
 * callback, starts a crop, or decodes the image and broadcasts an icon update; crop results come
 * back the same way. All of this state lives in one shared instance, so one flow should finish
 * before the next starts. Separate static helpers save a bitmap as a JPEG under the projects
 * directory and convert an image uri to JPEG bytes.
 */
package com.wellatro.app.wds.model.third.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.ValueCallback;

import com.wellatro.app.wds.App;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.model.dialog.DialogCallback;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.model.image.ImageUtils;
import com.wellatro.app.wds.model.utils.FileUtils;
import com.wellatro.app.wds.model.utils.MobileUtils;
import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.session.RefreshBroadcaster;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoHelper {

    /**
     * Shared instance. The fields below are per-flow state that must survive between the dialog,
     * the launched activity and onActivityResult.
     */
    private static PhotoHelper instance;
    private Uri cropUri;
    /**
     * Uri of the image being processed. It starts as the camera file or the album content uri, and
     * switches to the temp copy when one exists. It is the uri handed to the crop intent and
     * broadcast by decodeAndRecycle.
     */
    private Uri fileUri;
    /**
     * Path of the working image file. It starts as the storage dir plus "temp" plus fileSuffix,
     * and resetPath gives it a timestamped name before each camera or album launch.
     */
    private String tempPath;
    private File tempFile;
    /**
     * Request codes 1, 2 and 3 tie each launched activity to its branch in onActivityResult. An
     * activity that forwards all of its results here should not reuse these codes.
     */
    private final int requestCamera = 1;
    private final int requestAlbum = 2;
    private final int requestCrop = 3;
    /**
     * The crop flag and aspect ratio are overwritten by every showPicker call and read later by
     * onActivityResult and cropImage.
     */
    private boolean cropEnabled = true;
    private int aspectX = 1;
    private int aspectY = 1;
    /**
     * Pending WebView file-chooser callbacks. While either is set, camera and album results go to
     * it instead of to crop or decode.
     */
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathCallbacks;
    private final String[] photoNames;
    /**
     * Appended to both the initial and the timestamped temp names; empty by default.
     */
    public static String fileSuffix = "";

    public PhotoHelper(Context context) {
        photoNames = context.getResources().getStringArray(R.array.photos_names);
        tempPath = FileUtils.getStorageDir(context, false) + "temp" + fileSuffix;
        ensureDir();
    }

    public static PhotoHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (PhotoHelper.class) {
                if (instance == null)
                    instance = new PhotoHelper(context);
            }
        }
        return instance;
    }

    public static boolean saveBitmap(Context context, Bitmap bitmap) {
        boolean flag = true;
        // The file goes under AppCache.projectsDirPath on external storage. The millisecond
        // timestamp name keeps saves apart unless two fall in the same millisecond.
        File projectDir = new File(Environment.getExternalStorageDirectory(), AppCache.projectsDirPath);
        if (!projectDir.exists()) {
            projectDir.mkdirs();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(projectDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // The inner finally closes the stream even when compress throws; the outer catches
            // then turn any failure into false.
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            flag = false;
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        // The media-scanner broadcast lets the gallery index the new file. It is sent after the
        // write attempt whether or not the write succeeded.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.parse("file://" + file.getAbsolutePath());
        intent.setData(uri);
        context.sendBroadcast(intent);
        return flag;
    }

    /**
     * Does the same save as saveBitmap but returns the file's absolute path, or an empty string
     * when writing failed.
     */
    public static String saveBitmapPath(Context context, Bitmap bitmap) {
        boolean flag = true;
        String resPath = "";
        File projectDir = new File(Environment.getExternalStorageDirectory(), AppCache.projectsDirPath);
        if (!projectDir.exists()) {
            projectDir.mkdirs();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(projectDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            resPath = file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            flag = false;
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.parse("file://" + file.getAbsolutePath());
        intent.setData(uri);
        context.sendBroadcast(intent);
        return flag ? resPath : "";
    }

    public static Bitmap getBitmap(Activity activity, Uri uri) {
        return ImageUtils.decodeBitmap(activity, uri);
    }

    /**
     * Returns the image as JPEG bytes at quality 85, or null when any step throws.
     */
    public static byte[] bitmapToBytes(Activity activity, Uri uri) {
        byte[] headBuff = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;
            InputStream initialStream = null;
            try {
                initialStream = activity.getContentResolver().openInputStream(uri);
                BitmapFactory.decodeStream(initialStream, null, opts);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                FileUtils.closeQuietly(initialStream);
            }
            Bitmap mBitmap = ImageUtils.decodeBitmap(activity, uri);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // If decodeBitmap yields null, this call throws and the catch leaves headBuff null.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 85, output);
            headBuff = output.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return headBuff;
    }

    /**
     * Gives the next capture or album copy a fresh file named by the current time, so it does not
     * overwrite the previous temp image. The name uses yyyyMMddHHmmss, so two resets within the
     * same second share a path.
     */
    public void resetPath() {
        tempPath = createTempPath();
        if (cropUri != null) {
            cropUri = null;
        }
    }

    public void showPhotoDialog(Activity activity) {
        // The default entry point: cropping on, 1:1 ratio.
        showPicker(activity, true, 1, 1);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. A cancelled camera or album leaves any pending WebView
        // callback set until cancelCallbacks or a later successful result serves it.
        if (resultCode == Activity.RESULT_OK) {
            String str = null;
            switch (requestCode) {
                case requestCamera:
                    // The camera wrote to tempPath through the EXTRA_OUTPUT set in showPicker.
                    tempFile = new File(tempPath);
                    if (!tempFile.exists()) {
                        // mkdirs only creates the parent directory. If the camera wrote nothing,
                        // the re-created File still does not exist and this branch ends with no
                        // callback, crop or decode.
                        tempFile.getParentFile().mkdirs();
                        tempFile = new File(tempPath);
                    }
                    if (tempFile.exists()) {
                        fileUri = Uri.fromFile(tempFile);
                        // A pending WebView callback takes the temp-file uri and ends the flow;
                        // otherwise the image is cropped or decoded directly.
                        if (!dealWithHtml5Callback(resultCode, data)) {
                            if (cropEnabled) {
                                cropImage(activity, fileUri);
                            } else {
                                decodeAndRecycle(activity, fileUri);
                            }
                        }
                    }
                    break;
                case requestAlbum:
                    if (data == null) {
                        break;
                    }
                    // Album picks arrive as a content uri. getPath resolves it to a file path so
                    // the image can be copied into tempPath.
                    fileUri = data.getData();
                    try {
                        str = ImageUtils.getPath(activity, fileUri);
                        File album = new File(str);
                        tempFile = new File(tempPath);
                        FileUtils.copyFile(album, tempFile);
                        // A pending WebView callback receives the temp copy and ends the flow
                        // here.
                        if (dealWithHtml5Callback(resultCode, data)) {
                            break;
                        }
                        if (!tempFile.exists()) {
                            ensureDir();
                            tempFile = new File(tempPath);
                        }
                        if (tempFile.exists()) {
                            fileUri = Uri.fromFile(tempFile);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (cropEnabled) {
                        cropImage(activity, fileUri);
                    } else {
                        decodeAndRecycle(activity, fileUri);
                    }
                    break;
                case requestCrop:
                    if (data == null) {
                        break;
                    }
                    // On devices where cropImage passed fileUri as the output, the cropped image
                    // is read back from that same uri.
                    decodeAndRecycle(activity, fileUri);
                    break;
                default:
                    break;
            }
        }
    }

    public void openFileChooser(Activity activity, ValueCallback<Uri> filePathCallback) {
        this.filePathCallback = filePathCallback;
        showPhotoDialog(activity);
    }

    public void openFileChooserMulti(Activity activity, ValueCallback<Uri[]> filePathCallbacks) {
        this.filePathCallbacks = filePathCallbacks;
        showPhotoDialog(activity);
    }

    /**
     * Stores the crop and aspect settings, then shows a two-choice dialog. The chosen activity's
     * result comes back through onActivityResult.
     */
    public void showPicker(final Activity activity, boolean crop, int x, int y) {
        cropEnabled = crop;
        aspectX = x;
        aspectY = y;
        DialogUtils.showChoiceDialog(activity, activity.getString(R.string.photo_camera),
                activity.getString(R.string.photo_album), new DialogCallback() {

            @Override
            public void onSelected(int which) {
                switch (which) {
                case 0:
                    // resetPath gives this capture its own file. Its uri goes to the camera as
                    // EXTRA_OUTPUT so the full-size photo lands at tempPath.
                    resetPath();
                    tempFile = new File(tempPath);
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                    activity.startActivityForResult(cameraIntent, requestCamera);
                    break;

                case 1:
                    resetPath();
                    Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
                    albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    activity.startActivityForResult(albumIntent, requestAlbum);
                    break;

                // Any choice other than camera or album answers the pending WebView callbacks with
                // null and clears them, so no chooser request stays open.
                default:
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                        filePathCallback = null;
                    }
                    if (filePathCallbacks != null) {
                        filePathCallbacks.onReceiveValue(null);
                        filePathCallbacks = null;
                    }
                    break;
                }
            }
        });
    }

    /**
     * Decodes the image fully and then recycles it, logging exceptions and OutOfMemoryError. The
     * icon-update broadcast with fileUri is sent whether or not decoding worked.
     */
    private void decodeAndRecycle(Activity activity, Uri fileUri) {
        try {
            ImageUtils.getPath(activity, fileUri);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;
            InputStream initialStream = null;
            Bitmap mBitmap = null;
            try {
                initialStream = activity.getContentResolver().openInputStream(fileUri);
                mBitmap = BitmapFactory.decodeStream(initialStream, null, opts);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                FileUtils.closeQuietly(initialStream);
            }
            if (mBitmap != null) {
                mBitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        RefreshBroadcaster.sendIconUpdate(activity, fileUri, null);
    }

    /**
     * Builds the system crop intent with the stored aspect ratio and an output size capped at 1080
     * px.
     */
    private void cropImage(Activity activity, Uri fileUri) {
        Intent crop = new Intent("com.android.camera.action.CROP");
        crop.setDataAndType(fileUri, "image/*");
        crop.putExtra("crop", "true");
        crop.putExtra("circleCrop", "false");
        crop.putExtra("aspectX", aspectX);
        crop.putExtra("aspectY", aspectY);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the width and height, without allocating pixels.
        opts.inJustDecodeBounds = true;
        InputStream imageStream = null;
        try {
            imageStream = activity.getContentResolver().openInputStream(fileUri);
            BitmapFactory.decodeStream(imageStream, null, opts);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(imageStream);
        }
        int newHeight = opts.outHeight;
        int newWidth = opts.outWidth;
        int outputWidth = 1080;
        int outputHeight = 1080;
        // When the image is as tall as the ratio or taller, width becomes the smaller of the image
        // width and 1080, and height follows the ratio with integer division. Example: 1920x1080
        // at 16:9 gives 1080*16 >= 1920*9 (17280 each), so width is 1080 and height is 1080/16*9 =
        // 67*9 = 603.
        if (newHeight * aspectX >= newWidth * aspectY) {
            outputWidth = newWidth > outputWidth ? outputWidth : newWidth;
            outputHeight = outputWidth / aspectX * aspectY;
        } else {
            // When the image is wider, height becomes the smaller of 1080 and
            // 1080/aspectX*aspectY, and width follows from it. Example: 4000x1000 at 1:1 gives
            // 1080x1080, because this branch ignores the image size.
            outputHeight = outputHeight > (outputWidth / aspectX * aspectY) ? (outputWidth / aspectX * aspectY)
                    : outputHeight;
            outputWidth = outputHeight / aspectY * aspectX;
        }
        crop.putExtra("outputX", outputWidth);
        crop.putExtra("outputY", outputHeight);
        // return-data false keeps the cropped bitmap out of the returned intent.
        crop.putExtra("return-data", false);
        crop.putExtra("scale", true);
        crop.putExtra("scaleUpIfNeeded", true);
        crop.putExtra("noFaceDetection", true);
        crop.putExtra("outputFormat", Bitmap.CompressFormat.JPEG);
        // The output uri is set only when MobileUtils.isSupportedDevice() returns true.
        if(MobileUtils.isSupportedDevice()){
            crop.putExtra("output", fileUri);
        }
        activity.startActivityForResult(crop, requestCrop);
    }

    /**
     * The name is 14 digits from year to second, followed by fileSuffix.
     */
    public String createTempPath() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        return FileUtils.getStorageDir(App.getInstance(), false) + formatter.format(currentTime) + fileSuffix;
    }

    /**
     * Creates AppCache.tempDirPath under external storage if it is missing. The constructor and
     * the album branch call this before using tempPath.
     */
    private void ensureDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), AppCache.tempDirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Answers both WebView callbacks with null and clears the fields, so no chooser request stays
     * pending.
     */
    public void cancelCallbacks(Activity activity) {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        if (filePathCallbacks != null) {
            filePathCallbacks.onReceiveValue(null);
            filePathCallbacks = null;
        }
    }

    /**
     * Hands the temp file uri to a pending WebView file chooser callback.
     *
     * @return whether a callback was served
     */
    public boolean dealWithHtml5Callback(int resultCode, Intent data) {
        // At most one callback is served per call. Serving the single-uri callback clears both
        // fields, so the multi block below then sees null.
        boolean isDeal = false;
        Log.v("PhotoHelper", "dealwithHtml5Callback mFilePathCallback : " + (filePathCallback == null));
        Log.v("PhotoHelper", "dealwithHtml5Callback mFilePathCallbacks : " + (filePathCallbacks == null));
        if (filePathCallback != null) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                data.getData();
            }
            // Both callback kinds get the tempPath uri whether or not that file exists.
            Uri localUri = Uri.fromFile(new File(tempPath));
            if (localUri != null) {
                filePathCallback.onReceiveValue(localUri);
                Log.v("PhotoHelper", "dealwithHtml5Callback mFilePathCallback uri: " + localUri.toString());
            } else {
                filePathCallback.onReceiveValue(null);
            }
            filePathCallback = null;
            filePathCallbacks = null;
            isDeal = true;
        }
        if (filePathCallbacks != null) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                data.getData();
            }
            Uri localUri = Uri.fromFile(new File(tempPath));
            if (localUri != null) {
                filePathCallbacks.onReceiveValue(new Uri[] { localUri });
                Log.v("PhotoHelper", "dealwithHtml5Callback mFilePathCallbacks uri: " + localUri.toString());
            } else {
                filePathCallbacks.onReceiveValue(null);
            }
            filePathCallback = null;
            filePathCallbacks = null;
            isDeal = true;
        }
        return isDeal;
    }

    /**
     * Deletes the file at the current tempPath, which is the latest capture or album copy.
     */
    public void deleteTempFile() {
        tempFile = new File(tempPath);
        if (tempFile.exists()) {
            tempFile.delete();
        }
    }
}
