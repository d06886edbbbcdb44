/*
 * Restores the detail screen once preview playback ends. The time text returns to the full
 * formatted duration, the play icon replaces the stop icon, the selected ringtone goes back to
 * NORMAL and the loading spinner is hidden. This undoes what UseRingtoneClickListener and
 * UseRingtonePreparedListener set, so the next tap starts playback again.
 */
package app.ui;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pribefen.lordoftheringsringtones.R;
import com.pribefen.lordoftheringsringtones.Ringtone;
import com.pribefen.lordoftheringsringtones.RingtoneState;
import com.pribefen.lordoftheringsringtones.UseRingtoneActivity;

import kotlin.jvm.internal.Intrinsics;

public final class UseRingtoneCompletionListener implements MediaPlayer.OnCompletionListener {
    public final UseRingtoneActivity activity;

    public UseRingtoneCompletionListener(final UseRingtoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        final UseRingtoneActivity activity = this.activity;
        final TextView timeText = (TextView) activity.findCachedView(R.id.fragment_use_sound_time_text);
        final Ringtone selectedRingtone = activity.selectedRingtone;
        if (selectedRingtone != null) {
            // The duration is narrowed from long to int before formatting, and it replaces
            // whatever progress text was shown.
            timeText.setText(TimeFormat.formatMilliseconds((int) selectedRingtone.getDuration_in_millis()));
            ((ImageView) activity.findCachedView(R.id.fragment_use_sound_play_image)).setImageResource(R.drawable.ic_play_button);
            final Ringtone ringtone = activity.selectedRingtone;
            if (ringtone != null) {
                ringtone.setRINGTONE_STATE(RingtoneState.NORMAL);
                ((ProgressBar)activity.findCachedView(R.id.fragment_use_loading_progress_bar)).setVisibility(View.INVISIBLE);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("selectedRingtone");
                throw null;
            }
        } else {
            // A null selectedRingtone at either read throws UninitializedPropertyAccessException.
            Intrinsics.throwUninitializedPropertyAccessException("selectedRingtone");
            throw null;
        }
    }
}
