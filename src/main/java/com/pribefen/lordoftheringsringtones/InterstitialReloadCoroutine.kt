/*
 * Starts a new interstitial load on the given activity, without suspending.
 */
package com.pribefen.lordoftheringsringtones

suspend fun InterstitialReloadCoroutine(activity: MainActivity){
    activity.loadInterstitialAd()
}
