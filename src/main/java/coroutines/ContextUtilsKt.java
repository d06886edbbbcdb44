/*
 * Coroutine context helpers. mergeContexts builds a child context from an original and an appended
 * context and gives CopyableElement entries special handling. hasCopyableElement is its quick
 * pre-check, and the fold functions InterceptorFolder and ContextMerger supply the per-element
 * steps. attachIntercepted walks a continuation's caller frames to a StateRestoringCoroutine and
 * records a context and result on it.
 */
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
     * Returns null unless the continuation is a stack frame and the context contains
     * RestoreMarker. The continuation itself is tested only for DispatchedCoroutine. The search
     * then moves up through its callers and stops with no result at a DispatchedCoroutine or at
     * the top of the chain. The first StateRestoringCoroutine met gets the pair stored and is
     * returned.
     */
    public static final StateRestoringCoroutine<?> attachIntercepted(Continuation<?> continuation, CoroutineContext context, Object result) {
        StateRestoringCoroutine<?> coroutine = null;
        if (continuation instanceof CoroutineStackFrame) {
            if ((context.get(RestoreMarker.INSTANCE) != null ? 1 : 0) != 0) {
                CoroutineStackFrame caller = (CoroutineStackFrame) continuation;
                // Walk up the caller frames until a dispatched frame or a state-restoring coroutine is found
                while (true) {
                    if (caller instanceof DispatchedCoroutine) {
                        break;
                    }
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
                    // set replaces any pair stored there before.
                    coroutine.stateToRestore.set(new Pair<>(context, result));
                }
                return coroutine;
            }
        }
        return null;
    }

    /**
     * Adds appended onto original. A copyable element present on both sides is combined with
     * mergeForChild. With isNewCoroutine set, a copyable element found only in original is replaced
     * by its copyForChild.
     */
    public static final CoroutineContext mergeContexts(CoroutineContext original, CoroutineContext appended, boolean isNewCoroutine) {
        boolean hasOriginalCopyables = hasCopyableElement(original);
        boolean hasAppendedCopyables = hasCopyableElement(appended);

        // With no CopyableElement on either side, plain plus gives the result, and on a key clash
        // the appended element wins.
        if (!hasOriginalCopyables && !hasAppendedCopyables) {
            return original.plus(appended);
        }

        // Held in a Ref so the local fold class can change it. It starts as appended and loses
        // each key matched during the fold, so afterwards it holds only elements that original
        // lacks.
        final Ref.ObjectRef<CoroutineContext> leftoverContext = new Ref.ObjectRef<>();
        leftoverContext.element = appended;
        EmptyCoroutineContext emptyContext = EmptyCoroutineContext.INSTANCE;

        class MergeFunction extends Lambda implements Function2 {
            @Override
            public Object invoke(Object o, Object o1) {
                CoroutineContext acc = (CoroutineContext) o;
                CoroutineContext.Element element = (CoroutineContext.Element) o1;
                CoroutineContext result = element;

                if (result instanceof CopyableElement) {
                    CoroutineContext.Element matchingElement = leftoverContext.element.get(element.getKey());

                    if (matchingElement == null) {
                        CopyableElement copyable = (CopyableElement) result;
                        result = isNewCoroutine ? copyable.copyForChild() : copyable;
                    } else {
                        Ref.ObjectRef<CoroutineContext> ref = leftoverContext;
                        // The matched key must leave the leftover. Otherwise the final plus would
                        // replace the merged element with the raw appended one.
                        ref.element = ref.element.minusKey(element.getKey());
                        result = ((CopyableElement) result).mergeForChild(matchingElement);
                    }
                }

                // Elements that are not copyable pass through unchanged. If appended has the same
                // key, its element overrides this one in the final plus.
                return acc.plus(result);
            }

            MergeFunction() {
                super(2);
            }
        }

        // Example: original holds copyable A and a job J, and appended holds copyable A2 and a
        // non-copyable D. The fold merges A with A2 and leaves {D} as the leftover. J passes
        // through. D is then folded unchanged, and the result is {A merged, J, D}.
        CoroutineContext result = (CoroutineContext) original.fold(emptyContext, new MergeFunction());

        if(hasAppendedCopyables) {
            // Copyable elements found only in appended are also copied for the child.
            leftoverContext.element = (CoroutineContext) leftoverContext.element.fold(emptyContext, ContextMerger.instance);
        }

        // Appended leftovers go on the right, so they win any remaining key clash.
        return result.plus(leftoverContext.element);
    }

    /**
     * Folds from FALSE with InterceptorFolder. Once the accumulator becomes TRUE it stays TRUE, so
     * the result says whether any element is a CopyableElement. An empty context gives false.
     */
    public static final boolean hasCopyableElement(CoroutineContext context) {
        return (Boolean) context.fold(Boolean.FALSE, InterceptorFolder.instance);
    }
}
