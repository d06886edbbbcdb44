/*
 * A one-argument Kotlin function for UseRingtoneActivity. Given true, it asks the activity's
 * permission requester for write-settings access and passes the answer on to SetAlarmToneCallback.
 * It returns Unit in every case.
 */
package app.ui;

import com.pribefen.lordoftheringsringtones.UseRingtoneActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class AlarmWritePermissionCallback extends Lambda implements Function1 {
    public final UseRingtoneActivity activity;

    public AlarmWritePermissionCallback(UseRingtoneActivity activity, String settingMessage) {
        // Arity 1 matches Function1.
        super(1);
        this.activity = activity;
    }

    @Override
    public Object invoke(Object obj) {
        // Only a true result leads to the write-settings request, and SetAlarmToneCallback then
        // receives its answer.
        if (((Boolean) obj).booleanValue()) {
            UseRingtoneActivity activity = this.activity;
            activity.permissionRequester.requestWriteSettings(activity,
                    "Permission to write settings is needed to change your phone's alarm tone.",
                    new SetAlarmToneCallback(activity));
        }
        return Unit.INSTANCE;
    }
}
