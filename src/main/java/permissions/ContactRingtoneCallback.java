package permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.File;

import u4.p_2;

/**
 * Download result handler that asks the user to pick a contact once the tone file exists.
 * ContactPickedCallback applies the tone when the pick returns.
 */
public final class ContactRingtoneCallback extends v4.h_2 implements p_2 {
    public final p_2<Boolean, String, m4.i_2> onCompleted;
    public final RingtoneInstaller installer;
    public final PermissionHost host;

    public ContactRingtoneCallback(p_2<? super Boolean, ? super String, m4.i_2> onCompleted, RingtoneInstaller installer, PermissionHost host) {
        super(2);
        this.onCompleted = (p_2<Boolean, String, m4.i_2>) onCompleted;
        this.installer = installer;
        this.host = host;
    }

    @Override
    public Object g(Object obj, Object obj2) {
        invoke(((Boolean) obj).booleanValue(), (File) obj2);
        return m4.i_2.a;
    }

    public final void invoke(boolean success, File file) {
        if (!success) {
            // Failure is reported with an empty string.
            this.onCompleted.g(Boolean.FALSE, "");
        } else {
            Context hostContext = this.host instanceof Activity ? (Context) this.host : ((androidx.fragment.app.p_2) this.host).S();
            // Let the user pick the contact that gets the tone
            Intent intent = new Intent("android.intent.action.PICK");
            intent.setType("vnd.android.cursor.dir/contact");
            ActivityResultHandler resultHandler = this.host.getResultHandler();
            // The result handler must be set before launching, so that the picker result reaches
            // it together with this file.
            resultHandler.onResult = new ContactPickedCallback(this.onCompleted, this.installer, hostContext, file);
            resultHandler.launcher.launch(intent, null);
        }
    }
}
