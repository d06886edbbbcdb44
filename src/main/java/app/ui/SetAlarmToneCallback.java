/*
 * On true, starts setting the selected ringtone's sound resource as the default alarm tone through
 * UseRingtoneActivity's RingtoneChangeHelper, and AlarmToneResultCallback reports the result. On
 * false it does nothing.
 */
package app.ui;

import com.pribefen.lordoftheringsringtones.UseRingtoneActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import permissions.RingtoneChangeHelper;

public final class SetAlarmToneCallback extends Lambda implements Function1 {
    public final UseRingtoneActivity activity;

    public SetAlarmToneCallback(UseRingtoneActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public Object invoke(Object o) {
        // isBusy acts as a busy flag: repeat taps are dropped until AlarmToneResultCallback
        // clears it on either outcome.
        if (((Boolean) o).booleanValue()) {
            if (activity.isBusy) {
                return Unit.INSTANCE;
            }
            // Set before setAlarmTone is called, so a second true invocation that arrives before
            // the result returns at the check above.
            activity.isBusy = true;

            RingtoneChangeHelper ringtoneChangeHelper = activity.ringtoneChangeHelper;
            UseRingtoneActivity activity = this.activity;
            ringtoneChangeHelper.setAlarmTone(activity, activity.selectedRingtone.getSound_resource(), new AlarmToneResultCallback(activity));
        }
        return Unit.INSTANCE;
    }
}
