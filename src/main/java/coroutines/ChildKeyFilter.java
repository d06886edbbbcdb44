/*
 * Singleton one-argument function that maps a coroutine context element to itself when it is a
 * KeyedElement and to null otherwise. This lets it act as a filter step over context elements.
 */
package coroutines;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ChildKeyFilter extends Lambda implements Function1 {
    public static final ChildKeyFilter instance = new ChildKeyFilter();

    @Override
    public Object invoke(Object o) {
        CoroutineContext.Element element = (CoroutineContext.Element) o;
        return (element instanceof KeyedElement ? (KeyedElement) element : null);
    }

    public ChildKeyFilter() {
        super(1);
    }
}
