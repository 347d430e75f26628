/*
 * Implements WindowDelegate for either an Activity or a Dialog by forwarding the title, the
 * content views, view lookup and feature requests to that host's Window. The constructors set
 * exactly one of activity and dialog, and methods that need the host itself use whichever is
 * non-null. onCreate registers the delegate and onDestroy unregisters it, so the two must be
 * called in pairs; the other lifecycle hooks do nothing.
 */
package app.delegate;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/** A WindowDelegate that does each call on the Activity's or the Dialog's own window. */
class WindowDelegateImpl extends WindowDelegate {
    private final Activity activity;
    private final Dialog dialog;
    private final Window window;
    private final Context context;
    private int localNightMode = -100;

    WindowDelegateImpl(Activity activity, DelegateCallback callback) {
        this(activity, null, activity.getWindow(), activity);
    }

    WindowDelegateImpl(Dialog dialog, DelegateCallback callback) {
        this(null, dialog, dialog.getWindow(), dialog.getContext());
    }

    private WindowDelegateImpl(Activity activity, Dialog dialog, Window window, Context context) {
        this.activity = activity;
        this.dialog = dialog;
        this.window = window;
        this.context = context;
    }

    @Override
    public void setTitle(CharSequence title) {
        window.setTitle(title);
    }

    @Override
    public ActionBar getSupportActionBar() {
        // Returns the host's platform ActionBar, which is null when the host has none.
        return activity != null ? activity.getActionBar() : dialog.getActionBar();
    }

    @Override
    public MenuInflater getMenuInflater() {
        // A new inflater on each call, built on the dialog's context for dialogs, so menus take
        // that context's theme.
        return new MenuInflater(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        register(this);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPostResume() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onDestroy() {
        unregister(this);
    }

    @Override
    public void setLocalNightMode(int mode) {
        localNightMode = mode;
    }

    @Override
    public <T extends View> T findViewById(int id) {
        return window.findViewById(id);
    }

    @Override
    public void setContentView(View view) {
        window.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        window.setContentView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        window.addContentView(view, params);
    }

    @Override
    public void invalidateOptionsMenu() {
        // Whichever host exists has its options menu rebuilt.
        if (activity != null) activity.invalidateOptionsMenu();
        else dialog.invalidateOptionsMenu();
    }

    @Override
    public void onPause() {
    }

    @Override
    public boolean requestWindowFeature(int featureId) {
        // The platform accepts feature requests only before content is set, so this must come
        // before any setContentView.
        return window.requestFeature(featureId);
    }
}
