/*
 * Finishes a plain tone-save request. On success the file is copied into the shared audio
 * collection with type code 60, which places it under Music. onCompleted gets true when an entry
 * Uri comes back. No system default tone is changed, and a failed download reports false without
 * touching the media store.
 */
package permissions;

import android.content.Context;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class MusicSaveCallback extends Lambda implements Function2 {
    public final Function1<Boolean, Unit> onCompleted;
    public final RingtoneInstaller installer;
    public final Context context;

    public MusicSaveCallback(Function1<? super Boolean, Unit> onCompleted, RingtoneInstaller installer, Context context) {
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
        } else {
            this.onCompleted.invoke(this.installer.insertMediaFile(this.context, file, 60) != null ? Boolean.TRUE : Boolean.FALSE);
        }
    }
}
