/*
 * Base for the app tests. Before each test it starts a new backoffice and Firebase through Host,
 * clears MainActivity's static fragment stack and class list, and resets ApiClient's statics;
 * after each test it stops the backoffice. launch and openMain drive the app from its launcher
 * intent. tapTile, click and back each end with Host.settle, so the next assertion sees the
 * finished work. current and view look only inside the fragment in the main content frame, so
 * openMain must run before any helper that reads main.
 */
package host;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.Ixtadex.SchlossDankern.R;
import com.ixtadex.aicn.MainActivity;
import com.ixtadex.aicn.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import adapters.DrawerItem;
import api.ApiClient;
import backoffice.Backoffice;

/** A run of the app against the stand-in backoffice, from its launcher activity on. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * A new server per test, reached through the base URL that Host.startBackoffice sets.
     */
    protected Backoffice backoffice;
    /**
     * Set only by openMain, and null until it runs.
     */
    protected MainActivity main;
    protected ActivityController<MainActivity> controller;

    @Before
    public void startHost() throws Exception {
        backoffice = Host.startBackoffice();
        Host.startFirebase();
        // These lists are static and would otherwise keep screens from an earlier test.
        MainActivity.fragmentStack.clear();
        MainActivity.fragmentClasses.clear();
        // A process's statics outlive one test here: start each run as a new process does.
        ApiClient.selectedId = 0;
        ApiClient.iframeModule = false;
    }

    @After
    public void stopHost() {
        backoffice.stop();
    }

    /** Starts the app as Android does and follows it to the main screen. */
    protected WelcomeActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
    }

    protected MainActivity openMain() {
        WelcomeActivity welcome = launch();
        Host.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        // The main screen is built from the exact intent the welcome screen started, so that
        // intent's extras reach it.
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
        main = controller.get();
        // Lets the start fragment's loading finish before the test reads it.
        Host.settle();
        return main;
    }

    /** Taps the start screen's tile that opens the screen with this key. */
    protected void tapTile(String key) {
        GridView grid = main.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getCount(); i++) {
            // Tile keys carry the "activity_start_button_" prefix, so the key is compared with the
            // prefix added.
            if (((DrawerItem) grid.getItemAtPosition(i)).getKey().equals("activity_start_button_" + key)) {
                grid.performItemClick(null, i, i);
                Host.settle();
                return;
            }
        }
        // A missing tile fails the test here instead of letting a later assertion pass or fail
        // unclearly.
        throw new AssertionError("no tile " + key);
    }

    protected Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.activity_main_content_frame);
    }

    protected <T extends View> T view(int id) {
        // Searches only the current fragment's view; an id outside it gives null and fails the
        // assertNotNull.
        T view = current().getView().findViewById(id);
        assertNotNull(view);
        return view;
    }

    protected void click(int id) {
        view(id).performClick();
        Host.settle();
    }

    protected void back() {
        // Goes through the activity's own navigateBack rather than a system back key event.
        main.navigateBack();
        Host.settle();
    }

    /** The texts a view shows, in order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Views that are invisible or gone are skipped together with their children, and so are
        // empty texts. The walk is depth first in child order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
