/*
 * Close button for a seats dialog that replaced a dismissed one; it dismisses the dialog and never
 * reads the stored runnable.
 */
package app.fragments;

import android.content.DialogInterface;

class ReplacedDialogDismissListener implements DialogInterface.OnClickListener {
    final DialogRunnable runnable;

    ReplacedDialogDismissListener(DialogRunnable runnable) {
        this.runnable = runnable;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
