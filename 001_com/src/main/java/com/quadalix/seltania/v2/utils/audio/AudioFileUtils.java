/*
 * Helpers that turn the length of an audio file into display text. getDurationMillis reads the
 * length through a short-lived MediaPlayer, and formatDuration renders a millisecond count as
 * minutes and seconds. formatFileDuration chains the two.
 */
package com.quadalix.seltania.v2.utils.audio;

import android.media.MediaPlayer;
import android.net.Uri;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class AudioFileUtils {

    /**
     * Splits the count into whole minutes and the leftover seconds and passes both to the
     * localized format string. For example, 125000 ms gives 2 minutes and 125 - 120 = 5 seconds.
     * Minutes never roll over into hours, so 3900000 ms shows as 65 minutes.
     */
    public static String formatDuration(long millis) {
        return String.format(A2DOApplication.getContext().getString(R.string.v2_mediafile_duration_text),
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    public static String formatFileDuration(File audioFile) {
        long durationMills = getDurationMillis(audioFile);
        return formatDuration(durationMills);
    }

    public static long getDurationMillis(File audioFile) {
        // MediaPlayer.create returns null when the file cannot be opened or prepared; in that case
        // the duration stays 0.
        MediaPlayer mediaPlayer = MediaPlayer.create(A2DOApplication.getContext(), Uri.parse(audioFile.getAbsolutePath()));
        int millis = 0;
        if (mediaPlayer != null) {
            millis = mediaPlayer.getDuration();
            // The player is released right after the read, so each call opens and frees its own
            // player.
            mediaPlayer.release();
        }
        return millis;
    }
}
