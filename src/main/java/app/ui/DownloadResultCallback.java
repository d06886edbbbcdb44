/*
 * Receives the Boolean result of a download started by DownloadRingtoneCallback, clears
 * UseRingtoneActivity's isBusy flag and shows a long toast. On success the toast names the
 * selected ringtone, and on failure it shows an error.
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

public final class DownloadResultCallback extends Lambda implements Function1 {
    public final UseRingtoneActivity activity;

    public DownloadResultCallback(UseRingtoneActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public Object invoke(Object obj) {
        activity.isBusy = false;
        if (((Boolean) obj).booleanValue()) {
            Toast toast = Toast.makeText(activity, '\"' + activity.selectedRingtone.getTitle() + "\" ringtone downloaded to your phone", Toast.LENGTH_LONG);
            toast.show();
            // The success icon is only made visible here, and the failure branch leaves it as it
            // was.
            ImageView imageView = (ImageView) activity.findCachedView(R.id.activity_use_sound_download_success_icon);
            imageView.setVisibility(View.VISIBLE);
        } else {
            Toast toast = Toast.makeText(activity, "Error: couldn't download the ringtone", Toast.LENGTH_LONG);
            toast.show();
        }
        return Unit.INSTANCE;
    }
}
