/*
 * Drives the main activity under Robolectric with the choreographer paused and the main looper's
 * clock stepped by hand, so previews, progress text, the interstitial and ad retries can be
 * checked at exact moments. open() builds and sets up the activity and lets one second pass. The
 * small helpers then find each page's list fragment by tag and its rows by adapter position, and
 * tests tap or read those rows. Static state that the activity reads, the preview counter and the
 * ad load error, is reset around each test because it outlives a single test.
 */
package com.pribefen.lordoftheringsringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.material.appbar.AppBarLayout;

import app.ui.PromoState;
import app.ui.RingtoneAdapter;
import app.ui.RingtoneListFragment;
import device.DeviceMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Kept next to the activity so a test can drive the lifecycle, as the pause in the preview
     * test does.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        DeviceMedia.registerRawTones(RuntimeEnvironment.getApplication());
        // The preview count is static, so it is zeroed here; otherwise taps from an earlier test
        // would carry over and could push a later test past the interstitial threshold.
        PromoState.counter = 0;
        // Frames come at the display's pace as the clock moves, not ahead of it.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        // The load error is static and would be seen by every later test; clearing it lets their
        // ads load again.
        AudienceNetworkAds.loadError = null;
    }

    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // One second of clock lets the first frames and the first ad loads run before a test reads
        // the rows or the log.
        idle(Duration.ofSeconds(1));
    }

    /** Lets the clock run in short steps, so that work chained from frame to frame keeps pace. */
    private static void idle(Duration time) {
        // The step is one fiftieth of the span but never under 20 ms: 1 s gives 20 ms steps, 4 s
        // gives 80 ms steps, and 100 ms gives 20 ms steps, so five of them.
        Duration step = Duration.ofMillis(Math.max(20, time.toMillis() / 50));
        for (Duration left = time; !left.isNegative() && !left.isZero(); left = left.minus(step)) {
            // The last step is cut to what is left, so the clock never runs past the span asked
            // for; for 30 ms with a 20 ms step it idles 20 ms, then 10 ms, then stops.
            shadowOf(Looper.getMainLooper()).idleFor(step.compareTo(left) < 0 ? step : left);
        }
    }

    /** The ad errors that the activity logged, oldest first. */
    private static List<String> adErrors() {
        // Keeps only the messages under the activity's log tag that begin with banner or
        // interstitial, so other logging under the same tag doesn't change the counts the tests
        // compare.
        return ShadowLog.getLogsForTag("naujadaras").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("banner") || msg.startsWith("interstitial")).collect(Collectors.toList());
    }

    private RingtoneListFragment list(int page) {
        // Returns null if no fragment under that tag has been added; the cast assumes that page
        // holds a ringtone list.
        return (RingtoneListFragment) activity.getSupportFragmentManager().findFragmentByTag("f" + page);
    }

    private static RingtoneAdapter.RingtoneViewHolder row(RingtoneListFragment list, int position) {
        // RecyclerView gives null for a position that isn't laid out, so tests only touch rows
        // near the top of a list.
        return (RingtoneAdapter.RingtoneViewHolder) list.mRecyclerView.findViewHolderForAdapterPosition(position);
    }

    private static void tap(RingtoneListFragment list, int position) {
        row(list, position).itemView.performClick();
    }

    private static String time(RingtoneListFragment list, int position) {
        return row(list, position).timeText.getText().toString();
    }

    @Test
    public void bothListsShowTheirTonesWithDurations() {
        open();

        // Page 0 holds 27 tones and page 1 holds 24; durations read as minutes and whole seconds.
        assertEquals(27, list(0).mRecyclerView.getAdapter().getItemCount());
        assertEquals("All Shall Fade", row(list(0), 0).titleText.getText().toString());
        assertEquals("0:01", time(list(0), 0));
        assertEquals("0:03", time(list(0), 3));
        assertEquals(24, list(1).mRecyclerView.getAdapter().getItemCount());
        assertEquals("Fly You Fools", row(list(1), 0).titleText.getText().toString());
        assertEquals("0:05", time(list(1), 0));
        assertEquals("For Gondor 1", row(list(1), 1).titleText.getText().toString());

        // A view made again for the same fragment lists each tone once.
        RingtoneListFragment first = list(0);
        // Detaching and attaching again destroys and recreates the fragment's view while keeping
        // the fragment and its list, so a view setup that appended to the list would leave 54
        // entries here.
        activity.getSupportFragmentManager().beginTransaction().detach(first).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(first).commitNow();
        assertEquals(27, first.ringtones.size());
    }

    @Test
    public void rowTapPreviewsWithProgressUntilCompletion() {
        open();
        RingtoneListFragment list = list(0);

        // The tap starts loading, and the row stays LOADING until the player reports itself
        // prepared through the looper.
        tap(list, 3);
        assertEquals(RingtoneState.LOADING, list.ringtones.get(3).getRINGTONE_STATE());
        // After 1.2 s the row shows elapsed over total time, 0:01 of the 0:03 tone, and its
        // playing views are shown.
        idle(Duration.ofMillis(1200));
        Ringtone playing = list.ringtones.get(3);
        assertEquals(RingtoneState.PLAYING, playing.getRINGTONE_STATE());
        assertEquals("0:01 / 0:03", time(list, 3));
        assertEquals(View.VISIBLE, row(list, 3).playingView.getVisibility());
        assertEquals(View.VISIBLE, row(list, 3).animationLayout.getVisibility());

        // Four more seconds pass the tone's end, so completion puts the row back to NORMAL with
        // its plain duration and hides the animation.
        idle(Duration.ofSeconds(4));
        assertEquals(RingtoneState.NORMAL, playing.getRINGTONE_STATE());
        assertEquals("0:03", time(list, 3));
        assertEquals(View.INVISIBLE, row(list, 3).animationLayout.getVisibility());

        tap(list, 1);
        idle(Duration.ofMillis(100));
        // Pausing the activity while row 1 plays must return that row to NORMAL and release the
        // fragment's player.
        controller.pause();
        assertEquals(RingtoneState.NORMAL, list.ringtones.get(1).getRINGTONE_STATE());
        assertNull(list.mediaPlayer);
    }

    @Test
    public void secondTapStopsAndAnotherRowTakesOver() {
        open();
        RingtoneListFragment first = list(0);
        RingtoneListFragment second = list(1);

        tap(first, 1);
        idle(Duration.ofMillis(100));
        // Tapping the playing row again stops it at once and counts no new preview, so the counter
        // stays at 1.
        tap(first, 1);
        assertNull(first.mediaPlayer);
        assertEquals(RingtoneState.NORMAL, first.ringtones.get(1).getRINGTONE_STATE());
        assertEquals(1, PromoState.counter);

        // A tap in the other list counts as preview 2; tapping a different row there stops row 0
        // and starts row 2 as preview 3.
        tap(second, 0);
        idle(Duration.ofMillis(100));
        tap(second, 2);
        idle(Duration.ofMillis(100));
        assertEquals(RingtoneState.NORMAL, second.ringtones.get(0).getRINGTONE_STATE());
        assertEquals(RingtoneState.PLAYING, second.ringtones.get(2).getRINGTONE_STATE());
        assertEquals(3, PromoState.counter);
    }

    @Test
    public void moreThanThirtyPreviewsShowTheInterstitialBehindTheBlocker() {
        open();
        RingtoneListFragment list = list(0);
        // Alternating rows 0 and 1 makes every tap start a new preview rather than stop the last
        // one, so all 31 taps count.
        for (int i = 0; i < 31; i++) {
            tap(list, i % 2);
        }
        assertEquals(31, PromoState.counter);
        // Set only now, so the interstitial loaded at open is still ready, while the load asked
        // for after it closes fails and logs.
        AudienceNetworkAds.loadError = new AdError(1001, "No fill");
        ShadowLog.clear();

        // The 32nd preview finds the counter above 30: the blocker covers the screen, the counter
        // goes back to 0 and no player is started.
        tap(list, 3);
        View blocker = activity.findViewById(R.id.main_activity_loading_ad_blocker);
        assertEquals(View.VISIBLE, blocker.getVisibility());
        assertEquals(0, PromoState.counter);
        assertNull(list.mediaPlayer);
        // While the blocker shows, back is swallowed and the activity doesn't finish.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // Two seconds let the interstitial show and close, after which the blocker is gone.
        idle(Duration.ofMillis(2000));
        assertEquals(View.GONE, blocker.getVisibility());
        // The interstitial was shown and dismissed, so the next one was asked for.
        assertEquals(1, adErrors().size());
        assertTrue(adErrors().get(0).startsWith("interstitial: No fill"));
    }

    @Test
    public void moreButtonOpensTheUseScreenWithTheTone() {
        open();

        row(list(1), 2).itemView.findViewById(R.id.ringtone_item_button_more).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(UseRingtoneActivity.class.getName(), intent.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        intent.getExtras().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle extras = Bundle.CREATOR.createFromParcel(parcel);
        extras.setClassLoader(Ringtone.class.getClassLoader());
        assertEquals(list(1).ringtones.get(2), extras.getParcelable("extra ringtone item"));
        assertEquals("For Gondor 2", ((Ringtone) extras.getParcelable("extra ringtone item")).getTitle());
    }

    @Test
    public void menuOpensAbout() {
        open();

        assertTrue(shadowOf(activity).clickMenuItem(R.id.activity_main_menu_settings));

        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void collapsingAppBarTintsIconAndStatusBarAtItsThresholds() {
        open();
        AppBarLayout appBar = activity.findViewById(R.id.main_activity_app_bar);
        CoordinatorLayout coordinator = (CoordinatorLayout) appBar.getParent();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBar.getLayoutParams()).getBehavior();
        View list = list(0).mRecyclerView;
        Toolbar toolbar = activity.findViewById(R.id.main_activity_toolbar);
        int black = activity.getResources().getColor(R.color.black);
        int white = activity.getResources().getColor(R.color.white);
        // The full height of the collapsing layout and its minimum height set the scroll distances
        // below; a minimum of 0 would make the thresholds meaningless, hence the check.
        int height = activity.findViewById(R.id.main_activity_collapsing_toolbar_layout).getHeight();
        int minimum = activity.findViewById(R.id.main_activity_collapsing_toolbar_layout).getMinimumHeight();
        assertTrue(minimum > 0);

        // Still above twice the minimum height.
        behavior.onNestedPreScroll(coordinator, appBar, list, 0, height - 2 * minimum - 2, new int[2], 0);
        // Scrolling by height − 2·min − 2 leaves 2·min + 2 pixels showing, so the menu icon stays
        // tinted white and no system UI flag is set.
        assertEquals(new PorterDuffColorFilter(white, PorterDuff.Mode.SRC_ATOP), toolbar.getMenu().getItem(0).getIcon().getColorFilter());
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility());
        // Below twice the minimum, above 1.3 times it.
        behavior.onNestedPreScroll(coordinator, appBar, list, 0, 4, new int[2], 0);
        // Four more pixels leave 2·min − 2 showing, under twice the minimum: the icon turns black,
        // the light status bar flag is set and the status bar color is 0, fully transparent.
        assertEquals(new PorterDuffColorFilter(black, PorterDuff.Mode.SRC_ATOP), toolbar.getMenu().getItem(0).getIcon().getColorFilter());
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, activity.getWindow().getDecorView().getSystemUiVisibility());
        assertEquals(0, activity.getWindow().getStatusBarColor());
        // Fully collapsed: below 1.3 times the minimum.
        behavior.onNestedPreScroll(coordinator, appBar, list, 0, height, new int[2], 0);
        // A scroll by the whole height stops at the minimum, under 1.3 times it, and the status
        // bar color becomes -1, the ARGB int 0xFFFFFFFF, opaque white.
        assertEquals(-1, activity.getWindow().getStatusBarColor());
        // Scrolled back to the top: expanded again.
        behavior.onNestedScroll(coordinator, appBar, list, 0, 0, 0, -height, 0, new int[2]);
        // The −height scroll is passed as left unconsumed by the list, so the app bar takes it and
        // expands, and the status bar color returns to 0.
        assertEquals(0, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void failedAdLoadsRetryAfterThirtySecondsOrTenMinutesFor1002() {
        // Set before open so both the banner and the interstitial fail on their first load, which
        // logs two errors.
        AudienceNetworkAds.loadError = new AdError(1001, "No fill");
        ShadowLog.clear();
        open();
        assertEquals(2, adErrors().size());
        // open() let one second pass.
        idle(Duration.ofSeconds(28));
        // The clock is now at 29 s and nothing has retried, because a 1001 failure waits thirty
        // seconds.
        assertEquals(2, adErrors().size());
        AudienceNetworkAds.loadError = new AdError(1002, "Ad was re-loaded too frequently");
        idle(Duration.ofSeconds(2));
        // Crossing 30 s retries both ads; they now fail with 1002 and log errors three and four,
        // the banner's first.
        assertEquals(4, adErrors().size());
        assertEquals("banner: Ad was re-loaded too frequently error code: 1002", adErrors().get(2));

        idle(Duration.ofMinutes(9));
        // A 1002 failure waits ten minutes, so nine minutes after it no retry has run.
        assertEquals(4, adErrors().size());
        AudienceNetworkAds.loadError = null;
        // Clearing the error before the ten minutes are up lets that retry load both ads.
        idle(Duration.ofMinutes(1));
        assertTrue(activity.interstitialAd.isAdLoaded());
        idle(Duration.ofMinutes(11));
        // With the ads loaded, eleven more minutes bring no further load errors.
        assertEquals(4, adErrors().size());
    }
}
