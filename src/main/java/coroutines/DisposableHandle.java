package coroutines;

/**
 * A registration that can be given up.
 */
public interface DisposableHandle {
}
