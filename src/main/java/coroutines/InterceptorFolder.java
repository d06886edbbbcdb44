/*
 * Singleton fold step for hasCopyableElement. It returns TRUE when the accumulator is already TRUE
 * or the element is a CopyableElement, and FALSE otherwise, so one match fixes the result.
 */
package coroutines;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class InterceptorFolder extends Lambda implements Function2 {
    public static final InterceptorFolder instance = new InterceptorFolder();

    @Override
    public Object invoke(Object o, Object o1) {
        return !((Boolean) o).booleanValue() && !(((CoroutineContext.Element) o1) instanceof CopyableElement) ? Boolean.FALSE : Boolean.TRUE;
    }

    public InterceptorFolder() {
        super(2);
    }
}
