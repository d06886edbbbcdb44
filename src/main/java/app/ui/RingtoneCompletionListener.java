/*
 * Resets the ringtone at a fixed list position to NORMAL when the fragment's player finishes. The
 * position is captured at construction, so the fragment's ringtones list must still hold that
 * index when playback ends.
 */
package app.ui;

import android.media.MediaPlayer;

import com.pribefen.lordoftheringsringtones.RingtoneState;

public final class RingtoneCompletionListener implements MediaPlayer.OnCompletionListener {
    public final RingtoneListFragment fragment;
    public final int position;

    public RingtoneCompletionListener(final RingtoneListFragment fragment, final int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        fragment.ringtones.get(position).setRINGTONE_STATE(RingtoneState.NORMAL);
    }
}
