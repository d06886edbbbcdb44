/*
 * Turns a tone resource into an entry in the device's shared audio collection. Every public
 * request first calls downloadTone, which has the downloader write the resource to an mp3 under
 * the app's external "tones" folder. The result then goes to a request-specific callback. The
 * alarm, notification, ringtone and music callbacks call back into insertMediaFile. The contact
 * path first opens a contact picker. insertMediaFile maps a numeric type code to a folder and
 * media flags, then either reuses a matching entry or inserts a new one and streams the file's
 * bytes into it.
 */
package permissions;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class RingtoneInstaller implements RingtoneChangeHelper {
    /**
     * One downloader per installer, shared by all of its requests.
     */
    public final ToneDownloader downloader = new FileToneDownloader();

    public final void downloadTone(Context context, int resId, Function2<? super Boolean, ? super File, Unit> onDownloaded) {
        // getExternalFilesDir may return null when external storage is unavailable, so the folder
        // is created only when a directory comes back.
        File externalFilesDir = context.getExternalFilesDir("tones");
        if (externalFilesDir != null) {
            externalFilesDir.mkdirs();
        }
        // The name comes from the resource's entry name, so a resource entry "chime" always maps
        // to "chime.mp3" and a repeat download targets the same path.
        String fileName = context.getResources().getResourceEntryName(resId) + ".mp3";
        // If the external directory is null, this File has a null parent and names "chime.mp3"
        // relative to the working directory.
        File file = new File(context.getExternalFilesDir("tones"), fileName);
        // The wrapper hands onDownloaded this same file together with the download's success flag.
        this.downloader.download(context, resId, file, new DownloadResultCallback(onDownloaded, file));
    }

    /**
     * Returns the entry's content Uri, or null when the media store insert returns null. Any
     * exception from the resolver or from reading the file leaves unchecked through sneakyThrow.
     */
    public final Uri insertMediaFile(Context context, File file, int toneType) {
        try {
            boolean isRingtone;
            String absolutePath;
            String label = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
            // Only ASCII letters and digits of the app label are used for the folder and the tags
            String appName = Pattern.compile("[^A-Za-z0-9]").matcher(label).replaceAll("");
            // The display name is the file name as written by downloadTone, so it includes the
            // ".mp3" extension.
            String name = file.getName();
            boolean inserted = true;
            // Code 2 maps to Notifications, 4 to Alarms and 60 to Music; 1 and every other code
            // map to Ringtones. Each path is the public directory, "/" and the filtered app name,
            // and it is used only below Android Q.
            if (toneType != 1) {
                if (toneType != 2) {
                    if (toneType != 4) {
                        if (toneType == 50 || toneType != 60) {
                            StringBuilder builder = new StringBuilder();
                            builder.append((Object) Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES));
                            builder.append('/');
                            builder.append(appName);
                            absolutePath = builder.toString();
                        } else {
                            StringBuilder builder = new StringBuilder();
                            builder.append((Object) Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC));
                            builder.append('/');
                            builder.append(appName);
                            absolutePath = builder.toString();
                        }
                    } else {
                        StringBuilder builder = new StringBuilder();
                        builder.append((Object) Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS));
                        builder.append('/');
                        builder.append(appName);
                        absolutePath = builder.toString();
                    }
                } else {
                    StringBuilder builder = new StringBuilder();
                    builder.append((Object) Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS));
                    builder.append('/');
                    builder.append(appName);
                    absolutePath = builder.toString();
                }
            } else {
                StringBuilder builder = new StringBuilder();
                builder.append((Object) Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES));
                builder.append('/');
                builder.append(appName);
                absolutePath = builder.toString();
            }
            // Mirrors the same mapping as a storage-relative path for Android Q and later; code 4
            // with app name "MyTones" gives "Alarms/MyTones".
            String relativePath = toneType == 1 ? "Ringtones/" + appName : toneType == 2 ? "Notifications/" + appName : toneType == 4 ? "Alarms/" + appName : (toneType == 50 || toneType != 60) ? "Ringtones/" + appName : "Music/" + appName;
            // Only codes 1 and 50 set the ringtone flag. Code 60 and unknown codes set none of the
            // three type flags.
            if (toneType == 1 || toneType == 50) {
                isRingtone = true;
            } else {
                isRingtone = false;
            }
            boolean isNotification = toneType == 2;
            boolean isAlarm = toneType == 4;
            // Reuse an existing media entry for the same file and type
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_size = ? AND _display_name = ? AND is_ringtone = ? AND is_notification = ? AND is_alarm = ? AND is_music = ?", new String[]{String.valueOf(file.length()), name, isRingtone ? "1" : "0", isNotification ? "1" : "0", isAlarm ? "1" : "0", "0"}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                    cursor.close();
                    return Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString() + "/" + id);
                }
                cursor.close();
            }
            // The file name serves as both title and display name, and the flags stored here are
            // the ones the lookup above matches on.
            ContentValues contentValues = new ContentValues();
            contentValues.put("title", name);
            contentValues.put("_size", Long.valueOf(file.length()));
            contentValues.put("_display_name", name);
            contentValues.put("is_ringtone", Boolean.valueOf(isRingtone));
            contentValues.put("is_notification", Boolean.valueOf(isNotification));
            contentValues.put("is_alarm", Boolean.valueOf(isAlarm));
            contentValues.put("is_music", Boolean.FALSE);
            // On Android 11 and later the entry is also tagged with the filtered app name in every
            // credit field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                contentValues.put("writer", appName);
                contentValues.put("author", appName);
                contentValues.put("album", appName);
                contentValues.put("artist", appName);
                contentValues.put("composer", appName);
                contentValues.put("genre", appName);
            }
            // Android Q and later place the file by relative_path. Older versions need an absolute
            // _data path, and the folder is created on disk before the insert.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentValues.put("relative_path", relativePath);
            } else {
                contentValues.put("_data", absolutePath + "/" + name);
                new File(absolutePath).mkdirs();
            }
            Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (uri == null) {
                inserted = false;
            }
            // A failed insert returns null before any output stream is opened.
            if (!inserted) {
                return null;
            }
            // If the stream is null, the loop below still reads the whole file but writes nothing,
            // and the Uri is returned anyway.
            OutputStream outputStream = context.getContentResolver().openOutputStream(uri);
            try {
                byte[] buffer = new byte[1024];
                BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file.getAbsoluteFile()));
                // Copies in 1024-byte chunks until read returns -1; a 2500-byte file takes writes
                // of 1024, 1024 and 452 bytes.
                int read = bufferedInputStream.read(buffer, 0, 1024);
                while (read != -1) {
                    if (outputStream != null) {
                        outputStream.write(buffer, 0, read);
                    }
                    read = bufferedInputStream.read(buffer, 0, 1024);
                }
                if (outputStream != null) {
                    outputStream.flush();
                }
                bufferedInputStream.close();
            } catch (Throwable error) {
                // On any failure the output stream is closed, with null tolerated, and the
                // original error is rethrown.
                CloseableKt.closeFinally(outputStream, error);
                throw error;
            }
            CloseableKt.closeFinally(outputStream, null);
            return uri;
        } catch (Throwable thrown) {
            // sneakyThrow itself throws, so this outer throw is never reached and only satisfies
            // the compiler.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void setContactRingtone(PermissionHost host, int resId, Function2<? super Boolean, ? super String, Unit> onCompleted) {
        // The host must be an Activity or a Fragment, because any other PermissionHost fails the
        // Fragment cast.
        downloadTone(host instanceof Activity ? (Context) host : ((androidx.fragment.app.Fragment) host).requireContext(), resId, new ContactRingtoneCallback(onCompleted, this, host));
    }

    /**
     * The alarm, notification, ringtone and music requests differ only in which callback receives
     * the download result.
     */
    @Override
    public void setAlarmTone(Context context, int resId, Function1<? super Boolean, Unit> onCompleted) {
        downloadTone(context, resId, new AlarmSetCallback(onCompleted, this, context));
    }

    @Override
    public void setDefaultNotificationSound(Context context, int resId, Function1<? super Boolean, Unit> onCompleted) {
        downloadTone(context, resId, new NotificationSetCallback(onCompleted, this, context));
    }

    @Override
    public void setDefaultRingtone(Context context, int resId, Function1<? super Boolean, Unit> onCompleted) {
        downloadTone(context, resId, new RingtoneSetCallback(onCompleted, this, context));
    }

    @Override
    public void downloadRingtone(Context context, int resId, Function1<? super Boolean, Unit> onCompleted) {
        downloadTone(context, resId, new MusicSaveCallback(onCompleted, this, context));
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast has no effect at runtime and the original Throwable is thrown
        // unchanged.
        throw (T) thrown;
    }
}
