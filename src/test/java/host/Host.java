package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.function.BooleanSupplier;

import api.ApiClient;
import backoffice.Backoffice;

/** The host steps Robolectric doesn't do, and the waiting for the app's worker threads. */
public class Host {

    /** Starts the stand-in backoffice and points the app at it. */
    public static Backoffice startBackoffice() throws Exception {
        Backoffice backoffice = Backoffice.start();
        // The port is new at each start, so the address must be set before the app makes any
        // request.
        ApiClient.baseUrl = backoffice.url();
        return backoffice;
    }

    /** What the declared FirebaseInitProvider does at a start on a device. */
    public static void startFirebase() {
        // Clearing first lets each test initialize again: FirebaseApp refuses a second default
        // app.
        FirebaseApp.clearInstancesForTest();
        FirebaseInstanceId.clearInstancesForTest();
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idle runs only what is posted to the main thread; the sleep below gives worker
            // threads time to post their results.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The condition is checked before the deadline, so one that holds at the last pass
            // still passes.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the worker threads and the main looper finish what they are doing. */
    public static void settle() {
        // This always takes the full 1500 ms, even when nothing is pending; it does not detect
        // quiet.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
