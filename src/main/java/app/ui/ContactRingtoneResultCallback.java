/*
 * Handles the answer from setContactRingtone, which ContactRingtoneCallback starts. invoke gets a
 * success flag and the chosen contact's name and ends the activity's in-progress state. On success
 * it confirms the change with a toast and the contact success icon; on failure it shows an error
 * toast.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pribefen.lordoftheringsringtones.R;
import com.pribefen.lordoftheringsringtones.Ringtone;
import com.pribefen.lordoftheringsringtones.UseRingtoneActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ContactRingtoneResultCallback extends Lambda implements Function2 {
    public final UseRingtoneActivity activity;

    public ContactRingtoneResultCallback(final UseRingtoneActivity activity) {
        super(2);
        this.activity = activity;
    }

    @Override
    public Object invoke(Object p1, Object contactName) {
        boolean isSet = (Boolean) p1;
        Intrinsics.checkNotNullParameter(contactName, "contactName");
        // Clearing isBusy on both outcomes lets ContactRingtoneCallback start a new request.
        activity.isBusy = false;
        if (isSet) {
            final Ringtone selectedRingtone = activity.selectedRingtone;
            // A successful result needs selectedRingtone. If it is null, the Kotlin helper throws
            // UninitializedPropertyAccessException, so the throw null after it is never reached.
            if (selectedRingtone == null) {
                Intrinsics.throwUninitializedPropertyAccessException("selectedRingtone");
                throw null;
            }
            // With contactName Home and a ringtone titled Theme, the text reads: Contact ringtone
            // for Home changed to "Theme".
            Toast.makeText(
                    activity,
                    "Contact ringtone for " + contactName + " changed to \"" + selectedRingtone.getTitle() + '"',
                    Toast.LENGTH_LONG
            ).show();
            ((ImageView) activity.findCachedView(R.id.activity_use_sound_contact_ringtone_success_icon)).setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(
                    activity,
                    "Error: couldn't change the contact ringtone",
                    Toast.LENGTH_LONG
            ).show();
        }
        return Unit.INSTANCE;
    }
}
