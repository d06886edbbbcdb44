/*
 * Polls playback every 100 ms while this sound stays the playing one, copying its position into
 * the list row.
 */
package app.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun RingtoneListFragment.runRingtoneListProgressLoop(soundResource: Int, ringtoneIndex: Int) {
    // Stops once another sound plays or the player is gone.
    while (soundResource == playingSound && mediaPlayer != null) {
        withContext(Dispatchers.Main) {
            ringtones[ringtoneIndex].CURRENT_DURATION = mediaPlayer!!.currentPosition
            mRecyclerView.adapter?.notifyItemChanged(ringtoneIndex)
        }
        delay(100)
    }
}
