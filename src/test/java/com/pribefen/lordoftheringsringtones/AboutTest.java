/*
 * Robolectric tests of the about screen opened from the main screen's settings menu. They check
 * its texts and up button, the two rows that open titled WebViewActivity pages, and the contact
 * row, which starts a mail Intent only once an activity can take it. Each test goes through
 * openAbout, so MainActivity is built first and the Intent it records starts AboutActivity.
 * openPage then does the same from an about row.
 */
package com.pribefen.lordoftheringsringtones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import device.DeviceMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /** The about screen as the main screen's menu opens it. */
    private static AboutActivity openAbout() {
        // The tones are registered before MainActivity is built, as in MainActivityTest.
        DeviceMedia.registerRawTones(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu click records the started Intent on the shadow instead of launching anything.
        shadowOf(main).clickMenuItem(R.id.activity_main_menu_settings);
        // Building from that recorded Intent gives AboutActivity whatever extras the menu put in.
        return Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static WebViewActivity openPage(Activity about, int row) {
        about.findViewById(row).performClick();
        // getNextStartedActivity consumes the Intent, so a later call sees only newer starts.
        Intent page = shadowOf(about).getNextStartedActivity();
        // Fails here if the row opened anything other than WebViewActivity.
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        return Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
    }

    /**
     * Clicks every ImageButton child of the toolbar; the navigation button is one of them.
     */
    private static void clickNavigation(Activity activity, int toolbarId) {
        Toolbar toolbar = activity.findViewById(toolbarId);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsItsTextsAndGoesBack() {
        AboutActivity about = openAbout();

        assertEquals("About App", ((Toolbar) about.findViewById(R.id.activity_settings_toolbar)).getTitle().toString());
        assertEquals("Version 1.2.4", text(about, R.id.settings_activity_build_version_text));
        assertEquals("Lord Of The Ringtones", text(about, R.id.settings_activity_app_name_text));
        clickNavigation(about, R.id.activity_settings_toolbar);
        // The up click must finish the screen rather than start another one.
        assertTrue(about.isFinishing());
    }

    @Test
    public void policyAndTermsRowsOpenTheirTitledPages() {
        AboutActivity about = openAbout();

        WebViewActivity privacy = openPage(about, R.id.settings_activity_privacy_policy);
        assertEquals("Privacy Policy", ((Toolbar) privacy.findViewById(R.id.activity_web_view_toolbar)).getTitle().toString());
        // The shadow records the last URL the WebView was asked to load.
        assertEquals("https://legal.example/privacy-policy", shadowOf((WebView) privacy.findViewById(R.id.web_view)).getLastLoadedUrl());
        clickNavigation(privacy, R.id.activity_web_view_toolbar);
        assertTrue(privacy.isFinishing());

        // The privacy page's Intent was already consumed, so this picks up only the terms page.
        WebViewActivity terms = openPage(about, R.id.settings_activity_terms_of_service);
        assertEquals("Terms of Service", ((Toolbar) terms.findViewById(R.id.activity_web_view_toolbar)).getTitle().toString());
        assertEquals("https://legal.example/terms-and-conditions", shadowOf((WebView) terms.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void contactRowWritesAnEmailOnlyWhenAnAppTakesIt() {
        AboutActivity about = openAbout();
        View contact = about.findViewById(R.id.settings_activity_contact_us);

        contact.performClick();
        // With no activity for a mailto SENDTO, the click starts nothing.
        assertNull(shadowOf(about).getNextStartedActivity());

        ShadowPackageManager packages = shadowOf(about.getPackageManager());
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        // Declares a mail activity with a matching SENDTO filter, so the same click now resolves
        // to an activity.
        packages.addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        packages.addIntentFilterForActivity(mail, filter);
        contact.performClick();
        Intent email = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:", email.getDataString());
        // The recipient is passed as a one-element array in EXTRA_EMAIL.
        assertArrayEquals(new String[]{"info@app-contact.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
