/*
 * Receives the outcome of setDefaultRingtone, which RingtoneSettingCallback launches. A true flag
 * names the new default ringtone by title in a long toast and makes the ringtone success icon
 * visible; false shows an error toast. In both cases the activity leaves its in-progress state
 * before any view work.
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

public final class DefaultRingtoneResultCallback extends Lambda implements Function1 {
    public final UseRingtoneActivity activity;

    public DefaultRingtoneResultCallback(final UseRingtoneActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public Object invoke(Object p1) {
        boolean isSet = (Boolean) p1;
        // isBusy is cleared on both outcomes so that RingtoneSettingCallback accepts the next
        // request. In these flows it works as an in-progress flag.
        activity.isBusy = false;
        if (isSet) {
            final Ringtone selectedRingtone = activity.selectedRingtone;
            // A successful result needs selectedRingtone. When it is null, the Kotlin helper
            // throws UninitializedPropertyAccessException and the throw null that follows is never
            // reached.
            if (selectedRingtone == null) {
                Intrinsics.throwUninitializedPropertyAccessException("selectedRingtone");
                throw null;
            }
            // For a ringtone titled Theme the text is: Default ringtone changed to "Theme".
            Toast.makeText(
                    activity,
                    "Default ringtone changed to \"" + selectedRingtone.getTitle() + '"',
                    Toast.LENGTH_LONG
            ).show();
            ((ImageView) activity.findCachedView(R.id.activity_use_sound_ringtone_success_icon)).setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(
                    activity,
                    "Error: couldn't change the ringtone",
                    Toast.LENGTH_LONG
            ).show();
        }
        return Unit.INSTANCE;
    }
}
