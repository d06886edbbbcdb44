/*
 * Installs a context's ThreadContextElements on the current thread and later undoes them, choosing
 * a path by how many there are: none yields a marker, one is handled directly, and several go
 * through a ThreadState.
 */
package app.coroutines

import app.common.Symbol
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

@JvmField
internal val NO_THREAD_ELEMENTS = Symbol("NO_THREAD_ELEMENTS")

@PublishedApi
internal fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
    // The marker means nothing was installed, so there is nothing to restore.
    if (oldState === NO_THREAD_ELEMENTS) return
    if (oldState is ThreadState) {
        // restore in reverse order of collection
        for (i in oldState.elements.indices.reversed()) {
            oldState.elements[i]!!.restoreThreadContext(context, oldState.values[i])
        }
    } else {
        // slow-path
        @Suppress("UNCHECKED_CAST")
        (context.fold(null, FindElementAction) as ThreadContextElement<Any?>)
            .restoreThreadContext(context, oldState)
    }
}

@PublishedApi
internal fun updateThreadContext(context: CoroutineContext, oldState: Any?): Any? {
    // A non-null oldState is reused as the precomputed count or single element, which skips the
    // counting fold.
    val countOrElement = oldState ?: context.fold(0, CountElementsAction)!!
    return if (countOrElement === 0) {
        NO_THREAD_ELEMENTS
    } else {
        if (countOrElement is Int) {
            return context.fold(ThreadState(context, countOrElement), CollectElementAction)
        } else {
            @Suppress("UNCHECKED_CAST")
            (countOrElement as ThreadContextElement<Any?>).updateThreadContext(context)
        }
    }
}
