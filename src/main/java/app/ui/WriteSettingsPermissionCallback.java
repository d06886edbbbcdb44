package app.ui;

import com.pribefen.lordoftheringsringtones.UseRingtoneActivity;

public final class WriteSettingsPermissionCallback extends v4.h_2 implements u4.l_2 {
    public final UseRingtoneActivity activity;

    public WriteSettingsPermissionCallback(UseRingtoneActivity activity, String str) {
        super(1);
        this.activity = activity;
    }

    @Override
    public Object h(Object obj) {
        // Only a true result leads to the write-settings request, and SetAlarmToneCallback then
        // receives its answer.
        if (((Boolean) obj).booleanValue()) {
            UseRingtoneActivity activity = this.activity;
            activity.registry.requestPermission(activity,
                    "Permission to write settings is needed to change your phone's alarm tone.",
                    new SetAlarmToneCallback(activity));
        }
        return m4.i_2.a;
    }
}
