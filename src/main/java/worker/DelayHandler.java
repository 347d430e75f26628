package worker;

import android.os.Handler;
import android.os.Looper;

/** Runs runnables after a delay on the main thread. */
public class DelayHandler {
    /**
     * Bound to the main looper, so runnables run on the main thread whichever thread posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void postDelayed(long delayMillis, Runnable runnable) {
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * Drops only pending posts of this same runnable instance; one already running is not stopped.
     */
    public void cancelRunnable(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
