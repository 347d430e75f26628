package work.scheduling;

import java.util.HashMap;
import java.util.Map;

import worker.DelayHandler;
import worker.Logger;

import model.WorkSpec;

/**
 * Holds back a {@link WorkSpec} until its deadline and then hands it to the dispatcher.
 * This class doesn't make decisions about the execution of the work itself,
 * it only counts its delay.
 */
public class DelayedWorkTracker {

    static final String TAG = Logger.tagFor("DelayedWorkTracker");

    final WorkDispatcher delegate;
    private final DelayHandler delayHandler;
    private final Map<String, Runnable> pending;

    public DelayedWorkTracker(WorkDispatcher delegate, DelayHandler delayHandler) {
        this.delegate = delegate;
        this.delayHandler = delayHandler;
        this.pending = new HashMap<>();
    }

    /**
     * Rescheduling the same id first cancels the earlier pending runnable, so at most one dispatch
     * per id is ever queued by this tracker.
     */
    public void schedule(final WorkSpec workSpec) {
        Runnable previous = pending.remove(workSpec.id);
        if (previous != null) {
            delayHandler.cancelRunnable(previous);
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                Logger.get().debug(TAG, "Scheduling work " + workSpec.id);
                delegate.dispatch(workSpec);
            }
        };

        // The map entry is not removed when the runnable runs, so a later cancel for an already
        // dispatched id still finds it and cancels a finished runnable.
        pending.put(workSpec.id, r);
        long now = System.currentTimeMillis();
        // A deadline already in the past gives a negative delay; with a deadline 500 ms ago, delay
        // is -500.
        long delay = workSpec.getDeadline() - now;
        delayHandler.postDelayed(delay, r);
    }

    /**
     * Cancelling an id that was never scheduled, or already cancelled, does nothing.
     */
    public void cancel(String id) {
        Runnable r = pending.remove(id);
        if (r != null) {
            delayHandler.cancelRunnable(r);
        }
    }
}
