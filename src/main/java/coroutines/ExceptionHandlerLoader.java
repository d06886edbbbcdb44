/*
 * Supplies the handler list for CoroutineExceptions: an iterator over a single
 * LooperExceptionHandler. Any failure while building it is rethrown as ServiceConfigurationError,
 * keeping the message and cause.
 */
package coroutines;

import app.looper.LooperExceptionHandler;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

public final class ExceptionHandlerLoader {
    public static Iterator loadExceptionHandlers() {
        try {
            return Arrays.asList(new ExceptionHandler[]{new LooperExceptionHandler()}).iterator();
        } catch (Throwable throwable) {
            throw new ServiceConfigurationError(throwable.getMessage(), throwable);
        }
    }
}
