/*
 * Cancelling node that runs its wrapped handler at most once, however many times invoke or
 * onCancellation is called and from however many threads.
 */
package coroutines;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class OnceCancelHandler extends CancellingNode {
    private volatile int _invoked;
    public static final AtomicIntegerFieldUpdater invokedUpdater;
    public final Function1<Throwable, Unit> handler;

    @Override
    public Object invoke(Object o) {
        this.onCancellation((Throwable) o);
        return Unit.INSTANCE;
    }

    @Override
    public void onCancellation(Throwable cause) {
        // Only the caller whose compare-and-set moves the flag from 0 to 1 runs the handler. Every
        // later call sees 1 and returns.
        if (invokedUpdater.compareAndSet(this, 0, 1)) {
            handler.invoke(cause);
        }
    }

    static {
        // The name must match a volatile int field of this class, or newUpdater throws during
        // class initialization.
        invokedUpdater = AtomicIntegerFieldUpdater.newUpdater(OnceCancelHandler.class, "_invoked");
    }

    public OnceCancelHandler(Function1<? super Throwable, Unit> handler) {
        this.handler = (Function1<Throwable, Unit>) handler;
        this._invoked = 0;
    }
}
