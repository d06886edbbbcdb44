/*
 * Context element that CoroutineExceptions hands each unhandled exception to, together with its
 * context. ExceptionHandlerKey is the singleton key for finding it in a context.
 */
package coroutines;

import java.lang.reflect.InvocationTargetException;

import kotlin.coroutines.CoroutineContext;

public interface ExceptionHandler extends CoroutineContext.Element {
    int initialValue = createInitialValue();

    static int createInitialValue() {
        return 0;
    }

    void handleException(CoroutineContext context, Throwable exception) throws IllegalAccessException, InvocationTargetException;

    final class ExceptionHandlerKey implements CoroutineContext.Key<ExceptionHandler> {
        public static final ExceptionHandlerKey instance = new ExceptionHandlerKey();
    }
}
