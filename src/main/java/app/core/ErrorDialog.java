/*
 * Shows an alert with a title, a message, an error icon and one confirm button.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.Ixtadex.SchlossDankern.R;

public class ErrorDialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    public static void show(Context context, String title, String message) {
        showWithCallback(context, title, message, null);
    }

    /**
     * The button always dismisses the dialog, and the listener, when not null, runs on the tap;
     * show passes null, so from there the button only closes the dialog.
     */
    private static void showWithCallback(Context context, String title, String message, final OnConfirmListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.alert_error_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onConfirm();
                    }
                })
                .setIcon(R.drawable.error)
                .show();
    }
}
