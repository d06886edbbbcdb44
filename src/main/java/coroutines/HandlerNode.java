/*
 * Subclasses supply invoke from Function1 together with onCancellation; this class adds no state.
 */
package coroutines;

import kotlin.jvm.functions.Function1;

/**
 * A completion handler of a job: invoked with the cause, or told of a cancellation.
 */
public abstract class HandlerNode implements Function1 {
    public abstract void onCancellation(Throwable cause);
}
