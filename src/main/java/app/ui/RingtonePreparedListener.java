/*
 * Once the fragment's player is prepared, starts the player held in fragment.mediaPlayer and marks
 * the ringtone at the captured position as PLAYING. checkNotNull throws if that field is null.
 */
package app.ui;

import android.media.MediaPlayer;

import com.pribefen.lordoftheringsringtones.RingtoneState;

import kotlin.jvm.internal.Intrinsics;

public final class RingtonePreparedListener implements MediaPlayer.OnPreparedListener {
    public final RingtoneListFragment fragment;
    public final int position;

    public RingtonePreparedListener(final RingtoneListFragment fragment, final int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        MediaPlayer mediaPlayer = fragment.mediaPlayer;
        Intrinsics.checkNotNull(mediaPlayer);
        mediaPlayer.start();
        fragment.ringtones.get(position).setRINGTONE_STATE(RingtoneState.PLAYING);
    }
}
