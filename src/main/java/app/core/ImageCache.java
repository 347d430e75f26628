/*
 * Keeps downloaded images as private app files and records in SharedPreferences the URL each file
 * was fetched from. A file counts as cached only while that recorded URL equals the requested one
 * and the file can be opened; otherwise downloadToCache fetches it again from ApiClient's base
 * URL. getCachedBitmap and isCached derive the file name from the URL, loadCachedBitmap decodes
 * the file, and removeCached drops both the record and the file.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import api.ApiClient;

// Images are stored as private files; the preferences map each file name to the URL it was loaded from.
public class ImageCache {
    private static String PREFS_NAME = "aicn_gastgemakapp_layout_2_global";
    private static String KEY_PREFIX = "ImageCache_";

    public static Bitmap getCachedBitmap(Context context, String imageUrl) {
        // A negative id or empty type means no cache name can be built, so no download is tried.
        // For id 12 the name is the type, an underscore and 12.
        int id = AppUtils.parseIdFromUrl(imageUrl);
        String type = AppUtils.imageTypeFromName(imageUrl);
        if (id < 0 || type.isEmpty()) return null;
        return loadCachedBitmap(context, imageUrl, String.format("%s_%d", type, id));
    }

    public static Bitmap loadCachedBitmap(Context context, String imageUrl, String cacheName) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            // Downloads first when the entry is missing or stale, so this call can block on the
            // network.
            if (!downloadToCache(context, imageUrl, cacheName)) return null;
            FileInputStream fis = context.openFileInput(cacheName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            // The purgeable options only apply before Lollipop; newer versions ignore them.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                options.inPurgeable = true;
                options.inInputShareable = true;
            }
            options.inTempStorage = new byte[32768];
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, options);
            fis.close();
            if (bitmap != null) return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on any exception or when decoding gives null; clearing the recorded URL makes
        // the next lookup download the file again instead of trusting the bad copy.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_PREFIX + cacheName, "");
        editor.commit();
        return null;
    }

    public static Boolean isCached(Context context, String imageUrl) {
        int id = AppUtils.parseIdFromUrl(imageUrl);
        String type = AppUtils.imageTypeFromName(imageUrl);
        if (id < 0 || type.isEmpty()) return false;
        return downloadToCache(context, imageUrl, String.format("%s_%d", type, id));
    }

    public static Boolean downloadToCache(Context context, String imageUrl, String cacheName) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            // Nothing is fetched when the recorded URL matches and the file exists.
            if (isCacheValid(context, prefs, imageUrl, cacheName)) return true;

            // imageUrl is relative and is appended to the API base URL after a slash; only the
            // connect timeout is set, in milliseconds.
            URL url = new URL(String.format("%s/%s", ApiClient.getBaseUrl(), imageUrl));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            ApiClient.applyHeaders(connection);
            connection.setConnectTimeout(10000);
            connection.connect();

            // getInputStream throws for HTTP error statuses, which ends in the catch and a false
            // result.
            InputStream input = connection.getInputStream();
            FileOutputStream fos = context.openFileOutput(cacheName, Context.MODE_PRIVATE);
            byte[] buffer = new byte[512];
            int bytesRead;

            while ((bytesRead = input.read(buffer)) != -1) {
                fos.write(buffer, 0, bytesRead);
            }

            fos.close();
            input.close();

            SharedPreferences.Editor editor = prefs.edit();
            // The URL is recorded only after the whole body has been copied.
            editor.putString(KEY_PREFIX + cacheName, imageUrl);
            editor.commit();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static Boolean isCacheValid(Context context, SharedPreferences prefs,
                                        String imageUrl, String cacheName) {
        String cachedUrl = prefs.getString(KEY_PREFIX + cacheName, "");
        if (cachedUrl.equals(imageUrl)) {
            try {
                FileInputStream test = context.openFileInput(cacheName);
                test.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static Boolean removeCached(Context context, String cacheName) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The NO_CACHE default tells a missing key apart from a stored empty URL.
        String cachedUrl = prefs.getString(KEY_PREFIX + cacheName, "NO_CACHE");
        if (!cachedUrl.equals("NO_CACHE")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(KEY_PREFIX + cacheName);
            editor.commit();
        }
        try {
            // A missing file makes openFileInput throw FileNotFoundException, an IOException, so
            // the method returns false.
            FileInputStream fis = context.openFileInput(cacheName);
            if (fis != null) {
                fis.close();
                return context.deleteFile(cacheName);
            }
        } catch (IOException e) {
            ApiClient.log("IOException!");
            e.printStackTrace();
        } catch (Exception e) {
            ApiClient.log("Other Exception!");
            e.printStackTrace();
        }
        return false;
    }
}
