/*
 * A caller-linked stack frame that also carries per-thread restore state. Like
 * DispatchedCoroutine, it reports no trace line.
 */
package coroutines;

import kotlin.Pair;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;

/**
 * A coroutine frame that keeps, per thread, the context and value to restore when it resumes.
 * attachIntercepted finds it among the caller frames.
 */
public class StateRestoringCoroutine<T> implements CoroutineStackFrame {
    /**
     * Each thread sees only the pair it set itself, and the value starts as null on every thread.
     */
    public final ThreadLocal<Pair<CoroutineContext, Object>> stateToRestore = new ThreadLocal<>();
    private final CoroutineStackFrame callerFrame;

    public StateRestoringCoroutine(CoroutineStackFrame callerFrame) {
        this.callerFrame = callerFrame;
    }

    @Override
    public CoroutineStackFrame getCallerFrame() {
        return this.callerFrame;
    }

    @Override
    public StackTraceElement getStackTraceElement() {
        // Null means the frame adds no line to a rebuilt stack trace.
        return null;
    }
}
