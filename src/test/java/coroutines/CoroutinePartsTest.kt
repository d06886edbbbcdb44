/*
 * Tests the coroutine context helpers with small fakes whose effects can be seen: copyable
 * elements that mark each child copy and merge, chains of suspended frames for the search that
 * attaches restore state, an element that logs thread-context updates and restores, and a job that
 * logs the flags it receives. Each test builds its own fakes and log, so nothing carries over
 * between tests. The assertions fix the helpers' rules: when a copyable element is copied or
 * merged, where the frame search stops, how the cancellation exception compares, how often each
 * handler runs, and in what order thread state is restored.
 */
package coroutines

import app.coroutines.restoreThreadContext
import app.coroutines.updateThreadContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.ThreadContextElement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

/** A copyable element: a child's copy counts one generation more; a merge joins both names. */
private data class Tag(val name: String, val generation: Int = 0) : CopyableElement {
    /**
     * The companion is the key, so a lookup such as context[Tag] finds this element.
     */
    companion object Key : CoroutineContext.Key<Tag>

    override val key: CoroutineContext.Key<*> get() = Key
    /**
     * A copy differs only in generation, so Tag("a", 0) becomes Tag("a", 1); that number is how
     * the tests tell a copied element from the untouched one.
     */
    override fun copyForChild(): CopyableElement = copy(generation = generation + 1)
    /**
     * Both generations are dropped, so merging Tag("a") with Tag("b") gives Tag("a+b", 0); an
     * overwriting element that is not a Tag throws ClassCastException.
     */
    override fun mergeForChild(overwritingElement: CoroutineContext.Element): CoroutineContext =
        Tag(name + "+" + (overwritingElement as Tag).name)
}

/**
 * Has no copy or merge of its own; it only shows which elements the child-key filter keeps.
 */
private data class Keyed(val name: String) : KeyedElement {
    companion object Key : CoroutineContext.Key<Keyed>

    override val key: CoroutineContext.Key<*> get() = Key
}

/** A suspended frame whose caller is [callerFrame]. */
private class Frame(override val callerFrame: CoroutineStackFrame?) : Continuation<Unit>, CoroutineStackFrame {
    /**
     * The context is empty and resuming does nothing, so these frames exist only for the
     * callerFrame chain that attachIntercepted walks.
     */
    override val context: CoroutineContext get() = EmptyCoroutineContext
    override fun resumeWith(result: Result<Unit>) {}
    override fun getStackTraceElement(): StackTraceElement? = null
}

/** Records each update and restore in [log]; each name is its own key. */
private class Tracked(val name: String, val log: MutableList<String>) : ThreadContextElement<String> {
    /**
     * Keys compare by name, so Tracked("a") and Tracked("b") can sit in one context side by side,
     * while a second Tracked("a") would replace the first.
     */
    data class Key(val name: String) : CoroutineContext.Key<Tracked>

    override val key: CoroutineContext.Key<*> get() = Key(name)
    /**
     * For name "a" this returns "old a", the state that the matching restore later receives and
     * writes into the log.
     */
    override fun updateThreadContext(context: CoroutineContext): String = "old $name".also { log += "update $name" }
    override fun restoreThreadContext(context: CoroutineContext, oldState: String) {
        log += "restore $name to $oldState"
    }
}

/**
 * Registers under Job.JobKey.instance, so a context holding it answers for Job; every member
 * except invokeOnCompletion returns a fixed answer.
 */
private class RecordingJob : kotlin.coroutines.AbstractCoroutineContextElement(Job.JobKey.instance), Job {
    val calls = mutableListOf<String>()
    override fun isActive() = true
    override fun getCancellationException() = null
    override fun cancel(cause: java.util.concurrent.CancellationException?) {}
    override fun start() = false
    override fun attachChild(child: ChildJob?): ChildHandle? = null
    /**
     * Logs the two flags as, for example, "true false", so a test can see which values arrived; it
     * returns no handle.
     */
    override fun invokeOnCompletion(onCancelling: Boolean, invokeImmediately: Boolean, handler: Function1<in Throwable, Unit>?): DisposableHandle? {
        calls += "$onCancelling $invokeImmediately"
        return null
    }
}

class CoroutinePartsTest {
    private val name = CoroutineName("plain")

    @Test
    fun mergeContextsCopiesAndMergesCopyableElements() {
        // With no copyable element on either side, the merge is just the sum of the two contexts.
        assertEquals(name + CoroutineName("right"), ContextUtilsKt.mergeContexts(name, CoroutineName("right"), true))
        assertFalse(ContextUtilsKt.hasCopyableElement(name))
        assertTrue(ContextUtilsKt.hasCopyableElement(name + Tag("a")))

        // Only on the left: copied for the child when intersectedLeft is set, else kept.
        assertEquals(Tag("a", 1), ContextUtilsKt.mergeContexts(Tag("a") + name, EmptyCoroutineContext, true)[Tag])
        assertEquals(Tag("a", 0), ContextUtilsKt.mergeContexts(Tag("a") + name, EmptyCoroutineContext, false)[Tag])
        // Only on the right: always copied.
        val right = ContextUtilsKt.mergeContexts(name, Tag("b"), false)
        assertEquals(Tag("b", 1), right[Tag])
        // The name from the left is not copyable, so the same instance comes back.
        assertSame(name, right[CoroutineName])
        // On both: merged, and the raw right element does not come back over it.
        assertEquals(Tag("a+b"), ContextUtilsKt.mergeContexts(Tag("a"), Tag("b") + name, true)[Tag])
    }

    @Test
    fun attachInterceptedFindsTheNearestRestoringFrameUnlessDispatched() {
        // RestoreMarker must be in the context; in the name-only case below nothing is attached.
        val context = RestoreMarker + name
        val restoring = StateRestoringCoroutine<Unit>(Frame(null))
        // The search starts at the outer frame and follows callerFrame links through two plain
        // frames to the restoring coroutine, then stores the context with the value in its
        // stateToRestore.
        val found = ContextUtilsKt.attachIntercepted(Frame(Frame(restoring)), context, "value")
        assertSame(restoring, found)
        assertEquals(Pair(context, "value"), restoring.stateToRestore.get())

        // A DispatchedCoroutine on the way ends the search with null, even though a restoring
        // coroutine lies behind it.
        assertNull(ContextUtilsKt.attachIntercepted(Frame(DispatchedCoroutine(StateRestoringCoroutine<Unit>(null))), context, "value"))
        assertNull(ContextUtilsKt.attachIntercepted(Frame(restoring), name, "value"))
        // A chain that ends at null without a restoring coroutine also gives null.
        assertNull(ContextUtilsKt.attachIntercepted(Frame(Frame(null)), context, "value"))
    }

    @Test
    fun jobCancellationExceptionComparesByMessageJobAndCause() {
        val job = RecordingJob()
        val cause = IllegalStateException("cause")
        // Equality needs the same message, cause and job instance, and equal exceptions give equal
        // hashes; a different job or a missing cause breaks it.
        val first = JobCancellationException("cancelled", cause, job)
        val same = JobCancellationException("cancelled", cause, job)

        assertEquals(first, same)
        assertEquals(first.hashCode(), same.hashCode())
        assertNotEquals(first, JobCancellationException("cancelled", cause, RecordingJob()))
        assertNotEquals(first, JobCancellationException("cancelled", null, job))
        // The text is the class name, the message and the job; the cause does not appear in it.
        assertEquals("coroutines.JobCancellationException: cancelled; job=$job", first.toString())
        // The stack trace comes out empty, so the exception is built without capturing one.
        assertEquals(0, first.stackTrace.size)
    }

    @Test
    fun onceCancelHandlerRunsOnceAndCompletionHandlerEveryTime() {
        val seen = mutableListOf<Throwable?>()
        val failure = RuntimeException("x")
        // OnceCancelHandler passes on only its first call, whether that call comes through invoke
        // or through onCancellation; CompletionHandler passes on every call, null included.
        val once = OnceCancelHandler { seen += it }
        once.invoke(failure)
        once.onCancellation(failure)
        assertEquals(listOf<Throwable?>(failure), seen)

        seen.clear()
        val every = CompletionHandler { seen += it }
        every.invoke(failure)
        every.onCancellation(null)
        assertEquals(listOf(failure, null), seen)
    }

    @Test
    fun invokeOnCompletionDefaultsFollowTheMask() {
        val job = RecordingJob()
        // Mask 0 keeps both flags as passed, true and false; mask 3 sets the two low bits, and the
        // log shows both flags replaced by the defaults false and true.
        Job.DefaultImpls.invokeOnCompletion(job, true, false, { _: Throwable? -> }, 0, null)
        Job.DefaultImpls.invokeOnCompletion(job, true, false, { _: Throwable? -> }, 3, null)
        assertEquals(listOf("true false", "false true"), job.calls)
    }

    @Test
    fun foldStepsFilterMergeAndDetectCopyableElements() {
        // The filter returns a KeyedElement unchanged and gives null for the CoroutineName, which
        // it does not keep.
        assertEquals(Keyed("k"), ChildKeyFilter.instance.invoke(Keyed("k")))
        assertNull(ChildKeyFilter.instance.invoke(name))
        // The merger adds the element to the context built so far and copies a copyable one for
        // the child (generation 0 becomes 1); other elements are added as they are.
        assertEquals(name + Tag("a", 1), ContextMerger.instance.invoke(name, Tag("a")))
        assertEquals(Tag("a") + name, ContextMerger.instance.invoke(Tag("a"), name))
        // The flag turns true on meeting a copyable element and stays true after that.
        assertEquals(true, InterceptorFolder.instance.invoke(false, Tag("a")))
        assertEquals(false, InterceptorFolder.instance.invoke(false, name))
        assertEquals(true, InterceptorFolder.instance.invoke(true, name))
    }

    @Test
    fun threadContextIsUpdatedThenRestoredInReverse() {
        val log = mutableListOf<String>()
        // A context with no thread-context element writes nothing to the log; whatever the update
        // returns is simply handed back to the restore.
        val none = updateThreadContext(name, null)
        restoreThreadContext(name, none)
        assertEquals(emptyList<String>(), log)

        val one = Tracked("a", log) + name
        restoreThreadContext(one, updateThreadContext(one, null))
        assertEquals(listOf("update a", "restore a to old a"), log)

        log.clear()
        // Elements are updated in their order in the context and restored in reverse, each with
        // its own old state; the CoroutineName between them is skipped.
        val several = Tracked("a", log) + name + Tracked("b", log) + Tracked("c", log)
        restoreThreadContext(several, updateThreadContext(several, null))
        assertEquals(listOf("update a", "update b", "update c", "restore c to old c", "restore b to old b", "restore a to old a"), log)
    }
}
