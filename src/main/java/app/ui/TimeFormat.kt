/*
 * Holds one top-level function, which Java code calls as TimeFormat.formatMilliseconds.
 */
@file:JvmName("TimeFormat")

package app.ui

/**
 * Formats milliseconds as minutes and zero-padded seconds: 65000 gives "1:05".
 */
fun formatMilliseconds(milliseconds: Int): String {
    // Integer division drops the leftover milliseconds: 59999 gives 0:59.
    val seconds = milliseconds / 1000
    return "${seconds / 60}:${(seconds % 60).toString().padStart(2, '0')}"
}
