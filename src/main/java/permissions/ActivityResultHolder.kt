/*
 * Wraps one Activity Result registration so that where results go can change after registering.
 */
package permissions

import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContract

/**
 * A launcher registered with [caller] for [contract], in [registry] when one is given, whose
 * results go to whatever [callback] holds when they arrive.
 */
class ActivityResultHolder<I, O>(
    caller: ActivityResultCaller,
    contract: ActivityResultContract<I, O>,
    @JvmField var callback: ((O) -> Unit)?,
    registry: ActivityResultRegistry?,
) {
    /**
     * Registration happens once, in the constructor, so a holder must be made before its activity
     * or fragment reaches STARTED. The callback is read only when a result arrives: assigning a
     * new one redirects later results, and null drops them.
     */
    @JvmField
    val launcher: ActivityResultLauncher<I> = if (registry == null) {
        caller.registerForActivityResult(contract) { callback?.invoke(it) }
    } else {
        caller.registerForActivityResult(contract, registry) { callback?.invoke(it) }
    }
}
