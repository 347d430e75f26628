/*
 * Hooks through which a host hears of, and starts, action modes.
 */
package app.delegate;

import android.view.ActionMode;

public interface DelegateCallback {
    void onActionModeFinished(ActionMode mode);

    void onActionModeStarted(ActionMode mode);

    ActionMode startActionMode(ActionMode.Callback callback);
}
