package coroutines

import kotlin.coroutines.CoroutineContext

/**
 * A context element that a child coroutine gets a copy of, instead of sharing it with its parent.
 */
interface CopyableElement : CoroutineContext.Element {
    /** The element that a child coroutine gets when only the parent has it. */
    fun copyForChild(): CopyableElement

    /** Combines this element with the one that a child's own context gives for the same key. */
    fun mergeForChild(overwritingElement: CoroutineContext.Element): CoroutineContext
}
