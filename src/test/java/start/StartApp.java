/*
 * main passes the folder to the Robolectric test class Device as a system property and runs Device
 * with JUnit. It prints each failure's trace and exits with 0 only when the run passed. Device
 * keeps the promotions server open for the whole walk and closes it even if the walk throws. The
 * walk waits for the screen to settle, then selects each tab in turn, waits again, and prints the
 * visible rows of each visible list, found by a recursive search of the view tree.
 */
package start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import device.DeviceMedia;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import promotions.PromotionsServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the app in its host, Robolectric, as a device would. It starts the
 * promotions stand-in over the folder given, tells the media shadows each tone's duration, starts
 * the Application and the launcher activity that the manifest names, and prints what each tab of
 * the screen shows.
 */
public final class StartApp {
    public static void main(String[] args) throws Exception {
        // The sandbox loads its own copy of this class, so the folder travels as a property.
        System.setProperty("promotions.folder", args[0]);
        // Device runs as a JUnit test so that the Robolectric runner can build the Android
        // environment it needs.
        Result result = new JUnitCore().run(Device.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Device {
        @Test
        public void start() throws Exception {
            try (PromotionsServer server = PromotionsServer.start(Paths.get(System.getProperty("promotions.folder")))) {
                run();
            }
        }

        private void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            DeviceMedia.registerRawTones(app);
            // This gives null when the manifest names no launcher activity, and then the next line
            // throws.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, postCreate, resume and visible, as
            // a launch would.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            View screen = activity.getWindow().getDecorView();
            // Three seconds lets the first background loads finish and post their results to the
            // main thread before the screen is read.
            settle(3000);
            for (Toolbar toolbar : find(screen, Toolbar.class)) {
                System.out.println("Toolbar: " + toolbar.getTitle());
            }
            // Uses the first TabLayout in the tree; a screen without one throws
            // IndexOutOfBoundsException.
            TabLayout tabs = find(screen, TabLayout.class).get(0);
            for (int i = 0; i < tabs.getTabCount(); i++) {
                // Each selection is followed by a wait, so the screen has reacted to it before its
                // rows are read.
                tabs.getTabAt(i).select();
                settle(500);
                System.out.println("Tab " + (i + 1) + ": " + tabs.getTabAt(i).getText());
                for (RecyclerView list : find(screen, RecyclerView.class)) {
                    // ViewPager2 holds its pages in an inner RecyclerView, so a list whose parent
                    // is the pager is skipped to keep whole pages from printing as rows.
                    if (list.getAdapter() != null && !(list.getParent() instanceof androidx.viewpager2.widget.ViewPager2) && shown(list)) {
                        // Only children that are laid out are walked, so rows scrolled out of
                        // reach are not printed.
                        for (int row = 0; row < list.getChildCount(); row++) {
                            if (shown(list.getChildAt(row))) {
                                System.out.println("    " + texts(list.getChildAt(row)));
                            }
                        }
                    }
                }
            }
        }

        /** Runs the main looper as the device would, for the time given, letting background work land. */
        private static void settle(long millis) throws InterruptedException {
            long end = System.currentTimeMillis() + millis;
            // The main looper is idled every 50 ms, so tasks posted from other threads during the
            // wait still run; a single idle would miss later posts.
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        }

        private static boolean shown(View view) {
            // isShown checks that the view and all its ancestors are visible; getGlobalVisibleRect
            // adds that some part of the view lies inside the window.
            return view.isShown() && view.getGlobalVisibleRect(new Rect());
        }

        private static String texts(View view) {
            List<String> out = new ArrayList<>();
            for (TextView text : find(view, TextView.class)) {
                if (text.isShown() && text.getText().length() > 0) {
                    out.add(text.getText().toString());
                }
            }
            // Texts are joined with two spaces, for example "Title  Subtitle"; hidden or empty
            // TextViews are left out.
            return String.join("  ", out);
        }

        /**
         * Depth-first with the view before its children, so matches come back in tree order and
         * the starting view itself counts.
         */
        private static <T extends View> List<T> find(View view, Class<T> type) {
            List<T> found = new ArrayList<>();
            if (type.isInstance(view)) {
                found.add(type.cast(view));
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    found.addAll(find(((ViewGroup) view).getChildAt(i), type));
                }
            }
            return found;
        }
    }
}
