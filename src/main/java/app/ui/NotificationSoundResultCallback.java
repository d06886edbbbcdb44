/*
 * Turns the result of setDefaultNotificationSound into feedback. It first drops the activity's
 * busy flag. Success then shows a long toast naming the selected ringtone and reveals the
 * notification success icon, while failure shows an error toast. NotificationSoundCallback creates
 * a new instance for each request.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pribefen.lordoftheringsringtones.R;
import com.pribefen.lordoftheringsringtones.Ringtone;
import com.pribefen.lordoftheringsringtones.UseRingtoneActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class NotificationSoundResultCallback extends Lambda implements Function1 {
    public final UseRingtoneActivity activity;

    public NotificationSoundResultCallback(final UseRingtoneActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public Object invoke(Object p1) {
        boolean isSet = (Boolean) p1;
        // isBusy is cleared on both outcomes so that NotificationSoundCallback accepts the next
        // request.
        activity.isBusy = false;
        if (isSet) {
            final Ringtone selectedRingtone = activity.selectedRingtone;
            // On success selectedRingtone has to be set. A null value makes the Kotlin helper
            // throw UninitializedPropertyAccessException, so throw null is unreachable.
            if (selectedRingtone == null) {
                Intrinsics.throwUninitializedPropertyAccessException("selectedRingtone");
                throw null;
            }
            // For a ringtone titled Theme the text reads: Default notification sound changed to
            // "Theme".
            Toast.makeText(
                    activity,
                    "Default notification sound changed to \"" + selectedRingtone.getTitle() + '"',
                    Toast.LENGTH_LONG
            ).show();
            ((ImageView) activity.findCachedView(R.id.activity_use_sound_notification_success_icon)).setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(
                    activity,
                    "Error: couldn't change the notification sound",
                    Toast.LENGTH_LONG
            ).show();
        }
        return Unit.INSTANCE;
    }
}
