/*
 * Fold step that installs each ThreadContextElement of a context on the current thread and records
 * it in a ThreadState; other elements leave the state untouched.
 */
package app.coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

internal object CollectElementAction : Function2<ThreadState, CoroutineContext.Element, ThreadState> {
    fun collectElement(state: ThreadState, element: CoroutineContext.Element): ThreadState {
        if (element is ThreadContextElement<*>) {
            @Suppress("UNCHECKED_CAST")
            val oldValue = (element as ThreadContextElement<Any?>).updateThreadContext(state.context)
            // The element and the value it returned share one slot, so they can be restored as a
            // pair.
            state.elements[state.index] = element
            state.values[state.index] = oldValue
            state.index++
        }
        return state
    }

    override fun invoke(p1: ThreadState, p2: CoroutineContext.Element): ThreadState = collectElement(p1, p2)
}
