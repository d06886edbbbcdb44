/*
 * Gives TabLayoutMediator a fixed English title for each tab position.
 */
package tabs;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Names the main screen's tabs in page order: the two ringtone lists, then the promotions.
 */
public final class MainTabConfigurationStrategy implements TabLayoutMediator.TabConfigurationStrategy {
    private static final String[] TITLES = {"Ringtones", "Sounds", "Apps"};
    public final Context context;

    public MainTabConfigurationStrategy(Context context) {
        this.context = context;
    }

    @Override
    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
        // The position indexes TITLES directly: 0 gives Ringtones and 2 gives Apps. Any position
        // past 2 throws ArrayIndexOutOfBoundsException.
        tab.setText(TITLES[position]);
    }
}
