/*
 * A stack frame that only links to its caller and supplies no trace line of its own.
 */
package coroutines;

import kotlin.coroutines.jvm.internal.CoroutineStackFrame;

/**
 * A coroutine frame that was dispatched to another thread: attachIntercepted's walk ends at it.
 */
public class DispatchedCoroutine implements CoroutineStackFrame {
    private final CoroutineStackFrame callerFrame;

    public DispatchedCoroutine(CoroutineStackFrame callerFrame) {
        this.callerFrame = callerFrame;
    }

    @Override
    public CoroutineStackFrame getCallerFrame() {
        return this.callerFrame;
    }

    @Override
    public StackTraceElement getStackTraceElement() {
        // Null means this frame adds no line to a rebuilt coroutine stack trace.
        return null;
    }
}
