package coroutines;

/**
 * The link from a parent job to a child it attached.
 */
public interface ChildHandle {
}
