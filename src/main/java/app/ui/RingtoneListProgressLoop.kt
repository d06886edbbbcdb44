package app.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun RingtoneListFragment.runRingtoneListProgressLoop(soundResource: Int, ringtoneIndex: Int) {
    // Stops when another sound takes over (playingSound changes) or the player is released;
    // refreshes every 100 ms.
    while (soundResource == playingSound && mediaPlayer != null) {
        val currentThread = this
        withContext(Dispatchers.Main) {
            ringtones[ringtoneIndex].CURRENT_DURATION = mediaPlayer!!.currentPosition
            currentThread.mRecyclerView.adapter?.notifyItemChanged(ringtoneIndex)
        }
        delay(100)
    }
}
