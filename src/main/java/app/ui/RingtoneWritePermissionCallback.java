/*
 * Takes the storage permission result for the default ringtone flow. Only if it is granted does it
 * request the write-settings permission with a ringtone-specific message, handing that result to
 * RingtoneSettingCallback; a denial stops the flow.
 */
package app.ui;

import com.pribefen.lordoftheringsringtones.UseRingtoneActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class RingtoneWritePermissionCallback extends Lambda implements Function1 {
    public final UseRingtoneActivity activity;

    public RingtoneWritePermissionCallback(final UseRingtoneActivity activity, final String settingMessage) {
        super(1);
        this.activity = activity;
    }

    @Override
    public Object invoke(Object p1) {
        boolean permissionGranted = (Boolean) p1;
        if (permissionGranted) {
            final UseRingtoneActivity activity = this.activity;
            activity.permissionRequester.requestWriteSettings(
                    activity,
                    "Permission to write settings is needed to change your phone's ringtone.",
                    new RingtoneSettingCallback(activity)
            );
        }
        return Unit.INSTANCE;
    }
}
