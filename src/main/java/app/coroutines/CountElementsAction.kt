/*
 * Fold step that counts a context's ThreadContextElements: 0 for none, the element itself for
 * exactly one, and n for n ≥ 2.
 */
package app.coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

internal object CountElementsAction : Function2<Any?, CoroutineContext.Element, Any?> {
    fun countElements(countOrElement: Any?, element: CoroutineContext.Element): Any? {
        return if (element is ThreadContextElement<*>) {
            // A held element means one has been seen so far, so the next makes 2.
            val result = countOrElement as? Int ?: 1
            if (result == 0) element else result + 1
        } else {
            countOrElement
        }
    }

    override fun invoke(p1: Any?, p2: CoroutineContext.Element): Any? = countElements(p1, p2)
}
