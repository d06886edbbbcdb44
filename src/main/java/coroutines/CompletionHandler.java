/*
 * Handler node that forwards the throwable it receives to a wrapped function. Both invoke and
 * onCancellation pass it straight on, so the function runs on every call, with no guard against
 * repeats.
 */
package coroutines;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CompletionHandler extends HandlerNode {
    public final Function1<Throwable, Unit> handler;

    @Override
    public Object invoke(Object o) {
        this.handler.invoke((Throwable) o);
        return Unit.INSTANCE;
    }

    public CompletionHandler(Function1<? super Throwable, Unit> handler) {
        this.handler = (Function1<Throwable, Unit>) handler;
    }

    @Override
    public void onCancellation(Throwable throwable) {
        this.handler.invoke(throwable);
    }
}
