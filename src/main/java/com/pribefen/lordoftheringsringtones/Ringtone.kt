/*
 * Holds one ringtone's sound resource, title and length, plus a view type, a RingtoneState and a
 * CURRENT_DURATION value, and can be written to and rebuilt from a Parcel.
 */
package com.pribefen.lordoftheringsringtones

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Ringtone(
    var sound_resource: Int,
    var title: String,
    var duration_in_millis: Long,
    var VIEW_TYPE: Int = 0,
    var RINGTONE_STATE: RingtoneState = RingtoneState.NORMAL,
    var CURRENT_DURATION: Int = 0
): Parcelable{
    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<Ringtone>{

            override fun createFromParcel(source: Parcel): Ringtone {
                // Reads the fields in the same order writeToParcel writes them. If one side
                // changes without the other, every later field is misread.
                return Ringtone(
                    source.readInt(),
                    source.readString()!!,
                    source.readLong(),
                    source.readInt(),
                    RingtoneState.valueOf(source.readString()!!),
                    source.readInt()
                )
            }

            override fun newArray(size: Int): Array<Ringtone?> {
                return arrayOfNulls(size)
            }

        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {

        dest.writeInt(sound_resource)
        dest.writeString(title)
        dest.writeLong(duration_in_millis)
        dest.writeInt(VIEW_TYPE)
        // The state is stored by its enum name, which createFromParcel turns back with valueOf.
        // valueOf throws for a name that is not a RingtoneState constant.
        dest.writeString(RINGTONE_STATE.name)
        dest.writeInt(CURRENT_DURATION)

    }
}
