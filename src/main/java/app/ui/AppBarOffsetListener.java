/*
 * Restyles MainActivity's status bar and toolbar as the collapsing app bar scrolls. On each offset
 * change it works out how much of the collapsing toolbar layout is still visible and compares that
 * with two thresholds based on the layout's minimum height. Below twice the minimum it tints the
 * first menu icon black and asks for dark status bar icons, otherwise white icons. Below 1.3 times
 * the minimum it paints the status bar white, otherwise transparent. Views are looked up through
 * findCachedView on every call.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.pribefen.lordoftheringsringtones.MainActivity;
import com.pribefen.lordoftheringsringtones.R;

public final class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {
    public final MainActivity mainActivity;

    public AppBarOffsetListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset is 0 when fully expanded and negative while collapsing, so offset plus
        // height is the part still shown. With height 600 and offset -450 that leaves 150, which
        // is compared with twice the layout's minimum height.
        if ((verticalOffset + ((CollapsingToolbarLayout) mainActivity
                .findCachedView(R.id.main_activity_collapsing_toolbar_layout))
                .getHeight()) < 2 * ViewCompat.getMinimumHeight(
                (CollapsingToolbarLayout) mainActivity
                        .findCachedView(R.id.main_activity_collapsing_toolbar_layout))) {
            // Only item 0's icon is tinted, and only when the menu has a visible item and that
            // icon is not null.
            if (((Toolbar) mainActivity.findCachedView(R.id.main_activity_toolbar))
                    .getMenu().hasVisibleItems()) {
                Drawable drawable = ((Toolbar) mainActivity
                        .findCachedView(R.id.main_activity_toolbar))
                        .getMenu().getItem(0)
                        .getIcon();
                if (drawable != null) {
                    drawable.setColorFilter(
                            mainActivity
                                    .getResources()
                                    .getColor(R.color.black),
                            PorterDuff.Mode.SRC_ATOP);
                }
            }
            // The light status bar flag makes the status bar icons dark to match the black menu
            // icon. Setting it replaces every other system UI visibility flag on the decor view.
            mainActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            if (((Toolbar) mainActivity.findCachedView(R.id.main_activity_toolbar))
                    .getMenu().hasVisibleItems()) {
                Drawable drawable = ((Toolbar) mainActivity
                        .findCachedView(R.id.main_activity_toolbar))
                        .getMenu().getItem(0)
                        .getIcon();
                if (drawable != null) {
                    drawable.setColorFilter(
                            mainActivity
                                    .getResources()
                                    .getColor(R.color.white),
                            PorterDuff.Mode.SRC_ATOP);
                }
            }
            // Zero clears the light flag, so the status bar icons turn light again over the
            // expanded header.
            mainActivity.getWindow().getDecorView().setSystemUiVisibility(0);
        }
        // With minimum height 200, the icons turn dark below 400 visible pixels, but the status
        // bar turns white only below 260.
        if ((verticalOffset + ((CollapsingToolbarLayout) mainActivity
                .findCachedView(R.id.main_activity_collapsing_toolbar_layout))
                .getHeight()) < 1.3d * ViewCompat.getMinimumHeight(
                (CollapsingToolbarLayout) mainActivity
                        .findCachedView(R.id.main_activity_collapsing_toolbar_layout))) {
            mainActivity.getWindow().setStatusBarColor(Color.WHITE);
        } else {
            mainActivity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
