/*
 * Shows an activity's interstitial ad after covering the screen with a blocking layout for two
 * seconds, then removes the cover whether or not the ad was shown; view changes run on the main
 * thread.
 */
package app.ui

import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.pribefen.lordoftheringsringtones.MainActivity
import com.pribefen.lordoftheringsringtones.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class ShowInterstitialAdCoroutine {
    suspend fun showInterstitialAd(activity: MainActivity) {

        withContext(Dispatchers.Main) {
            activity.findViewById<ConstraintLayout>(R.id.main_activity_loading_ad_blocker).visibility = View.VISIBLE
        }

        delay (2000)
        // todo what if i cancel here?
        withContext(Dispatchers.Main) {
            // The ad is shown only if the lateinit field is set, loaded and not invalidated.
            if (hasInterstitialAd(activity) && activity.interstitialAd.isAdLoaded && !activity.interstitialAd.isAdInvalidated) {
                activity.interstitialAd.show()
            }
            activity.findViewById<ConstraintLayout>(R.id.main_activity_loading_ad_blocker).visibility = View.GONE
        }
    }

    // True once the activity's lateinit interstitialAd has been assigned.
    private fun hasInterstitialAd(activity: MainActivity): Boolean = try {
        // Reading an unset lateinit property throws, which marks the ad as absent.
        activity.interstitialAd
        true
    } catch (e: UninitializedPropertyAccessException) {
        false
    }
}
