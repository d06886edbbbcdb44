package coroutines;

import kotlin.Pair;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

public final class ContextUtilsKt {
    /**
     * Returns the nearest StateRestoringCoroutine among the caller frames and stores the context
     * and result on it. This happens only for stack-frame continuations whose context carries
     * RestoreMarker; in every other case it returns null.
     */
    public static final StateRestoringCoroutine<?> attachIntercepted(Continuation<?> continuation, CoroutineContext context, Object result) {
        StateRestoringCoroutine<?> coroutine = null;
        if (continuation instanceof CoroutineStackFrame) {
            if ((context.get(RestoreMarker.INSTANCE) != null ? 1 : 0) != 0) {
                CoroutineStackFrame caller = (CoroutineStackFrame) continuation;
                // Walk up the caller frames until a dispatched frame or a state-restoring coroutine is found
                while (true) {
                    // Reaching a DispatchedCoroutine ends the search with nothing found.
                    if (caller instanceof DispatchedCoroutine) {
                        break;
                    }
                    // The starting frame itself is never tested as a StateRestoringCoroutine; only
                    // its callers are.
                    caller = caller.getCallerFrame();
                    if (caller == null) {
                        break;
                    }
                    if (caller instanceof StateRestoringCoroutine) {
                        coroutine = (StateRestoringCoroutine<?>) caller;
                        break;
                    }
                }
                if (coroutine != null) {
                    coroutine.stateToRestore.set(new Pair<>(context, result));
                }
                // This is null when the walk stops at a dispatched frame or runs out of callers.
                return coroutine;
            }
        }
        return null;
    }

    /**
     * Adds currentContext onto plus. A copyable element present on both sides is combined with
     * mergeForChild. With intersectedLeft set, a copyable element found only in plus is replaced
     * by its copyForChild.
     */
    public static final CoroutineContext mergeContexts(CoroutineContext plus, CoroutineContext currentContext, boolean intersectedLeft) {
        boolean hasPlusKeys = hasCopyableElement(plus);
        boolean hasCtxKeys = hasCopyableElement(currentContext);

        if (!hasPlusKeys && !hasCtxKeys) {
            // With no copyable element on either side, plain context addition gives the same
            // result.
            return plus.plus(currentContext);
        }

        final Ref.ObjectRef<CoroutineContext> otherRight = new Ref.ObjectRef<>();
        otherRight.element = currentContext;
        EmptyCoroutineContext emptyContext = EmptyCoroutineContext.INSTANCE;

        class MergeFunction extends Lambda implements Function2 {
            @Override
            public Object invoke(Object o, Object o1) {
                CoroutineContext acc = (CoroutineContext) o;
                CoroutineContext.Element element = (CoroutineContext.Element) o1;
                CoroutineContext result = element;

                if (result instanceof CopyableElement) {
                    CoroutineContext.Element removed = otherRight.element.get(element.getKey());

                    if (removed == null) {
                        CopyableElement r = (CopyableElement) result;
                        result = intersectedLeft ? r.copyForChild() : r;
                    } else {
                        Ref.ObjectRef<CoroutineContext> ref = otherRight;
                        // The matched key is removed so the final plus cannot put the raw
                        // right-hand element back over the merged one.
                        ref.element = ref.element.minusKey(element.getKey());
                        result = ((CopyableElement) result).mergeForChild(removed);
                    }
                }

                return acc.plus(result);
            }

            MergeFunction() {
                super(2);
            }
        }

        CoroutineContext result = (CoroutineContext) plus.fold(emptyContext, new MergeFunction());

        if(hasCtxKeys) {
            // Copyable elements found only in currentContext are also copied for the child.
            otherRight.element = (CoroutineContext) otherRight.element.fold(emptyContext, ContextMerger.instance);
        }

        // The right-hand remainder is added last, so it wins any key that is still in both.
        return result.plus(otherRight.element);
    }

    public static final boolean hasCopyableElement(CoroutineContext context) {
        return (Boolean) context.fold(Boolean.FALSE, InterceptorFolder.instance);
    }
}
