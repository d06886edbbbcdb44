/*
 * Scans the project's raw resource folder for WAV files, resolves each to its resource id in the
 * app package, and reads the tone's length from the header bytes. It registers that length with
 * both the media player shadow and the metadata retriever shadow under the same android.resource
 * URI, so either API reports the real length of the tone.
 */
package device;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The device's part under Robolectric: tells its media shadows each raw tone's duration, read from
 * the WAV header of the tone as the app package holds it, as a device's decoder would.
 */
public final class DeviceMedia {
    private DeviceMedia() {
    }

    public static void registerRawTones(Context context) {
        String pkg = context.getPackageName();
        // The path is resolved against the working directory, so the run must start from the
        // module folder.
        File[] tones = new File("src/main/res/raw").listFiles((dir, name) -> name.endsWith(".wav"));
        for (File tone : tones) {
            // Raw resources are named after the file without its extension; getIdentifier gives 0
            // for a name the package lacks.
            int id = context.getResources().getIdentifier(tone.getName().replace(".wav", ""), "raw", pkg);
            String uri = "android.resource://" + pkg + "/" + id;
            int millis = durationMillis(context, id);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(millis, 0));
            // The player shadow is keyed by the plain URI string and the retriever shadow by a
            // context-and-Uri source, so each one gets its own DataSource for the same tone.
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, Uri.parse(uri)),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        }
    }

    /** Data size over byte rate, from a plain 44-byte PCM WAV header. */
    static int durationMillis(Context context, int id) {
        byte[] header = new byte[44];
        try (InputStream in = context.getResources().openRawResource(id)) {
            new DataInputStream(in).readFully(header);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ByteBuffer wav = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        // Bytes 40 to 43 hold the data size and bytes 28 to 31 the byte rate. For example, 88200
        // bytes at 44100 bytes a second gives 88200·1000/44100 = 2000 ms. Multiplying as a long
        // first keeps large sizes from overflowing int.
        return (int) (wav.getInt(40) * 1000L / wav.getInt(28));
    }
}
