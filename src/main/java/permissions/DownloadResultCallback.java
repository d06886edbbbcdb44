package permissions;

import java.io.File;

import u4.p_2;

/**
 * Forwards the download outcome together with the target file. The file is passed even when the
 * download failed.
 */
public final class DownloadResultCallback extends v4.h_2 implements u4.l_2 {
    public final p_2<Boolean, File, m4.i_2> onDownloaded;
    public final File file;

    public DownloadResultCallback(p_2<? super Boolean, ? super File, m4.i_2> onDownloaded, File file) {
        super(1);
        this.onDownloaded = (p_2<Boolean, File, m4.i_2>) onDownloaded;
        this.file = file;
    }

    @Override
    public Object h(Object obj) {
        invoke(((Boolean) obj).booleanValue());
        return m4.i_2.a;
    }

    public final void invoke(boolean success) {
        this.onDownloaded.g(success ? Boolean.TRUE : Boolean.FALSE, this.file);
    }
}
