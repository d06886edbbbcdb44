package app.ui;

import com.pribefen.lordoftheringsringtones.UseRingtoneActivity;

import permissions.RingtoneChangeHelper;

/**
 * Runs with the answer to the write-settings permission request.
 */
public final class SetAlarmToneCallback extends v4.h_2 implements u4.l_2 {
    public final UseRingtoneActivity activity;

    public SetAlarmToneCallback(UseRingtoneActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public Object h(Object o) {
        // isPlaying acts as a busy flag: repeat taps are dropped until AlarmToneResultCallback
        // clears it on either outcome.
        if (((Boolean) o).booleanValue()) {
            if (activity.isPlaying) {
                return m4.i_2.a;
            }
            activity.isPlaying = true;

            RingtoneChangeHelper listener = activity.launcherHelper;
            UseRingtoneActivity activity = this.activity;
            listener.setAlarmTone(activity, activity.selectedRingtone.getSound_resource(), new AlarmToneResultCallback(activity));
        }
        return m4.i_2.a;
    }
}
