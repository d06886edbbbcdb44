package coroutines;

/**
 * A job that can be attached to a parent.
 */
public interface ChildJob {
}
