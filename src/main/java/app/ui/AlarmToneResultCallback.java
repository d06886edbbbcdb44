/*
 * Receives the Boolean result of setting the alarm tone, clears UseRingtoneActivity's isBusy flag
 * and reports the result in a long toast. On success it also shows the alarm success icon. It
 * returns Unit so it can serve as a Kotlin one-argument function.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pribefen.lordoftheringsringtones.R;
import com.pribefen.lordoftheringsringtones.UseRingtoneActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class AlarmToneResultCallback extends Lambda implements Function1 {
    public final UseRingtoneActivity activity;

    public AlarmToneResultCallback(UseRingtoneActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public Object invoke(Object o) {
        // Cleared before the branch so that a failed attempt also lets SetAlarmToneCallback accept
        // the next request.
        activity.isBusy = false;
        if (((Boolean) o).booleanValue()) {
            Toast toast = Toast.makeText(activity, "Default alarm tone changed to \"" + activity.selectedRingtone.getTitle() + '\"',
                    Toast.LENGTH_LONG);
            toast.show();
            ImageView imageView = (ImageView) activity.findCachedView(R.id.activity_use_sound_alarm_success_icon);
            imageView.setVisibility(View.VISIBLE);
        } else {
            Toast toast = Toast.makeText(activity, "Error: couldn't change the alarm tone",
                    Toast.LENGTH_LONG);
            toast.show();
        }
        return Unit.INSTANCE;
    }
}
