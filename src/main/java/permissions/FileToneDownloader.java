/*
 * Copies a raw resource into a file in 8 KiB chunks and reports the result through the callback.
 */
package permissions;

import android.content.Context;
import android.content.res.Resources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Copies the raw resource into the file: true once every byte is written, false when the resource
 * or the file can't be opened or written.
 */
public final class FileToneDownloader implements ToneDownloader {
    @Override
    public void download(Context context, int resId, File file, Function1<? super Boolean, Unit> onDownloaded) {
        boolean copied;
        // Both streams close before the callback runs. Opening the output creates the file or
        // truncates an existing one.
        try (InputStream in = context.getResources().openRawResource(resId);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            copied = true;
        } catch (IOException | Resources.NotFoundException e) {
            copied = false;
        }
        // Runs on the calling thread before download returns, for success and for both caught
        // failures. Any other exception propagates without a call.
        onDownloaded.invoke(copied);
    }
}
