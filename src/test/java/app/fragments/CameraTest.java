/*
 * Opens the camera tile with external storage mounted and waits until the frame image has loaded.
 * It takes a picture and checks that exactly one non-empty IMG_ file lands in the pictures folder
 * named after ApiClient.appName. Then it unmounts storage and checks that a second press shows no
 * toast and writes no file.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ImageView;

import com.Ixtadex.SchlossDankern.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import api.ApiClient;
import host.AppTest;
import host.Host;

public class CameraTest extends AppTest {

    @Test
    public void theCameraShowsTheParkFrameAndAPictureIsSavedInsideIt() {
        openMain();
        // Storage is marked mounted before the tile opens, because the picture is saved to public
        // external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        tapTile("camera");
        // The frame drawable arrives asynchronously, so the test polls for it before pressing the
        // button.
        Host.waitFor(() -> this.<ImageView>view(R.id.camera_frame).getDrawable() != null);
        click(R.id.camera_button);
        assertEquals("Succes!", ShadowToast.getTextOfLatestToast());
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ApiClient.appName);
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("IMG_") && saved[0].length() > 0);

        // Without storage nothing is saved, and no success is shown.
        int toasts = ShadowToast.shownToastCount();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        click(R.id.camera_button);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(1, folder.listFiles().length);
    }
}
