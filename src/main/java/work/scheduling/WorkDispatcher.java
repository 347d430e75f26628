package work.scheduling;

import model.WorkSpec;

/** Receives work once its delay has passed. */
public interface WorkDispatcher {
    /**
     * Called with work whose delay has passed; what runs is up to the implementer.
     */
    void dispatch(WorkSpec workSpec);
}
