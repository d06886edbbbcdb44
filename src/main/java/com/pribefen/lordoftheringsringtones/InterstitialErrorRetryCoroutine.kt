/*
 * Waits 10 minutes (600000 ms) after an interstitial error with code 1002, otherwise 30 seconds
 * (30000 ms), then reloads the interstitial on the main thread.
 */
package com.pribefen.lordoftheringsringtones

import com.facebook.ads.AdError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun InterstitialErrorRetryCoroutine(adError: AdError?, activity: MainActivity){
    // Waits longer before retrying when the error code is 1002
    val delay = if(adError?.errorCode == 1002) 600000L else 30000L
    delay(delay)
    withContext(Dispatchers.Main) { InterstitialReloadCoroutine(activity) }
}
