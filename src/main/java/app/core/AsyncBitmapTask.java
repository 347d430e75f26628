/*
 * Loads a bitmap for an image URL through ImageCache and passes it to an onBitmapLoaded callback.
 * Each static factory builds an anonymous subclass whose callback does the real work, then calls
 * execute. One factory centres the image in a given height with two padding views; the other draws
 * it over an overlay, saves a JPEG and notifies a CameraFragment. execute tries the lookup
 * directly and otherwise hands it to a worker thread, sharing the URL with run through pendingUrl.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.fragments.CameraFragment;

public abstract class AsyncBitmapTask implements Runnable {
    private final Activity activity;
    /**
     * Set by execute before the thread starts and cleared by run after the lookup; run does
     * nothing while it is null.
     */
    private String pendingUrl;

    private AsyncBitmapTask(Activity activity) {
        this.activity = activity;
    }

    public static void loadAndFitImage(Activity activity, String imageUrl,
                                        final View topPadding, final View bottomPadding,
                                        final ImageView imageView, int availableHeight) {
        AsyncBitmapTask loader = new AsyncBitmapTask(activity) {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                // A failed load clears the image rather than keeping the previous one.
                if (bitmap == null) {
                    imageView.setImageBitmap(null);
                } else {
                    imageView.setImageBitmap(bitmap);
                    int bitmapWidth = bitmap.getWidth();
                    int bitmapHeight = bitmap.getHeight();

                    ViewGroup.LayoutParams imageLayout = imageView.getLayoutParams();
                    imageLayout.height = bitmapHeight;
                    imageView.setLayoutParams(imageLayout);
                    imageView.requestLayout();

                    // Center the image vertically by splitting the remaining height
                    int padding = (availableHeight - bitmapHeight) / 2;
                    // With availableHeight 1000 and a 600 px bitmap, each padding view gets 200
                    // px; integer division drops an odd pixel.
                    ViewGroup.LayoutParams topLayout = topPadding.getLayoutParams();
                    ViewGroup.LayoutParams bottomLayout = bottomPadding.getLayoutParams();
                    topLayout.height = padding;
                    bottomLayout.height = padding;
                    topPadding.setLayoutParams(topLayout);
                    bottomPadding.setLayoutParams(bottomLayout);
                    topPadding.requestLayout();
                    bottomPadding.requestLayout();
                }
            }
        };
        loader.execute(imageUrl);
    }

    public static void saveWithOverlay(Activity activity, String imageUrl,
                                        final Bitmap overlay, final CameraFragment fragment) {
        AsyncBitmapTask loader = new AsyncBitmapTask(activity) {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                if (bitmap == null) return;
                Bitmap result = Bitmap.createBitmap(
                        bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                Canvas canvas = new Canvas(result);
                // An overlay 1200 px high over a 1000 px bitmap gives paddingHeight 200 and is
                // drawn at y = -100, so its middle 1000 rows fill the result, which has the
                // bitmap's size.
                int paddingHeight = overlay.getHeight() - bitmap.getHeight();
                canvas.drawBitmap(overlay, 0, -paddingHeight / 2, null);
                // Drawn second, the loaded bitmap covers the overlay wherever it is opaque.
                canvas.drawBitmap(bitmap, 0, 0, null);

                // The output file is null when storage is unavailable: nothing is saved then.
                File outputFile = CameraHelper.createImageFile();
                BufferedOutputStream bos = null;
                boolean saved = false;
                try {
                    if (outputFile != null) {
                        bos = new BufferedOutputStream(new FileOutputStream(outputFile));
                        saved = result.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (saved) {
                    // The media scanner broadcast lets the gallery index the new file.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(Uri.fromFile(outputFile));
                    activity.sendBroadcast(mediaScanIntent);

                    Toast.makeText(activity, "Succes!", Toast.LENGTH_SHORT).show();
                }
                // Runs whether or not saving worked; only a failed load skips it.
                fragment.onSaveComplete();
            }
        };
        loader.execute(imageUrl);
    }

    abstract void onBitmapLoaded(Bitmap bitmap);

    /**
     * When the first lookup yields a bitmap, the callback runs at once on the calling thread;
     * otherwise the lookup is repeated on a new thread.
     */
    void execute(String imageUrl) {
        Bitmap bitmap = ImageCache.getCachedBitmap(activity, imageUrl);
        if (bitmap != null) {
            onBitmapLoaded(bitmap);
        } else {
            this.pendingUrl = imageUrl;
            new Thread(this).start();
        }
    }

    @Override
    public void run() {
        if (pendingUrl == null) return;
        final Bitmap bitmap = ImageCache.getCachedBitmap(activity, pendingUrl);
        pendingUrl = null;
        // Posting to the UI thread lets the callback touch views, even for a null bitmap.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onBitmapLoaded(bitmap);
            }
        });
    }
}
