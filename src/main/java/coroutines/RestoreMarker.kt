/*
 * A singleton element that is its own key, so looking up RestoreMarker in a context returns
 * RestoreMarker itself whenever it is present.
 */
package coroutines

import kotlin.coroutines.CoroutineContext

/**
 * Marks a context whose thread state a StateRestoringCoroutine puts back; it is its own key.
 */
object RestoreMarker : CoroutineContext.Element, CoroutineContext.Key<RestoreMarker> {
    override val key: CoroutineContext.Key<*>
        get() = this
}
