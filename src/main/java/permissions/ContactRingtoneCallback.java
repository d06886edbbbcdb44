/*
 * Handles the end of a tone download for a per-contact ringtone. A failure reports false with an
 * empty string. A success opens the system contact picker through the host's intent launcher.
 * ContactRingtonePicker receives the pick result along with the same completion callback,
 * installer, context and downloaded file.
 */
package permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.File;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.Fragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Download result handler that asks the user to pick a contact once the tone file exists.
 * ContactRingtonePicker applies the tone when the pick returns.
 */
public final class ContactRingtoneCallback extends Lambda implements Function2 {
    public final Function2<Boolean, String, Unit> onCompleted;
    public final RingtoneInstaller installer;
    public final PermissionHost host;

    public ContactRingtoneCallback(Function2<? super Boolean, ? super String, Unit> onCompleted, RingtoneInstaller installer, PermissionHost host) {
        super(2);
        this.onCompleted = (Function2<Boolean, String, Unit>) onCompleted;
        this.installer = installer;
        this.host = host;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        // Unpacks the untyped call from DownloadResultCallback; the casts throw if the arguments
        // are not a Boolean and a File.
        invoke(((Boolean) obj).booleanValue(), (File) obj2);
        return Unit.INSTANCE;
    }

    public final void invoke(boolean success, File file) {
        if (!success) {
            // Failure passes an empty string as the second value, so no contact is named.
            this.onCompleted.invoke(Boolean.FALSE, "");
        } else {
            // The host must be an Activity or a Fragment; any other PermissionHost fails the
            // Fragment cast here.
            Context hostContext = this.host instanceof Activity ? (Context) this.host : ((Fragment) this.host).requireContext();
            // Let the user pick the contact that gets the tone
            Intent intent = new Intent("android.intent.action.PICK");
            intent.setType("vnd.android.cursor.dir/contact");
            ActivityResultHolder<Intent, ActivityResult> resultHandler = this.host.getIntentLauncher();
            // The picker handler is stored on the holder before the launch, so it is already in
            // place for the pick result.
            resultHandler.callback = new ContactRingtonePicker(this.onCompleted, this.installer, hostContext, file);
            resultHandler.launcher.launch(intent, null);
        }
    }
}
