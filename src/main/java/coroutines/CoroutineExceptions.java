/*
 * Reports a coroutine exception that nothing else handled. Every handler in the list sees it
 * first. Then the current thread's uncaught exception handler receives it, with a
 * ContextDiagnosticException for the context attached as suppressed.
 */
package coroutines;

import java.util.List;

import kotlin.ExceptionsKt;
import kotlin.ResultKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.sequences.SequencesKt;

public final class CoroutineExceptions {
    /**
     * Built once, eagerly, when the class initializes. A loader failure therefore surfaces on
     * first use of this class.
     */
    public static final List<ExceptionHandler> handlers = SequencesKt.toList(SequencesKt.asSequence(ExceptionHandlerLoader.loadExceptionHandlers()));

    public static final void handleUncaughtException(CoroutineContext context, Throwable exception) {
        for (ExceptionHandler handler : handlers) {
            // A handler that throws does not stop the loop. Its failure goes to the thread
            // handler, wrapped with the original attached as suppressed, unless the handler
            // rethrew the very same object.
            try {
                handler.handleException(context, exception);
            } catch (Throwable handlerError) {
                Thread thread = Thread.currentThread();
                Thread.UncaughtExceptionHandler uncaughtExceptionHandler = thread.getUncaughtExceptionHandler();
                Throwable reported;
                if (exception == handlerError) {
                    reported = exception;
                } else {
                    reported = new RuntimeException("Exception while trying to handle coroutine exception", handlerError);
                    ExceptionsKt.addSuppressed(reported, exception);
                }
                uncaughtExceptionHandler.uncaughtException(thread, reported);
            }
        }

        Thread thread = Thread.currentThread();

        // A failure while attaching the diagnostic is wrapped and dropped, so the original
        // exception still reaches the thread handler below.
        try {
            ExceptionsKt.addSuppressed(exception, new ContextDiagnosticException(context));
        } catch (Throwable suppressError) {
            ResultKt.createFailure(suppressError);
        }

        thread.getUncaughtExceptionHandler().uncaughtException(thread, exception);
    }
}
