package permissions;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

import java.io.File;
import java.util.Objects;

import u4.p_2;

/**
 * Download result handler that installs the file as the default notification tone. Type 2 is
 * RingtoneManager.TYPE_NOTIFICATION.
 */
public final class NotificationSetCallback extends v4.h_2 implements p_2 {
    public final u4.l_2<Boolean, m4.i_2> onCompleted;
    public final RingtoneInstaller installer;
    public final Context context;

    public NotificationSetCallback(u4.l_2<? super Boolean, m4.i_2> onCompleted, RingtoneInstaller installer, Context context) {
        super(2);
        this.onCompleted = (u4.l_2<Boolean, m4.i_2>) onCompleted;
        this.installer = installer;
        this.context = context;
    }

    @Override
    public Object g(Object obj, Object obj2) {
        invoke(((Boolean) obj).booleanValue(), (File) obj2);
        return m4.i_2.a;
    }

    public final void invoke(boolean success, File file) {
        if (!success) {
            this.onCompleted.h(Boolean.FALSE);
            return;
        }
        Uri insertedUri = this.installer.insertMediaFile(this.context, file, 2);
        // The setting is read back rather than trusted, and success needs the stored default to
        // equal the new uri.
        RingtoneManager.setActualDefaultRingtoneUri(this.context, 2, insertedUri);
        boolean applied = true;
        // The null check is needed because a failed insert and an unset default would compare
        // equal.
        if (!Objects.equals(RingtoneManager.getActualDefaultRingtoneUri(this.context, 2), insertedUri) || insertedUri == null) {
            applied = false;
        }
        this.onCompleted.h(applied ? Boolean.TRUE : Boolean.FALSE);
    }
}
