/*
 * A Robolectric test that the main screen, once fully set up, shows its title, three tabs with
 * Ringtones first, an AdView banner and an interstitial ad that is already loaded.
 */
package com.pribefen.lordoftheringsringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.facebook.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import org.robolectric.RuntimeEnvironment;

import device.DeviceMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() {
        // Runs before each test, so the bundled tones are registered before MainActivity is built.
        DeviceMedia.registerRawTones(RuntimeEnvironment.getApplication());
    }

    @Test
    public void opensWithTitleTabsAndBanner() {
        // setup() takes the activity through create, start, resume and visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Lord Of The Ringtones", ((Toolbar) activity.findViewById(R.id.main_activity_toolbar)).getTitle().toString());
        TabLayout tabs = activity.findViewById(R.id.main_activity_tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Ringtones", tabs.getTabAt(0).getText().toString());
        LinearLayout banner = activity.findViewById(R.id.activity_main_banner_ad_layout);
        // The banner layout's first child must be the AdView.
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // Reads the activity's interstitialAd field directly and expects it to report loaded right
        // after setup.
        assertTrue(activity.interstitialAd.isAdLoaded());
    }
}
