/*
 * Screen for one ringtone passed in through the intent. It shows the item's title and duration,
 * wires a play button and five action rows to click listeners, and hosts a banner ad. It satisfies
 * PermissionHost by returning the two result launchers that the constructor builds. Playback lives
 * in player and selectedRingtone. stopPlayer resets the ringtone state and the play UI and
 * releases the player, and it runs on back, stop and destroy so no player outlives the screen.
 */
package com.pribefen.lordoftheringsringtones;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import app.ui.TimeFormat;
import app.ui.UseRingtoneClickListener;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import permissions.ActivityResultHolder;
import permissions.PermissionCallbacks;
import permissions.PermissionHost;
import permissions.PermissionRequester;
import permissions.RingtoneChangeHelper;
import permissions.RingtoneInstaller;

public final class UseRingtoneActivity extends AppCompatActivity implements PermissionHost {
    public static final int INITIAL = 0;
    public final PermissionCallbacks permissionRequester = new PermissionRequester();
    public final RingtoneChangeHelper ringtoneChangeHelper = new RingtoneInstaller();
    /**
     * Set from the intent extra in onCreate. The null checks below throw with this property name
     * if it is read before that.
     */
    public Ringtone selectedRingtone;
    /**
     * Non-null only while a player exists. stopPlayer releases it and sets it back to null, and
     * that null is the test for whether there is anything to stop.
     */
    public MediaPlayer player;
    public boolean isBusy;
    public AdView adView;
    public final ActivityResultHolder<String[], Map<String, Boolean>> permissionLauncher;
    public final ActivityResultHolder<Intent, ActivityResult> intentLauncher;
    public Map<Integer, View> viewCache;

    @Override
    public ActivityResultHolder<String[], Map<String, Boolean>> getPermissionLauncher() {
        return this.permissionLauncher;
    }

    @Override
    public ActivityResultHolder<Intent, ActivityResult> getIntentLauncher() {
        return this.intentLauncher;
    }

    /**
     * Returns early when there is no player. Otherwise it returns the ringtone to NORMAL, restores
     * the play icon, shows the full duration again, hides the loading bar, and finally stops and
     * releases the player.
     */
    public final void stopPlayer() {
        if (this.player != null) {
            Ringtone soundbite = this.selectedRingtone;

            if (soundbite == null) {
                Intrinsics.throwUninitializedPropertyAccessException("selectedRingtone");
            }

            soundbite.setRINGTONE_STATE(RingtoneState.NORMAL);
            ((ImageView) this.findCachedView(R.id.fragment_use_sound_play_image)).setImageResource(R.drawable.ic_play_button);
            TextView timeText = (TextView) this.findCachedView(R.id.fragment_use_sound_time_text);
            Ringtone ringtone = this.selectedRingtone;

            if (ringtone == null) {
                Intrinsics.throwUninitializedPropertyAccessException("selectedRingtone");
            }

            // Shows the total duration, not the position playback reached, so the screen looks as
            // it did before play.
            timeText.setText(TimeFormat.formatMilliseconds((int) ringtone.getDuration_in_millis()));
            ProgressBar loadingBar = (ProgressBar) this.findCachedView(R.id.fragment_use_loading_progress_bar);
            // INVISIBLE, not GONE, so the bar keeps its space in the layout.
            loadingBar.setVisibility(View.INVISIBLE);
            MediaPlayer player = this.player;
            Intrinsics.checkNotNull(player);
            // After release the player cannot be used again. The listeners are cleared and the
            // field nulled so that a repeated call, such as onStop followed by onDestroy, returns
            // at the first check.
            player.stop();
            player.release();
            player.setOnPreparedListener(null);
            player.setOnCompletionListener(null);
            this.player = null;
        }
    }

    public UseRingtoneActivity() {
        // Both launchers are final and built in the constructor, so they exist before any
        // lifecycle callback and the PermissionHost getters never return null.
        ActivityResultContracts.StartActivityForResult intentContract = new ActivityResultContracts.StartActivityForResult();
        this.intentLauncher = new ActivityResultHolder<>(this, intentContract, null, null);

        ActivityResultContracts.RequestMultiplePermissions permissionsContract = new ActivityResultContracts.RequestMultiplePermissions();
        this.permissionLauncher = new ActivityResultHolder<>(this, permissionsContract, null, null);
        this.viewCache = new LinkedHashMap<>();
    }

    /**
     * Memoizes views by id, as on the other screens. A missing id is not stored and is searched
     * for again on the next call.
     */
    public View findCachedView(int id) {
        Map<Integer, View> cache = this.viewCache;
        View cached = cache.get(id);
        if (cached == null) {
            View found = this.getDelegate().findViewById(id);

            if (found == null) {
                return null;
            }

            cached = found;
            cache.put(id, found);
        }

        return cached;
    }

    @Override
    public void onBackPressed() {
        // Playback stops before the default back handling runs.
        this.stopPlayer();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede every findCachedView call below, or the lookups return null and the casts
        // and calls that follow throw.
        this.setContentView(R.layout.activity_use_ringtone);
        this.setSupportActionBar((Toolbar) this.findCachedView(R.id.activity_use_sound_toolbar));
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
        }

        // The extra must be a Ringtone parcelable under this key. checkNotNull throws when it is
        // absent, and the cast throws when it is another type.
        Parcelable extra = this.getIntent().getParcelableExtra("extra ringtone item");
        Intrinsics.checkNotNull(extra);
        this.selectedRingtone = (Ringtone) extra;
        // State and current position are reset to NORMAL and 0, whatever values the parceled item
        // carried.
        this.selectedRingtone.setRINGTONE_STATE(RingtoneState.NORMAL);

        Ringtone ringtone = this.selectedRingtone;
        if (ringtone == null) {
            Intrinsics.throwUninitializedPropertyAccessException("selectedRingtone");
        }
        ringtone.setCURRENT_DURATION(0);

        TextView titleText = (TextView) this.findCachedView(R.id.fragment_use_sound_title_text);
        ringtone = this.selectedRingtone;
        if (ringtone == null) {
            Intrinsics.throwUninitializedPropertyAccessException("selectedRingtone");
        }
        titleText.setText(ringtone.getTitle());

        TextView timeText = (TextView) this.findCachedView(R.id.fragment_use_sound_time_text);
        ringtone = this.selectedRingtone;
        if (ringtone == null) {
            Intrinsics.throwUninitializedPropertyAccessException("selectedRingtone");
        }
        timeText.setText(TimeFormat.formatMilliseconds((int) ringtone.getDuration_in_millis()));

        ((ImageView) this.findCachedView(R.id.fragment_use_sound_play_button)).setOnClickListener(new UseRingtoneClickListener(this, 0));
        ((ConstraintLayout) this.findCachedView(R.id.fragment_use_sound_set_ringtone_button)).setOnClickListener(new UseRingtoneClickListener(this, 1));
        ((ConstraintLayout) this.findCachedView(R.id.fragment_use_sound_set_contact_button)).setOnClickListener(new UseRingtoneClickListener(this, 2));
        ((ConstraintLayout) this.findCachedView(R.id.fragment_use_sound_set_notification_button)).setOnClickListener(new UseRingtoneClickListener(this, 3));
        ((ConstraintLayout) this.findCachedView(R.id.fragment_use_sound_set_alarm_button)).setOnClickListener(new UseRingtoneClickListener(this, 4));
        ((ConstraintLayout) this.findCachedView(R.id.fragment_use_sound_download_button)).setOnClickListener(new UseRingtoneClickListener(this, 5));

        // The banner is created, added to its layout, and only then asked to load.
        this.adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        LinearLayout bannerLayout = (LinearLayout) this.findCachedView(R.id.activity_use_sound_banner_ad_layout);
        AdView banner = this.adView;
        if (banner == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adView");
        }
        bannerLayout.addView(banner);
        banner = this.adView;
        if (banner == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adView");
        }
        banner.loadAd();
    }

    @Override
    public void onDestroy() {
        // adView is null if onCreate never reached the banner setup, so destroy is guarded. The
        // player is stopped before the superclass tears the activity down.
        AdView banner = this.adView;
        if (banner != null) {
            banner.destroy();
        }

        this.stopPlayer();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // The toolbar's up arrow goes through onBackPressed, so playback stops too. The superclass
        // result is still returned for every item.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Sound stops as soon as the screen is no longer visible. The later call from onDestroy
        // then finds player null and does nothing.
        this.stopPlayer();
    }
}
