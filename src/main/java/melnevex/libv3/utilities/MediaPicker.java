/*
 * Starts media picking or capture and sends the results to a single stored PickerCallback. Each
 * entry method saves the callback, then launches the picker or camera if both storage-read and
 * camera permissions are granted, or else requests them under its own code. The host Activity must
 * forward onRequestPermissionsResult and onActivityResult to the static methods here. The first
 * retries the interrupted action once permission is granted; the second turns the result into a
 * list of Uris. All state is static, so a later call replaces the earlier callback and capture
 * file.
 */
package melnevex.libv3.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MediaPicker {
    /**
     * These codes and the two private ones below serve as both activity and permission request
     * codes, so the host should not use 1020 to 1024 for other requests.
     */
    public static final int REQUEST_PICK_AUDIO = 1020;
    public static final int REQUEST_PICK_FILES = 1021;
    public static final int REQUEST_PICK_IMAGES = 1022;

    private static final int REQUEST_CAPTURE_IMAGE = 1023;
    private static final int REQUEST_CAPTURE_VIDEO = 1024;
    /**
     * Holds the caller's requestCode for audio or maxSelectable for images; a permission retry
     * passes it back unchanged.
     */
    private static int pendingRequestCode;
    private static PickerCallback callback;
    /**
     * The last capture is written here, and onActivityResult reads it to build the result Uri; a
     * second capture before the first returns replaces it.
     */
    private static File captureFile;

    public interface PickerCallback {
        void onImagesSelected(List<Uri> images);

        void onFilesSelected(List<Uri> files);

        void onVideosSelected(List<Uri> videos);
    }

    public static void pickAudio(Activity activity, int requestCode, PickerCallback callback) {
        // Zero is rejected before any state changes. The activity starts with REQUEST_PICK_AUDIO;
        // requestCode is kept only for the retry.
        if (requestCode == 0) {
            return;
        }

        pendingRequestCode = requestCode;
        MediaPicker.callback = callback;

        if (hasPermissions(activity)) {
            // setAction replaces ACTION_PICK with ACTION_GET_CONTENT, while the Uri given to the
            // constructor stays as the intent's data.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            intent.setType("audio/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            activity.startActivityForResult(intent, REQUEST_PICK_AUDIO);
        } else {
            requestPermissions(activity, REQUEST_PICK_AUDIO);
        }
    }

    public static void pickImages(Activity activity, int maxSelectable, PickerCallback callback) {
        // Zero is rejected before any state changes; the count is kept in pendingRequestCode for
        // the retry.
        if (maxSelectable == 0) {
            return;
        }

        pendingRequestCode = maxSelectable;
        MediaPicker.callback = callback;

        if (hasPermissions(activity)) {
            // Opens Matisse showing only images, with numbered selection, portrait orientation,
            // thumbnails at 85% scale and loading through GlideImageLoader; results come back
            // under REQUEST_PICK_IMAGES.
            com.zhihu.matisse.Matisse.from(activity)
                    .choose(com.zhihu.matisse.MimeType.ofImage())
                    .countable(true)
                    .showSingleMediaType(true)
                    .maxSelectable(maxSelectable)
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .thumbnailScale(0.85f)
                    .imageEngine(new GlideImageLoader())
                    .forResult(REQUEST_PICK_IMAGES);
        } else {
            requestPermissions(activity, REQUEST_PICK_IMAGES);
        }
    }

    public static void captureImage(Activity activity, PickerCallback callback) {
        MediaPicker.callback = callback;
        if (hasPermissions(activity)) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // If no app can handle the capture intent, nothing is launched and the callback never
            // fires.
            if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                // The name carries the current time in milliseconds, so each capture gets a new
                // file in the public Pictures folder.
                captureFile = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES, "Readora" + new Date().getTime() + ".jpg");
                if (captureFile.getParentFile().exists() || captureFile.getParentFile().mkdirs()) {
                    // The camera app gets a FileProvider content Uri, while onActivityResult
                    // reports a file Uri for the same file. The authority must match a provider
                    // declared in the app's manifest.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, "com.melnevex.appstart.provider", captureFile));
                    activity.startActivityForResult(takePictureIntent, REQUEST_CAPTURE_IMAGE);
                }
            }
        } else {
            requestPermissions(activity, REQUEST_CAPTURE_IMAGE);
        }
    }

    public static void captureVideo(Activity activity, PickerCallback callback) {
        MediaPicker.callback = callback;
        if (hasPermissions(activity)) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                captureFile = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_MOVIES, "Readora" + new Date().getTime() + ".mp4");
                // If the Movies folder can neither be found nor created, nothing is launched.
                if (captureFile.getParentFile().exists() || captureFile.getParentFile().mkdirs()) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, "com.melnevex.appstart.provider", captureFile));
                    activity.startActivityForResult(takePictureIntent, REQUEST_CAPTURE_VIDEO);
                }
            }
        } else {
            requestPermissions(activity, REQUEST_CAPTURE_VIDEO);
        }
    }


    public static void requestPermissions(Activity activity, int requestCode) {
        // Both permissions are requested together for every action, matching hasPermissions, which
        // needs both.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA}, requestCode);
    }

    public static boolean hasPermissions(Activity activity) {
        int permissionFile = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionCamera = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        return permissionFile == PackageManager.PERMISSION_GRANTED && permissionCamera == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Results under other request codes are ignored, and so are results that are not RESULT_OK.
     * Picks are read through Matisse, and captures are wrapped from captureFile.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_IMAGES) {
            if (resultCode == Activity.RESULT_OK) {
                if (callback != null) {
                    List<Uri> uriImages = com.zhihu.matisse.Matisse.obtainResult(data);
                    callback.onImagesSelected(uriImages);
                }
            }
        } else if (requestCode == REQUEST_PICK_AUDIO) {
            // audio pick results are not handled
        } else if (requestCode == REQUEST_PICK_FILES) {
            if (resultCode == Activity.RESULT_OK) {
                List<Uri> uriFiles = com.zhihu.matisse.Matisse.obtainResult(data);
                if (callback != null) {
                    callback.onVideosSelected(uriFiles);
                }
            }
        } else if (requestCode == REQUEST_CAPTURE_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                List<Uri> imageList = new ArrayList<>();
                // With no capture file the callback still fires, with an empty list.
                if (captureFile != null) imageList.add(Uri.fromFile(captureFile));
                if (callback != null) {
                    callback.onImagesSelected(imageList);
                }
            }
        } else if (requestCode == REQUEST_CAPTURE_VIDEO) {
            if (resultCode == Activity.RESULT_OK) {
                List<Uri> videoList = new ArrayList<>();
                if (captureFile != null) videoList.add(Uri.fromFile(captureFile));
                if (callback != null) {
                    callback.onVideosSelected(videoList);
                }
            }
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // A non-empty result retries the action only once both permissions are granted.
        if (grantResults.length > 0 && hasPermissions(activity)) {
            // Image picks, audio picks and image capture are retried here; REQUEST_CAPTURE_VIDEO
            // takes no action in this method.
            if (requestCode == REQUEST_PICK_IMAGES) {
                // pendingRequestCode goes back as maxSelectable, so the retry allows the same
                // number of images as the original call.
                MediaPicker.pickImages(activity, pendingRequestCode, callback);
            } else if (requestCode == REQUEST_PICK_AUDIO) {
                MediaPicker.pickAudio(activity, pendingRequestCode, callback);
            } else if (requestCode == REQUEST_CAPTURE_IMAGE) {
                MediaPicker.captureImage(activity, callback);
            }
        }
    }
}
