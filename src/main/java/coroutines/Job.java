/*
 * Context element contract for a cancellable unit of work. A job can be started, cancelled with a
 * cause, asked whether it is active and for its cancellation exception, linked to a child, and
 * given completion handlers. JobKey is the singleton key for finding a job in a context.
 * DefaultImpls fills in default arguments for invokeOnCompletion.
 */
package coroutines;

import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

public interface Job extends CoroutineContext.Element {
    int initialValue = createInitialValue();

    boolean isActive();

    CancellationException getCancellationException();

    void cancel(CancellationException cause);

    boolean start();

    ChildHandle attachChild(ChildJob child);

    DisposableHandle invokeOnCompletion(boolean onCancelling, boolean invokeImmediately, Function1<? super Throwable, Unit> handler);

    final class JobKey implements CoroutineContext.Key<Job> {
        public static final JobKey instance = new JobKey();
    }

    static int createInitialValue() {
        return 0;
    }

    final class DefaultImpls {

        /**
         * Each set bit in mask overrides the passed flag: bit 1 forces onCancelling to false and
         * bit 2 forces invokeImmediately to true. Other bits are ignored. Example: mask 3 calls
         * with false and true whatever was passed.
         */
        public static DisposableHandle invokeOnCompletion(Job $this, boolean onCancelling, boolean invokeImmediately, Function1 handler, int mask, Object object) {
            if ((mask & 1) != 0)
                onCancelling = false;

            if ((mask & 2) != 0)
                invokeImmediately = true;

            return $this.invokeOnCompletion(onCancelling, invokeImmediately, handler);
        }
    }
}
