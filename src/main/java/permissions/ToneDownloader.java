/*
 * The result comes through onDownloaded. FileToneDownloader calls it before download returns.
 */
package permissions;

import android.content.Context;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Writes a bundled tone resource to a file and reports whether it succeeded.
 */
public interface ToneDownloader {
    void download(Context context, int resId, File file, Function1<? super Boolean, Unit> onDownloaded);
}
