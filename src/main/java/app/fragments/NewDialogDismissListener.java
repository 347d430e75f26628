/*
 * Close button for a seats dialog made when none existed; it dismisses the dialog and never reads
 * the stored runnable.
 */
package app.fragments;

import android.content.DialogInterface;

class NewDialogDismissListener implements DialogInterface.OnClickListener {
    final DialogRunnable runnable;

    NewDialogDismissListener(DialogRunnable runnable) {
        this.runnable = runnable;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
