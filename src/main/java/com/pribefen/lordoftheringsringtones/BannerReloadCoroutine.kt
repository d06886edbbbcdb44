/*
 * Starts a new banner load on the given activity, without suspending.
 */
package com.pribefen.lordoftheringsringtones

suspend fun BannerReloadCoroutine(activity: MainActivity){
    activity.loadBannerAd()
}
