package model;

/** A piece of work with an id and the time at which it is due. */
public class WorkSpec {
    public final String id;
    private final long deadline;

    /**
     * Both values are fixed at construction and cannot change afterwards.
     */
    public WorkSpec(String id, long deadline) {
        this.id = id;
        this.deadline = deadline;
    }

    public long getDeadline() {
        return deadline;
    }
}
