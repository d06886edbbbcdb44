/*
 * Refreshes the use screen's time label every 100 ms while the selected ringtone is playing,
 * reading the position from the activity's player and showing it against the full length.
 */
package app.ui

import android.widget.TextView
import com.pribefen.lordoftheringsringtones.R
import com.pribefen.lordoftheringsringtones.RingtoneState
import com.pribefen.lordoftheringsringtones.UseRingtoneActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun UseRingtoneActivity.runUseRingtoneProgressLoop() {
    while (player != null && selectedRingtone.RINGTONE_STATE === RingtoneState.PLAYING) {
        // The position read and the view update run on the main thread, while the delay suspends
        // in the caller's context.
        withContext(Dispatchers.Main) {
            selectedRingtone.CURRENT_DURATION = player!!.currentPosition
            findViewById<TextView>(R.id.fragment_use_sound_time_text).text =
                    "${formatMilliseconds(selectedRingtone.CURRENT_DURATION)} / " +
                            formatMilliseconds(selectedRingtone.duration_in_millis.toInt())
        }
        delay(100)
    }
}
