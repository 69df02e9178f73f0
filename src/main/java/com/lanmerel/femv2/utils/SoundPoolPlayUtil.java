/*
 * Plays short sound resources through one lazily built SoundPool. crop() must run before
 * playSound(), which otherwise throws. playSound() installs a load-complete listener and then
 * loads the resource, so playback starts only when SoundPool reports the sample ready.
 */
package com.lanmerel.femv2.utils;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import com.lanmerel.femv2.common.AppContext;

public class SoundPoolPlayUtil {

    private static SoundPool mSoundPool;
    private static int soundSrc;

    public static SoundPool crop() {
        if (null == mSoundPool) {
            // Allows up to 10 sounds at once; the legacy music stream type routes them like media
            // audio.
            mSoundPool = new SoundPool.Builder().setMaxStreams(10).setAudioAttributes(
                    new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build()).build();
        }
        return mSoundPool;
    }

    /**
     * 播放
     */
    public static void playSound(int sound, int priority) {
        if (null == mSoundPool) {
            throw new RuntimeException("null Exception!");
        }
        // Playback waits for loading to finish. Each call replaces the listener, and the listener
        // plays the sampleId it receives.
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Full volume on both channels, priority 0, no loop, normal rate 1.
                mSoundPool.play(sampleId, 1, 1, 0, 0, 1);
            }
        });
        // A negative id skips loading, so nothing plays, though the listener has still been
        // replaced.
        if (sound > -1) {
            // soundSrc keeps the sample id from the latest load; each call loads the resource
            // again and gets a new id.
            soundSrc = mSoundPool.load(AppContext.getInstance().getApplicationContext(), sound, priority);
        }
    }
}
