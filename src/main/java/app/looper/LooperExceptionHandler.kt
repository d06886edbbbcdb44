/*
 * A coroutine context element under the ExceptionHandler key. On Android 8.0 and 8.1 it looks up
 * Thread's pre-handler getter by reflection once and passes the current thread and the exception
 * to the handler it returns.
 */
package app.looper

import android.os.Build
import coroutines.ExceptionHandler
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Hands an uncaught coroutine exception to the looper thread's uncaught-exception pre-handler, which
 * Android 8.0 and 8.1 keep apart from the thread's own handler and reach only by reflection, so that
 * the crash is logged there as for any other thread. Elsewhere the thread's handler alone reports it.
 */
class LooperExceptionHandler : AbstractCoroutineContextElement(ExceptionHandler.ExceptionHandlerKey.instance), ExceptionHandler {
    @Volatile
    private var preHandlerMethod: Any? = this

    /** The static Thread.getUncaughtExceptionPreHandler method, looked up once; null where it is missing. */
    private fun preHandler(): Method? {
        val current = preHandlerMethod
        if (current !== this) return current as Method?
        val method = try {
            // A method that exists but is not both public and static counts as missing.
            Thread::class.java.getDeclaredMethod("getUncaughtExceptionPreHandler")
                .takeIf { Modifier.isPublic(it.modifiers) && Modifier.isStatic(it.modifiers) }
        } catch (e: Throwable) {
            null
        }
        preHandlerMethod = method
        return method
    }

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Only API 26 and 27 reach the pre-handler. If the lookup failed, or the returned value is
        // not an UncaughtExceptionHandler, the exception is not passed on from here.
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.O..Build.VERSION_CODES.O_MR1) {
            (preHandler()?.invoke(null) as? Thread.UncaughtExceptionHandler)
                ?.uncaughtException(Thread.currentThread(), exception)
        }
    }
}
