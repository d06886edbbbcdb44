/*
 * An exception whose message is the context's toString.
 */
package coroutines;

import kotlin.coroutines.CoroutineContext;

/**
 * Carries the context of a failed coroutine as a suppressed exception; it records no stack.
 */
public final class ContextDiagnosticException extends RuntimeException {
    public ContextDiagnosticException(CoroutineContext context) {
        super(context.toString());
    }

    @Override
    public Throwable fillInStackTrace() {
        // Replaces the stack walk with an empty trace, so each instance is cheap to make and
        // prints only its message.
        this.setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
