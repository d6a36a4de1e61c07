/*
 * Plays short interface sounds through one SoundPool built for notification usage. The constructor
 * loads the click sound and stores its pool id under the key defaultSoundId, so
 * playSound(defaultSoundId) finds it, while any other key reads as 0 and only logs. Playback is
 * skipped when the app's sound setting is off or the ringer is silent or on vibrate. release frees
 * the pool and clears the fields.
 */
package com.quadalix.seltania.v2.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;

public class SoundFxPlayer {
    public static final SoundFxPlayer instance = new SoundFxPlayer();

    /**
     * Key for the click sound in soundIds, read when the singleton is built.
     */
    public static int defaultSoundId = 0;

    private SoundPool soundPool;
    private SparseIntArray soundIds;
    private AudioManager audioManager;

    private SoundFxPlayer() {
        audioManager =
            (AudioManager) A2DOApplication.getContext().getSystemService(Context.AUDIO_SERVICE);

        AudioAttributes audioAttributes =
            new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        soundPool =
            new SoundPool.Builder()
                .setAudioAttributes(audioAttributes)
                .setMaxStreams(6)
                .build();

        soundIds = new SparseIntArray();

        int soundId = 0;
        try {
            soundId = soundPool.load(A2DOApplication.getContext(), R.raw.click, 1);
        } catch (Exception e) {
            Log.error("SOUND", "Could not load: " + e.toString());
            // 0 is not a valid pool id, so storing it makes playSound treat the sound as not
            // loaded.
            soundId = 0;
        }
        soundIds.put(defaultSoundId, soundId);
        Log.verbose("SOUND", "Sound file init: " + soundId);
    }

    private boolean isSilentMode() {
        if (audioManager != null) {
            // Silent and vibrate are the ringer modes below normal, so both count as silent here.
            return (audioManager.getRingerMode() <= AudioManager.RINGER_MODE_VIBRATE);
        }

        return false;
    }

    public void playSound(int soundId) {
        if (!A2DOApplication.getSettings().isSounds())
            return;

        if (isSilentMode())
            return;

        //Getting the user sound settings
        float actualVolume =
            (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume =
            (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volume = actualVolume;

        // Cap at half of the maximum, then scale to 0..1
        if (volume >= maxVolume / 2.0f)
            volume = maxVolume / 2.0f;
        // With a maximum of 15, a level of 12 is capped to 7.5 and becomes 0.5, while 4 becomes
        // 4/15 ≈ 0.27, so sounds never play above half the media volume.
        volume = volume / maxVolume;

        if (soundIds.get(soundId) != 0) {
            int playing = 0;
            try {
                // The arguments are left and right volume, priority 1, no loop and normal rate.
                // SoundPool loads in the background, so a play before loading finishes returns 0
                // and is logged below.
                playing =
                    soundPool.play(
                        soundIds.get(soundId),
                        volume,
                        volume,
                        1,
                        0,
                        1
                    );
            } catch (Exception e) {
                Log.error("SOUND", "Could not play with error: " + e.toString());
            }
            if (playing == 0)
                Log.error("SOUND", "Could not play sound FX for: " + soundId);
            else {
                if (Log.LOGCAT_ENABLED) {
                    Log.verbose(
                        "SOUND",
                        "Playing sound FX for: " + soundId + ", with volume: " + volume
                    );
                }
            }
        } else {
            Log.verbose("SOUND", "Fx not loaded for: " + soundId);
        }
    }

    public void stop() {
    }

    public void release() {
        if (soundPool != null)
            soundPool.release();
        soundPool = null;
        audioManager = null;
        soundIds = null;
    }
}
