/*
 * Hosts the main screen: a collapsing app bar with toolbar, a tab-linked ViewPager2 with two
 * ringtone list pages and a promotion page, plus a banner and an interstitial ad. onCreate creates
 * each ad object and then starts its first load. On a load error, each ad's listener launches a
 * retry coroutine that waits and then calls loadBannerAd or loadInterstitialAd again on the main
 * thread. The interstitial is also reloaded whenever it is dismissed. onAction, the
 * RingtoneListFragment.RingtoneListener callback, passes showing the interstitial to
 * ShowInterstitialAdCoroutine, and onDestroy destroys both ads.
 */
package com.pribefen.lordoftheringsringtones

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import base.BaseActivity
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.coroutines.launch
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import tabs.MainTabConfigurationStrategy
import app.ui.AppBarOffsetListener
import app.ui.PromotionFragment
import app.ui.RingtoneListFragment
import app.ui.RingtonePagerAdapter
import app.ui.ShowInterstitialAdCoroutine

class MainActivity : BaseActivity(), RingtoneListFragment.RingtoneListener {

    /**
     * Created once in onCreate and reused by every loadBannerAd call, so it must be assigned
     * before the first load.
     */
    lateinit var adView: AdView
    /**
     * Created once in onCreate; every loadInterstitialAd call, including retries and reloads after
     * dismissal, loads into this same instance.
     */
    lateinit var interstitialAd: InterstitialAd

    override fun onBackPressed() {
        // Back is ignored while the ad loading blocker is shown
        if(findViewById<ConstraintLayout>(R.id.main_activity_loading_ad_blocker).visibility == View.VISIBLE) return else super.onBackPressed()
    }

    public override fun onAction() {
        // Runs in lifecycleScope, so showing the ad is cancelled if the activity is destroyed
        // first.
        lifecycleScope.launch {
           ShowInterstitialAdCoroutine().showInterstitialAd(this@MainActivity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        installSplashScreen()
        setContentView(R.layout.activity_main)
        findViewById<AppBarLayout>(R.id.main_activity_app_bar).addOnOffsetChangedListener(AppBarOffsetListener(this))
        findViewById<Toolbar>(R.id.main_activity_toolbar).title = "Lord Of The Ringtones"
        setToolbar(findViewById<Toolbar>(R.id.main_activity_toolbar))

        adView = AdView(this,"YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50)
        val bannerContainer = findViewById<LinearLayout>(R.id.activity_main_banner_ad_layout)
        // The banner view is placed in its container before its first load is started.
        bannerContainer.addView(adView)
        loadBannerAd()

        interstitialAd =
            InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID")
        // Must follow the assignment above, because loadInterstitialAd reads the lateinit field.
        loadInterstitialAd()

        findViewById<ViewPager2>(R.id.main_activity_viewpager).isUserInputEnabled = true
        // With only three pages, a limit of 4 keeps every page alive once it has been created.
        findViewById<ViewPager2>(R.id.main_activity_viewpager).offscreenPageLimit = 4

        // The adapter's page positions follow this list order; the two list pages differ only in
        // the "extra fragment type" argument, 0 or 1.
        val fragmentList = arrayListOf<Fragment>(
            RingtoneListFragment()
                .apply { arguments = Bundle().apply { putInt("extra fragment type", 0) } },
            RingtoneListFragment()
                .apply { arguments = Bundle().apply { putInt("extra fragment type", 1) } },
            PromotionFragment()
        )

        findViewById<ViewPager2>(R.id.main_activity_viewpager).adapter = RingtonePagerAdapter(fragmentList, supportFragmentManager, lifecycle)
        // attach must come after the adapter is set, because TabLayoutMediator throws if
        // ViewPager2 has no adapter when it is attached.
        TabLayoutMediator(
            findViewById(R.id.main_activity_tab_layout),
            findViewById(R.id.main_activity_viewpager),
            MainTabConfigurationStrategy(this)
        ).attach()
    }

    fun loadBannerAd(){

        // A new listener is built on each call, so each retry load reports through its own
        // listener.
        val adListener: AdListener = object : AdListener{

            override fun onError(ad: Ad?, adError: AdError?) {
                val error = "${adError?.errorMessage} error code: ${adError?.errorCode}"
                Log.e("naujadaras","banner: $error")
                // If the retry fails again, this handler launches another retry, so banner errors
                // are retried without limit, every 30 s or every 10 min for code 1002.
                // lifecycleScope cancels a pending wait if the activity is destroyed.
                lifecycleScope.launch {
                    BannerErrorRetryCoroutine(adError, this@MainActivity)
                }
            }

            override fun onAdLoaded(ad: Ad?) {
                return
            }

            override fun onAdClicked(ad: Ad?) {
                return
            }

            override fun onLoggingImpression(ad: Ad?) {
                return
            }

        }

        // The load runs asynchronously, and its outcome arrives only through adListener.
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build())
    }

    fun loadInterstitialAd(){

        val interstitialAdListener = object : InterstitialAdListener {
            override fun onError(ad: Ad?, adError: AdError?) {
                val error = "${adError?.errorMessage}${adError?.errorCode}"
                Log.e("naujadaras", "interstitial: $error")
                // Same retry loop as the banner: the wait depends on the error code, and a
                // repeated failure schedules another retry.
                lifecycleScope.launch {
                    InterstitialErrorRetryCoroutine(adError, this@MainActivity)
                }
            }

            override fun onAdLoaded(ad: Ad?) {
                return
            }

            override fun onAdClicked(ad: Ad?) {
                return
            }

            override fun onInterstitialDisplayed(ad: Ad?) {
                return
            }

            override fun onInterstitialDismissed(ad: Ad?) {
                // Starts loading the next interstitial right after one is closed, so a new ad is
                // loading before the next onAction.
                loadInterstitialAd()
            }

            override fun onLoggingImpression(ad: Ad?) {
                return
            }
        }

        interstitialAd.loadAd(
            interstitialAd
                .buildLoadAdConfig()
                .withAdListener(interstitialAdListener)
                .build())
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_main_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    companion object {
        const val DEFAULT_ID = 0
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the settings item is handled here, by opening AboutActivity; any other item goes to
        // the base class.
        return if(item.itemId == R.id.activity_main_menu_settings){
            startActivity(Intent(this, AboutActivity::class.java))
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // The isInitialized checks avoid UninitializedPropertyAccessException when onDestroy runs
        // before onCreate has assigned the ads.
        if(this::adView.isInitialized) {adView.destroy()}
        if(this::interstitialAd.isInitialized) {interstitialAd.destroy()}
        super.onDestroy()
    }
}
