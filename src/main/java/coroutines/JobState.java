/*
 * Read-only view of a job's state: whether it is active, and its parent handle.
 */
package coroutines;

public interface JobState {
    boolean isActive();

    ParentHandle getParentHandle();
}
