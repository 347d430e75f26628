/*
 * Builds a bare Activity and wraps it in a WindowDelegate. The callback reacts to nothing and
 * starts no action mode. The test checks that content set through the delegate is found as the
 * activity's own content.
 */
package app.delegate;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.ActionMode;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WindowDelegateTest {

    @Test
    public void aDelegateSetsTheActivitysContentAndFindsItsViews() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        WindowDelegate delegate = WindowDelegate.create(activity, new DelegateCallback() {
            public void onActionModeFinished(ActionMode mode) {
            }

            public void onActionModeStarted(ActionMode mode) {
            }

            // Returning null starts no action mode.
            public ActionMode startActionMode(ActionMode.Callback callback) {
                return null;
            }
        });
        // The delegate is driven in lifecycle order: onCreate before any content is set, and
        // onDestroy last.
        delegate.onCreate(null);
        TextView text = new TextView(activity);
        text.setId(42);
        delegate.setContentView(text);
        // The same view comes back from both the delegate and the activity, so content set through
        // the delegate is the activity's content.
        assertSame(text, delegate.findViewById(42));
        assertSame(text, activity.findViewById(42));
        assertNotNull(delegate.getMenuInflater());
        delegate.onDestroy();
    }
}
