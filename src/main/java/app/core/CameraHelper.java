/*
 * Opens a hardware camera by id and builds paths for saving photos in a subfolder of the shared
 * Pictures directory, named after ApiClient.appName; both return null on failure and log the
 * reason through ApiClient.
 */
package app.core;

import android.hardware.Camera;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import api.ApiClient;

public class CameraHelper {

    public static boolean isCameraAvailable(Camera camera) {
        return camera != null;
    }

    /**
     * Any exception from Camera.open, such as the camera being in use, is logged and becomes a
     * null result, which isCameraAvailable reports as false.
     */
    public static Camera openCamera(int cameraType) {
        Camera camera = null;
        try {
            camera = Camera.open(cameraType);
        } catch (Exception e) {
            ApiClient.log("getCameraInstance failed" + e.toString());
        }
        return camera;
    }

    public static File createImageFile() {
        String storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            File mediaStorageDir = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    ApiClient.appName);
            if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
                // Only a path is built here; the file itself is written by the caller. The name is
                // IMG_ plus a yyyyMMdd_HHmmss timestamp and .jpg.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                        .format(new Date());
                return new File(mediaStorageDir.getPath() + File.separator
                        + "IMG_" + timeStamp + ".jpg");
            } else {
                ApiClient.log("Failed to create media directories");
                return null;
            }
        } else {
            ApiClient.log("External Storage is not mounted!");
            return null;
        }
    }
}
