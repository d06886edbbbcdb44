/*
 * Runs with the result of the write-settings request that NotificationWritePermissionCallback
 * starts. Only when that permission was granted and no other change is in progress does it ask
 * ringtoneChangeHelper to make the selected ringtone's sound resource the default notification
 * sound.
 */
package app.ui;

import com.pribefen.lordoftheringsringtones.Ringtone;
import com.pribefen.lordoftheringsringtones.UseRingtoneActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class NotificationSoundCallback extends Lambda implements Function1 {
    public final UseRingtoneActivity activity;

    public NotificationSoundCallback(final UseRingtoneActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public Object invoke(Object p1) {
        boolean permissionGranted = (Boolean) p1;
        // isBusy blocks a second request while one is running. It is set before launching and
        // cleared only in NotificationSoundResultCallback. A denied permission changes nothing.
        if (permissionGranted && !activity.isBusy) {
            activity.isBusy = true;
            final Ringtone selectedRingtone = activity.selectedRingtone;
            if (selectedRingtone == null) {
                Intrinsics.throwUninitializedPropertyAccessException("selectedRingtone");
                throw null;
            }
            // Completion goes to a new NotificationSoundResultCallback, which reports the outcome
            // and resets isBusy.
            activity.ringtoneChangeHelper.setDefaultNotificationSound(activity, selectedRingtone.getSound_resource(), new NotificationSoundResultCallback(activity));
        }
        return Unit.INSTANCE;
    }
}
