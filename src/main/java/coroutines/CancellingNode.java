package coroutines;

/**
 * A completion handler that is called as soon as its job starts cancelling.
 */
public abstract class CancellingNode extends HandlerNode {
}
