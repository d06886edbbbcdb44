/*
 * Dispatches the buttons of the ringtone detail screen by the type chosen at construction. Type 0
 * toggles preview playback: it either stops current playback or builds a new MediaPlayer whose
 * prepared and completion listeners drive the play icon, the spinner and the ringtone state. Types
 * 1 to 4 and any other value ask permissionRequester for storage permissions, plus contact
 * permissions for type 2. The result goes to a callback that continues the matching flow: default
 * ringtone, contact ringtone, notification sound, alarm tone, or saving the file.
 */
package app.ui;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pribefen.lordoftheringsringtones.R;
import com.pribefen.lordoftheringsringtones.Ringtone;
import com.pribefen.lordoftheringsringtones.RingtoneState;
import com.pribefen.lordoftheringsringtones.UseRingtoneActivity;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class UseRingtoneClickListener implements View.OnClickListener {
    /**
     * Selects the switch branch in onClick. Values 0 to 4 are distinct actions, and every other
     * value falls to the download branch.
     */
    public final int type;
    public final UseRingtoneActivity activity;

    public UseRingtoneClickListener(final UseRingtoneActivity activity, final int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (type) {
            case 0: {
                final UseRingtoneActivity activity = this.activity;
                final Ringtone selectedRingtone = activity.selectedRingtone;
                if (selectedRingtone != null) {
                    // LOADING and PLAYING both count as active, so a tap during loading also stops
                    // playback instead of starting it again.
                    if (selectedRingtone.getRINGTONE_STATE() != RingtoneState.NORMAL) {
                        activity.stopPlayer();
                    } else {
                        final Ringtone ringtone = activity.selectedRingtone;
                        if (ringtone != null) {
                            // The resource id is read before stopPlayer, and selectedRingtone is
                            // re-read and null-checked at each access.
                            int resId = ringtone.getSound_resource();
                            // Any earlier player is stopped before a new one replaces
                            // activity.player.
                            activity.stopPlayer();
                            final Ringtone loading = activity.selectedRingtone;
                            if (loading != null) {
                                // LOADING is set and the spinner shown before the player exists;
                                // UseRingtonePreparedListener later hides the spinner and sets
                                // PLAYING.
                                loading.setRINGTONE_STATE(RingtoneState.LOADING);
                                ((ImageView) activity.findCachedView(R.id.fragment_use_sound_play_image)).setImageDrawable(null);
                                ((ProgressBar)activity.findCachedView(R.id.fragment_use_loading_progress_bar)).setVisibility(View.VISIBLE);
                                // MediaPlayer.create returns null if the resource can't be opened,
                                // in which case checkNotNull throws.
                                activity.player = MediaPlayer.create(activity, resId);
                                MediaPlayer player = activity.player;
                                Intrinsics.checkNotNull(player);
                                // Without looping the player finishes, so the completion listener
                                // runs and resets the screen to its play state.
                                player.setLooping(false);
                                player.setOnCompletionListener(new UseRingtoneCompletionListener(activity));
                                player.setOnPreparedListener(new UseRingtonePreparedListener(activity));
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("selectedRingtone");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("selectedRingtone");
                            throw null;
                        }
                    }
                } else {
                    // A null selectedRingtone at any of these checks throws
                    // UninitializedPropertyAccessException, so the throw null lines are never
                    // reached.
                    Intrinsics.throwUninitializedPropertyAccessException("selectedRingtone");
                    throw null;
                }
                break;
            }
            // Default ringtone flow: storage permission comes first, then
            // RingtoneWritePermissionCallback requests write-settings and RingtoneSettingCallback
            // makes the change. Up to three prompts can therefore appear in sequence.
            case 1: {
                final UseRingtoneActivity activity = this.activity;
                final List<String> listWriteAudioPermission = CollectionsKt.listOf(new String[]{
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"
                });
                String message = "Storage permission is needed to save ringtone on your phone.";
                String settingMessage = "Permission to write settings is needed to change your phone's ringtone.";
                activity.permissionRequester.requestPermissions(activity,
                        listWriteAudioPermission,
                        message,
                        new RingtoneWritePermissionCallback(activity, settingMessage));
                break;
            }
            // Contact ringtone asks for storage and contact permissions together and goes straight
            // to ContactRingtoneCallback, with no write-settings step in this chain.
            case 2: {
                final UseRingtoneActivity activity = this.activity;
                final List<String> listContactAndWriteAudio = CollectionsKt.listOf(new String[]{
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_CONTACTS",
                        "android.permission.WRITE_CONTACTS"
                });
                String message = "Storage permission is needed to save contact ringtone on your phone and contact permission - to choose a contact.";
                activity.permissionRequester.requestPermissions(activity,
                        listContactAndWriteAudio,
                        message,
                        new ContactRingtoneCallback(activity));
                break;
            }
            // Notification sound follows the same three-step chain as type 1, through
            // NotificationWritePermissionCallback.
            case 3: {
                final UseRingtoneActivity activity = this.activity;
                final List<String> listWriteAudioPermission = CollectionsKt.listOf(new String[]{
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"
                });
                String message = "Storage permission is needed to save notification sound on your phone.";
                String settingMessage = "Permission to write settings is needed to change your phone's notification sound.";
                activity.permissionRequester.requestPermissions(
                        activity,
                        listWriteAudioPermission,
                        message,
                        new NotificationWritePermissionCallback(activity, settingMessage)
                );
                break;
            }
            // Alarm tone hands the storage result to AlarmWritePermissionCallback.
            case 4: {
                final UseRingtoneActivity activity = this.activity;
                final List<String> listWriteAudioPermission = CollectionsKt.listOf(new String[]{
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"
                });
                String message = "Storage permission is needed to save alarm tone on your phone.";
                String settingMessage = "Permission to write settings is needed to change your phone's alarm tone.";
                activity.permissionRequester.requestPermissions(activity,
                        listWriteAudioPermission,
                        message,
                        new AlarmWritePermissionCallback(activity, settingMessage));
                break;
            }
            // Any type other than 0 to 4 asks only for storage permission and passes the result to
            // DownloadRingtoneCallback.
            default: {
                final UseRingtoneActivity activity = this.activity;
                final List<String> listWriteAudioPermission = CollectionsKt.listOf(new String[]{
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"
                });
                String message = "Storage permission is needed to save ringtone on your phone.";
                activity.permissionRequester.requestPermissions(activity,
                        listWriteAudioPermission,
                        message,
                        new DownloadRingtoneCallback(activity));
            }
        }
    }
}
