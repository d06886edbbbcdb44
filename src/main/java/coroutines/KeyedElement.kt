package coroutines

import kotlin.coroutines.CoroutineContext

/**
 * A context element that ChildKeyFilter keeps when it filters a context.
 */
interface KeyedElement : CoroutineContext.Element
