/*
 * Both arrays have n slots, fixed when the state is made for its context.
 */
package app.coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

/**
 * The thread context elements that updateThreadContext changed and their old values, at the same
 * indexes, for restoreThreadContext to put back.
 */
internal class ThreadState(@JvmField val context: CoroutineContext, n: Int) {
    @JvmField
    val values = arrayOfNulls<Any>(n)

    @JvmField
    val elements = arrayOfNulls<ThreadContextElement<Any?>>(n)

    /**
     * The next slot to fill. values and elements share it, so the same index pairs an element with
     * its old value.
     */
    @JvmField
    var index = 0
}
