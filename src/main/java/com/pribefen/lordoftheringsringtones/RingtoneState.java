/*
 * Playback states of a ringtone item. The use screen puts it back to NORMAL when it opens and when
 * playback stops.
 */
package com.pribefen.lordoftheringsringtones;

public enum RingtoneState {
    NORMAL,
    PLAYING,
    LOADING
}
