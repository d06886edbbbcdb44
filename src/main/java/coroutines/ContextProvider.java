/*
 * Single-method interface for objects that expose a CoroutineContext.
 */
package coroutines;

import kotlin.coroutines.CoroutineContext;

public interface ContextProvider {
    CoroutineContext getContext();
}
