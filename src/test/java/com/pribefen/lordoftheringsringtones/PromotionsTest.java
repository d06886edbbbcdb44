/*
 * Checks the promotions page of the main activity, the fragment tagged f2, against a local
 * PromotionsServer that serves apps.txt and app images from a temporary folder. The page fetches
 * and loads on background threads, so waitFor keeps running the main looper until the list and
 * both images are shown or ten seconds pass. Each apps.txt entry is three lines, title, image URL
 * and package, and the entry for this app's own package is left out of the list. Clicking a row
 * starts the store app on a market URI, or a browser on the web store page when no store app is
 * installed.
 */
package com.pribefen.lordoftheringsringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import device.DeviceMedia;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import promotions.PromotionsServer;

@RunWith(RobolectricTestRunner.class)
public class PromotionsTest {
    /**
     * Holds the files the server hands out; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MainActivity activity;

    @Before
    public void setUp() {
        DeviceMedia.registerRawTones(RuntimeEnvironment.getApplication());
    }

    private View page() {
        return activity.getSupportFragmentManager().findFragmentByTag("f2").requireView();
    }

    /** Runs the main looper while the network and Glide work in the background, until done or 10 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms, so about ten seconds; the looper is idled first so
        // callbacks posted by the background work reach the views before the condition is checked
        // again.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static Object image(RecyclerView list, int row) {
        // Null until the image load has set a drawable on that row's image view.
        return ((ImageView) list.getChildAt(row).findViewById(R.id.promotion_item_image)).getDrawable();
    }

    private static void addActivity(ShadowPackageManager packages, String pkg, String scheme) {
        ComponentName component = new ComponentName(pkg, pkg + ".View");
        // The package manager only resolves activities it knows of, so each fake app gets a
        // component and a VIEW filter for its scheme.
        packages.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packages.addIntentFilterForActivity(component, filter);
    }

    @Test
    public void listsTheServedAppsButThisOneAndOpensTheirStorePage() throws Exception {
        File served = folder.getRoot();
        // Three entries, the middle one with this app's own package, so the list is expected to
        // show the first and the last.
        Files.writeString(served.toPath().resolve("apps.txt"), "Shire Weather\nhttps://promotions.example/shire.png\ncom.example.shire\n"
                + "Ringtones\nhttps://promotions.example/self.png\ncom.pribefen.lordoftheringsringtones\n"
                + "Elvish Dictionary\nhttps://promotions.example/elvish.png\ncom.example.elvish\n");
        Files.copy(Paths.get("stubs/promotions/sample/shire_weather.png"), served.toPath().resolve("shire.png"));
        Files.copy(Paths.get("stubs/promotions/sample/elvish_dictionary.png"), served.toPath().resolve("elvish.png"));
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        addActivity(packages, "com.android.vending", "market");
        addActivity(packages, "com.example.browser", "https");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        // Closing the server at the end of the block stops it even when an assertion fails.
        try (PromotionsServer server = PromotionsServer.start(served.toPath())) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecyclerView list = page().findViewById(R.id.promotion_recycler_view);
            // Waits for two visible rows with both images loaded, since the assertions below read
            // the rows directly.
            waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 2 && image(list, 0) != null && image(list, 1) != null);

            assertEquals(View.GONE, page().findViewById(R.id.loading_progress_bar).getVisibility());
            assertEquals(2, list.getAdapter().getItemCount());
            // Each row's title is shown with an Ad prefix.
            assertEquals("Ad · Shire Weather", ((TextView) list.getChildAt(0).findViewById(R.id.promotion_item_text)).getText().toString());
            assertEquals("Ad · Elvish Dictionary", ((TextView) list.getChildAt(1).findViewById(R.id.promotion_item_text)).getText().toString());
            assertNotNull(image(list, 0));
            assertNotNull(image(list, 1));

            list.getChildAt(1).findViewById(R.id.promotion_item_clickable_ripple).performClick();
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals("market://details?id=com.example.elvish", store.getDataString());
            // The store intent is pinned to the store app's package and names the app by its
            // package id.
            assertEquals("com.android.vending", store.getPackage());

            // Without the store app the web page opens instead.
            packages.removeActivity(new ComponentName("com.android.vending", "com.android.vending.View"));
            list.getChildAt(0).findViewById(R.id.promotion_item_clickable_ripple).performClick();
            Intent web = shadowOf(activity).getNextStartedActivity();
            assertEquals("https://play.google.com/store/apps/details?id=com.example.shire", web.getDataString());
        }
    }

    @Test
    public void anUnreachableServerLeavesTheListHidden() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View list = page().findViewById(R.id.promotion_recycler_view);
        // No server is started, so the fetch of apps.txt fails and the activity logs it; the wait
        // ends once that message appears.
        waitFor(() -> ShadowLog.getLogsForTag("naujadaras").stream().anyMatch(log -> log.msg.startsWith("cant load apps.txt")));
        // One more idle runs whatever the failure posted to the main thread before the views are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        // After a failed load the list stays hidden and the progress bar keeps showing.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, page().findViewById(R.id.loading_progress_bar).getVisibility());
        assertTrue(ShadowLog.getLogsForTag("naujadaras").stream().anyMatch(log -> log.msg.startsWith("cant load apps.txt")));
    }
}
