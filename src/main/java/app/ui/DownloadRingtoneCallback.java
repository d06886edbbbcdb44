/*
 * When given true and no request is pending, marks UseRingtoneActivity busy and asks its
 * RingtoneChangeHelper to download the selected ringtone's sound resource. DownloadResultCallback
 * is passed along to report the result.
 */
package app.ui;

import com.pribefen.lordoftheringsringtones.UseRingtoneActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import permissions.RingtoneChangeHelper;

public final class DownloadRingtoneCallback extends Lambda implements Function1 {
    public final UseRingtoneActivity activity;

    public DownloadRingtoneCallback(UseRingtoneActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public Object invoke(Object obj) {
        // A false result, or a request already in flight, does nothing. DownloadResultCallback
        // clears isBusy on either outcome.
        if (((Boolean) obj).booleanValue() && !activity.isBusy) {
            // Set before the call, so a second invocation that arrives before the result is
            // dropped by the check above.
            activity.isBusy = true;

            RingtoneChangeHelper ringtoneChangeHelper = activity.ringtoneChangeHelper;
            UseRingtoneActivity activity = this.activity;
            ringtoneChangeHelper.downloadRingtone(activity, activity.selectedRingtone.getSound_resource(), new DownloadResultCallback(activity));
        }
        return Unit.INSTANCE;
    }
}
