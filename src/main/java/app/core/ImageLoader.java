/*
 * Puts a bitmap into an ImageView: a placeholder for a blank URL, otherwise whatever ImageCache
 * returns, loaded on a worker thread. Both paths deliver the bitmap through a Handler so that
 * setImageBitmap runs on the thread that called the method.
 */
package app.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.widget.ImageView;

import com.Ixtadex.SchlossDankern.R;

public class ImageLoader {

    public static void loadImageOrPlaceholder(final Activity context, final ImageView imageView,
                                               final String imageUrl) {
        // The no-argument Handler binds to the calling thread's Looper, so the caller must be on a
        // thread that has one, normally the UI thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                imageView.setImageBitmap((Bitmap) msg.obj);
            }
        };

        // A null or whitespace-only URL takes the placeholder path: a translucent button-coloured
        // background behind the empty drawable.
        if (imageUrl == null || imageUrl.trim().length() <= 0) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TypedValue typedValue = new TypedValue();
                    context.getResources().getValue(R.dimen.global_alpha, typedValue, true);
                    float alpha = typedValue.getFloat();
                    imageView.setBackgroundColor(
                            AppUtils.colorWithAlpha(alpha, AppPreferences.getButtonBackgroundColor(context)));
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty);
                    Message msg = handler.obtainMessage(1, bitmap);
                    handler.sendMessage(msg);
                }
            });
        } else {
            new Thread() {
                @Override
                public void run() {
                    // A failed load gives null, which clears the view.
                    Bitmap bitmap = ImageCache.getCachedBitmap(context, imageUrl);
                    Message msg = handler.obtainMessage(1, bitmap);
                    handler.sendMessage(msg);
                }
            }.start();
        }
    }
}
