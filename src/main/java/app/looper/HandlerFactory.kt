/*
 * Creates Handlers for a Looper, asynchronous when asked, and picks how to build one by API level;
 * it also keeps an optional dispatcher bound to the main looper.
 */
package app.looper

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

@Volatile
private var choreographer: Choreographer? = null

// Dispatcher for the main looper; null when it cannot be created.
private val mainDispatcher: HandlerDispatcher? = runCatching {
    HandlerContext(Looper.getMainLooper().asHandler(async = true), null, false)
}.getOrNull()

fun Looper.asHandler(async: Boolean): Handler {
    if (!async) {
        return Handler(this)
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        // From API 28 the static Handler.createAsync is called, reached here through reflection.
        return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, this) as Handler
    }
    // Before API 28 the async constructor is reached by reflection.
    val constructor = try {
        Handler::class.java.getDeclaredConstructor(
            Looper::class.java,
            Handler.Callback::class.java,
            Boolean::class.javaPrimitiveType
        )
    } catch (ignored: NoSuchMethodException) {
        // Falls back to a plain, non-async Handler when the constructor is absent.
        return Handler(this)
    }
    return constructor.newInstance(this, null, true)
}
