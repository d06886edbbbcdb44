/*
 * A coroutine dispatcher that posts blocks to an Android Handler and can run them inline when they
 * are already on that handler's thread.
 */
package app.looper

import android.os.Handler
import android.os.Looper
import kotlin.coroutines.CoroutineContext

/**
 * Dispatches on [handler]'s looper. With [invokeImmediately], a block that is already on that
 * looper runs at once instead of being posted. [name] is what toString shows.
 */
class HandlerContext(
    private val handler: Handler,
    private val name: String?,
    private val invokeImmediately: Boolean,
) : HandlerDispatcher() {
    /**
     * Dispatch is skipped only when invokeImmediately is set and the current thread's looper is
     * the handler's looper. With invokeImmediately false, every block is posted.
     */
    override fun isDispatchNeeded(context: CoroutineContext): Boolean =
        !invokeImmediately || Looper.myLooper() != handler.looper

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        handler.post(block)
    }

    /**
     * Without a name, it shows the handler's own toString.
     */
    override fun toString(): String = name ?: handler.toString()
}
