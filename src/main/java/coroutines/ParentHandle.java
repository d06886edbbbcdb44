package coroutines;

/**
 * The link from a job to its parent.
 */
public interface ParentHandle {
}
