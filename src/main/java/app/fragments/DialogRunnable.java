/*
 * Runs on the UI thread to show the seats message held by a SeatsDialogTask in the fragment's
 * shared dialog field. When no dialog exists it creates one. Otherwise it dismisses the current
 * one and replaces it, so only one seats dialog stays visible. Both paths set an empty title, the
 * message and a translated close button.
 */
package app.fragments;

import android.app.AlertDialog;

class DialogRunnable implements Runnable {
    final SeatsDialogTask seatsTask;

    DialogRunnable(SeatsDialogTask seatsTask) {
        this.seatsTask = seatsTask;
    }

    public void run() {
        if (seatsTask.fragment.dialog == null) {
            seatsTask.fragment.dialog = new AlertDialog.Builder(seatsTask.activity).create();
            seatsTask.fragment.dialog.setTitle("");
            seatsTask.fragment.dialog.setMessage(seatsTask.message);
            seatsTask.fragment.dialog.setButton(AlertDialog.BUTTON_POSITIVE, seatsTask.fragment.localize("global_button_close"), new NewDialogDismissListener(this));
        } else {
            seatsTask.fragment.dialog.dismiss();
            seatsTask.fragment.dialog = new AlertDialog.Builder(seatsTask.activity).create();
            seatsTask.fragment.dialog.setTitle("");
            seatsTask.fragment.dialog.setMessage(seatsTask.message);
            seatsTask.fragment.dialog.setButton(AlertDialog.BUTTON_POSITIVE, seatsTask.fragment.localize("global_button_close"), new ReplacedDialogDismissListener(this));
        }
        seatsTask.fragment.dialog.show();
    }
}
