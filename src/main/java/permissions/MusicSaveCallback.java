package permissions;

import android.content.Context;

import java.io.File;

import u4.p_2;

/**
 * Download result handler that saves the tone under Music (type 60). It reports true only when the
 * media insert returns a uri, and sets no default tone.
 */
public final class MusicSaveCallback extends v4.h_2 implements p_2 {
    public final u4.l_2<Boolean, m4.i_2> onCompleted;
    public final RingtoneInstaller installer;
    public final Context context;

    public MusicSaveCallback(u4.l_2<? super Boolean, m4.i_2> onCompleted, RingtoneInstaller installer, Context context) {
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
        } else {
            this.onCompleted.h(this.installer.insertMediaFile(this.context, file, 60) != null ? Boolean.TRUE : Boolean.FALSE);
        }
    }
}
