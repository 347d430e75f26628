/*
 * Checks DelayedWorkTracker with a real DelayHandler on Robolectric's main looper. The dispatch
 * callback records each spec's id in dispatched, and advance moves the looper's clock, so the
 * delays run without real waiting.
 */
package work.scheduling;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import model.WorkSpec;
import worker.DelayHandler;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DelayedWorkTrackerTest {
    private final List<String> dispatched = new ArrayList<>();
    /**
     * The callback only records ids, so dispatched shows both the order and the number of
     * dispatches.
     */
    private final DelayedWorkTracker tracker = new DelayedWorkTracker(spec -> dispatched.add(spec.id), new DelayHandler());

    private void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void workIsDispatchedAfterItsDelayOnceRescheduledAndNotWhenCancelled() {
        long now = System.currentTimeMillis();
        tracker.schedule(new WorkSpec("a", now + 1000));
        advance(500);
        assertEquals(List.of(), dispatched);
        // Rescheduling "a" at 500 ms for 2000 ms later moves it to about 2500 ms. At 1500 ms, past
        // the first due time, nothing has run, so the new schedule replaced the old one.
        tracker.schedule(new WorkSpec("a", System.currentTimeMillis() + 2000));
        advance(1000);
        assertEquals(List.of(), dispatched);
        advance(1500);
        // At 3000 ms "a" has run exactly once, not once per schedule call.
        assertEquals(List.of("a"), dispatched);

        tracker.schedule(new WorkSpec("b", System.currentTimeMillis() + 1000));
        // Cancelled before it is due, "b" never runs, even after 2000 ms.
        tracker.cancel("b");
        advance(2000);
        assertEquals(List.of("a"), dispatched);
    }
}
