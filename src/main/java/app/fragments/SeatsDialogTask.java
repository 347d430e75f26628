/*
 * Worker-thread task from showSeatsLeftDialog that posts a DialogRunnable to the activity's UI
 * thread; any exception thrown while posting is caught and ignored.
 */
package app.fragments;

import androidx.fragment.app.FragmentActivity;

class SeatsDialogTask implements Runnable {
    final EventsFragment fragment;
    final FragmentActivity activity;
    final String message;

    SeatsDialogTask(EventsFragment fragment, FragmentActivity activity, String message) {
        this.fragment = fragment;
        this.activity = activity;
        this.message = message;
    }

    public void run() {
        try {
            activity.runOnUiThread(new DialogRunnable(this));
        } catch (Exception e) {
        }
    }
}
