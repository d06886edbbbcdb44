/*
 * Runs under Robolectric to check two Android-side pieces. An uncaught coroutine exception must go
 * through the loaded LooperExceptionHandler and reach the thread's own uncaught-exception handler
 * once, with the coroutine context attached to it as a suppressed exception. asHandler must mark a
 * Handler asynchronous only when asked to.
 */
package coroutines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.looper.HandlerFactoryKt;
import app.looper.LooperExceptionHandler;

import kotlinx.coroutines.CoroutineName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LooperPartsTest {
    @Test
    public void uncaughtExceptionReachesTheThreadWithItsContextAttached() {
        List<Throwable> reported = new ArrayList<>();
        // The thread's handler collects what reaches it, so the test can check that the failure
        // arrived once and unwrapped.
        Thread.currentThread().setUncaughtExceptionHandler((thread, error) -> reported.add(error));
        CoroutineName context = new CoroutineName("failing");
        IllegalStateException failure = new IllegalStateException("boom");

        CoroutineExceptions.handleUncaughtException(context, failure);

        assertTrue(CoroutineExceptions.handlers.get(0) instanceof LooperExceptionHandler);
        // The loaded handler ran without failing, so the exception is reported once, as it is.
        assertEquals(List.of(failure), reported);
        // The context travels as the first suppressed exception; its message is the context's
        // toString, and it has no stack trace.
        Throwable attached = failure.getSuppressed()[0];
        assertTrue(attached instanceof ContextDiagnosticException);
        assertEquals(context.toString(), attached.getMessage());
        assertEquals(0, attached.getStackTrace().length);
    }

    @Test
    public void asHandlerMakesAnAsynchronousHandlerOnlyWhenAsked() {
        Handler async = HandlerFactoryKt.asHandler(Looper.getMainLooper(), true);
        Handler plain = HandlerFactoryKt.asHandler(Looper.getMainLooper(), false);

        assertSame(Looper.getMainLooper(), async.getLooper());
        // Asynchrony is checked on a message that has been sent, because an asynchronous handler
        // marks each message as async when it queues it.
        assertTrue(sent(async).isAsynchronous());
        assertSame(Looper.getMainLooper(), plain.getLooper());
        assertFalse(sent(plain).isAsynchronous());
    }

    private static Message sent(Handler handler) {
        Message message = Message.obtain(handler, () -> { });
        handler.sendMessage(message);
        return message;
    }
}
