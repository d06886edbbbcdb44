/*
 * Each method reports success through its callback rather than a return value.
 */
package permissions;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Applies a bundled tone in each of the ways the preview screen offers, and reports the outcome.
 */
public interface RingtoneChangeHelper {
    void setDefaultRingtone(Context context, int resId, Function1<? super Boolean, Unit> onCompleted);

    /**
     * Unlike the others, this one takes a PermissionHost, and its callback gets a String as well
     * as the Boolean.
     */
    void setContactRingtone(PermissionHost host, int resId, Function2<? super Boolean, ? super String, Unit> onCompleted);

    void setDefaultNotificationSound(Context context, int resId, Function1<? super Boolean, Unit> onCompleted);

    void setAlarmTone(Context context, int resId, Function1<? super Boolean, Unit> onCompleted);

    void downloadRingtone(Context context, int resId, Function1<? super Boolean, Unit> onCompleted);
}
