/*
 * Feeds ViewPager2 from a fixed list of fragments. The page count is the list size, and
 * createFragment returns the stored instance at that index instead of building a new one.
 */
package app.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

public final class RingtonePagerAdapter extends FragmentStateAdapter {
    public final ArrayList<Fragment> fragments;

    public RingtonePagerAdapter(
            ArrayList<Fragment> fragments,
            FragmentManager fragmentManager,
            Lifecycle lifecycle
    ) {
        super(fragmentManager, lifecycle);
        this.fragments = fragments;
    }

    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
