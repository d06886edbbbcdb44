/*
 * Finishes a phone-ringtone request once its download ends. A failed download reports false at
 * once. Otherwise the file is inserted into the shared audio collection as a ringtone entry, and
 * that entry is made the system default ringtone. onCompleted gets true only when the default read
 * back afterwards equals the inserted entry.
 */
package permissions;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

import java.io.File;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class RingtoneSetCallback extends Lambda implements Function2 {
    public final Function1<Boolean, Unit> onCompleted;
    public final RingtoneInstaller installer;
    public final Context context;

    public RingtoneSetCallback(Function1<? super Boolean, Unit> onCompleted, RingtoneInstaller installer, Context context) {
        super(2);
        this.onCompleted = (Function1<Boolean, Unit>) onCompleted;
        this.installer = installer;
        this.context = context;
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
            this.onCompleted.invoke(Boolean.FALSE);
            return;
        }
        // Type code 1 makes insertMediaFile file the tone under Ringtones with only the ringtone
        // flag set.
        Uri insertedUri = this.installer.insertMediaFile(this.context, file, 1);
        if (insertedUri != null) {
            RingtoneManager.setActualDefaultRingtoneUri(this.context, RingtoneManager.TYPE_RINGTONE, insertedUri);
        }
        boolean applied = true;
        // A null insert reports false even when the stored default is also null, because
        // Objects.equals(null, null) would otherwise pass.
        if (!Objects.equals(RingtoneManager.getActualDefaultRingtoneUri(this.context, RingtoneManager.TYPE_RINGTONE), insertedUri) || insertedUri == null) {
            applied = false;
        }
        this.onCompleted.invoke(applied ? Boolean.TRUE : Boolean.FALSE);
    }
}
