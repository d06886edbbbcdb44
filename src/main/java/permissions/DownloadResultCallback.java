/*
 * Adapts a one-argument download result to the two-argument tone callbacks. It pairs the success
 * flag with the target File captured at construction. The callbacks therefore receive the file
 * even when the download failed.
 */
package permissions;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class DownloadResultCallback extends Lambda implements Function1 {
    public final Function2<Boolean, File, Unit> onDownloaded;
    public final File file;

    public DownloadResultCallback(Function2<? super Boolean, ? super File, Unit> onDownloaded, File file) {
        super(1);
        this.onDownloaded = (Function2<Boolean, File, Unit>) onDownloaded;
        this.file = file;
    }

    @Override
    public Object invoke(Object obj) {
        invoke(((Boolean) obj).booleanValue());
        return Unit.INSTANCE;
    }

    public final void invoke(boolean success) {
        this.onDownloaded.invoke(success ? Boolean.TRUE : Boolean.FALSE, this.file);
    }
}
