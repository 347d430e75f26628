/*
 * Abstract base for objects that handle an Activity's or Dialog's window work for it: content
 * views, action bar, menus, lifecycle calls and night mode. Instances come from the two factory
 * methods, which build a WindowDelegateImpl. The package-private constructor stops classes in
 * other packages from subclassing it. A static, lock-guarded set of weak references tracks
 * registered delegates. Each register or unregister first prunes entries for that same delegate
 * and entries whose delegate has been collected, so a live delegate appears at most once.
 */
package app.delegate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ArraySet;

import java.lang.ref.WeakReference;
import java.util.Iterator;

public abstract class WindowDelegate {
    /**
     * Guards activeDelegates. pruneDelegates takes it again while its callers already hold it,
     * which works because Java monitors are reentrant.
     */
    private static final Object lock = new Object();

    /**
     * Registry of active delegates.
     */
    private static final ArraySet<WeakReference<WindowDelegate>>
            activeDelegates = new ArraySet<>();

    /**
     * Shared by every delegate and starting at -100, the same value getDefaultNightMode returns.
     */
    private static int localNightMode = -100;

    public void onFeatureRequested(int featureId) {
    }

    public abstract void setTitle(CharSequence title);

    public abstract ActionBar getSupportActionBar();

    public abstract MenuInflater getMenuInflater();

    public abstract void onCreate(Bundle savedInstanceState);

    public abstract void onPostCreate(Bundle savedInstanceState);

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onPostResume();

    public abstract void onSaveInstanceState(Bundle outState);

    public abstract void onConfigurationChanged(Configuration newConfig);

    public abstract void onDestroy();


    WindowDelegate() {
    }

    static void register(WindowDelegate delegate) {
        synchronized (lock) {
            // Pruning first drops any earlier entry for this same delegate, so registering twice
            // leaves one entry rather than two.
            pruneDelegates(delegate);
            activeDelegates.add(new WeakReference<>(delegate));
        }
    }

    static void unregister(WindowDelegate delegate) {
        synchronized (lock) {
            pruneDelegates(delegate);
        }
    }

    // Drops the given delegate and any that have been garbage collected
    private static void pruneDelegates(WindowDelegate delegate) {
        synchronized (lock) {
            // An explicit iterator is used so entries can be removed with i.remove() while walking
            // the set.
            Iterator<WeakReference<WindowDelegate>> i = activeDelegates.iterator();
            while (i.hasNext()) {
                // get() yields null once the delegate has been garbage collected, so a null marks
                // a stale entry that is removed as well.
                final WindowDelegate d = i.next().get();
                if (d == delegate || d == null) {
                    i.remove();
                }
            }
        }
    }

    /**
     * Returns a delegate for the given {@link Activity}.
     *
     * @param activity the {@code Activity} to attach to delegate to
     */
    public static WindowDelegate create(final Activity activity,
                                             final DelegateCallback callback) {
        // Each call builds a fresh instance bound to this activity and callback.
        return new WindowDelegateImpl(activity, callback);
    }

    /**
     * Returns a delegate for the given {@link Dialog}.
     */
    public static WindowDelegate createForDialog(Dialog dialog,
                                                      DelegateCallback callback) {
        return new WindowDelegateImpl(dialog, callback);
    }

    public abstract void setLocalNightMode(int mode);

    @Deprecated
    public void attachBaseContext(Context context) {
    }

    /**
     * Runs the attachBaseContext hook, which does nothing in this class, and hands back the very
     * same context. Subclasses can override either method to change that.
     */
    public Context wrapBaseContext(Context context) {
        attachBaseContext(context);
        return context;
    }

    public abstract <T extends View> T findViewById(int id);

    public abstract void setContentView(View view);

    public abstract void setContentView(View view, ViewGroup.LayoutParams params);

    public abstract void addContentView(View view, ViewGroup.LayoutParams params);

    public abstract void invalidateOptionsMenu();


    public int getDefaultNightMode() {
        return -100;
    }

    /**
     * Reads the static field, so every caller sees the same value whichever delegate it holds.
     */
    public static int getLocalNightMode() {
        return localNightMode;
    }

    public abstract void onPause();

    public abstract boolean requestWindowFeature(int featureId);

}
