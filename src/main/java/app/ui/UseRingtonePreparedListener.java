/*
 * Completes the start of preview playback once activity.player is prepared. It starts the player,
 * swaps the play image for a stop icon, marks the selected ringtone PLAYING, hides the spinner and
 * launches the progress loop in the activity's lifecycle scope, which is cancelled when the
 * activity is destroyed. With the LOADING state set by the click listener, this forms the step
 * from LOADING to PLAYING.
 */
package app.ui;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.lifecycle.LifecycleOwnerKt;

import com.pribefen.lordoftheringsringtones.R;
import com.pribefen.lordoftheringsringtones.Ringtone;
import com.pribefen.lordoftheringsringtones.RingtoneState;
import com.pribefen.lordoftheringsringtones.UseRingtoneActivity;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class UseRingtonePreparedListener implements MediaPlayer.OnPreparedListener {
    public final UseRingtoneActivity activity;

    public UseRingtonePreparedListener(final UseRingtoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        final UseRingtoneActivity activity = this.activity;
        MediaPlayer player = activity.player;
        // The listener starts the player stored on the activity rather than the mp argument.
        Intrinsics.checkNotNull(player);
        player.start();
        ((ImageView) activity.findCachedView(R.id.fragment_use_sound_play_image)).setImageResource(R.drawable.ic_stop_button);
        // PLAYING is set only after start(), so the state shows playing only for a player that has
        // begun.
        final Ringtone selectedRingtone = activity.selectedRingtone;
        if (selectedRingtone != null) {
            selectedRingtone.setRINGTONE_STATE(RingtoneState.PLAYING);
            ((ProgressBar)activity.findCachedView(R.id.fragment_use_loading_progress_bar)).setVisibility(View.INVISIBLE);
            // The progress loop is launched in lifecycleScope only after the state is PLAYING and
            // the spinner is hidden.
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> UseRingtoneProgressLoopKt.runUseRingtoneProgressLoop(activity, continuation));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("selectedRingtone");
            throw null;
        }
    }
}
