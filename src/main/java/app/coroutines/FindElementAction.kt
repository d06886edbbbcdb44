/*
 * Fold step that returns the first ThreadContextElement met in a context, or null when there is
 * none; once one is found, later elements are ignored.
 */
package app.coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

internal object FindElementAction : Function2<ThreadContextElement<*>?, CoroutineContext.Element, ThreadContextElement<*>?> {
    fun findElement(result: ThreadContextElement<*>?, element: CoroutineContext.Element): ThreadContextElement<*>? {
        return result ?: (element as? ThreadContextElement<*>)
    }

    override fun invoke(p1: ThreadContextElement<*>?, p2: CoroutineContext.Element): ThreadContextElement<*>? =
        findElement(p1, p2)
}
