/*
 * Singleton fold step that adds one element to an accumulated context, first replacing a
 * CopyableElement with its copyForChild. mergeContexts folds elements found only in the appended
 * context through it, so the child gets copies instead of the originals.
 */
package coroutines;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class ContextMerger extends Lambda implements Function2 {
    public static final ContextMerger instance = new ContextMerger();

    @Override
    public Object invoke(Object o, Object o1) {
        CoroutineContext acc = (CoroutineContext) o;
        CoroutineContext.Element element = (CoroutineContext.Element) o1;
        return acc.plus(element instanceof CopyableElement ? ((CopyableElement) element).copyForChild() : element);
    }

    public ContextMerger() {
        super(2);
    }
}
