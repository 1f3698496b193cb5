/*
 * Plays short sound effects through one shared SoundPool and loads each raw resource only when it
 * is first requested. The first call for a sound only starts loading it and stores the returned
 * sample id; loadCompleteListener then plays that sample once loading finishes. Later calls play
 * the stored id directly. Nothing is loaded or played while the sound setting in PreferenceLoader
 * is off.
 */
package com.galrozo.imagepuzzle.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.galrozo.imagepuzzle.R;

/**
 * 効果音実装のクラス
 */
public class SoundUtil {
    private static final SoundUtil instance = new SoundUtil();

    private SoundPool soundPool;
    /**
     * Fires once per load, so each sound's first playback happens here at priority 0 and normal
     * rate rather than with the values set for that sound in play.
     */
    private SoundPool.OnLoadCompleteListener loadCompleteListener = (pool, sampleId, status) ->
            soundPool.play(sampleId, 1f, 1f, 0, 0, 1f);

    private int idFlip;
    private int idWin;
    private int idLose;
    private int idCountDown;
    private int idPlay;
    private int idClick;

    public static SoundUtil getInstance() {
        return instance;
    }

    private SoundUtil() {
        // SoundPool.Builder exists only from API 21; older devices use the constructor with the
        // music stream. Both cap the pool at five sounds playing at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(5);
            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }
        soundPool.setOnLoadCompleteListener(loadCompleteListener);

        // -1 marks a sound whose load has not been requested yet; play replaces it with the id
        // returned by load.
        idFlip = -1;
        idWin = -1;
        idLose = -1;
        idCountDown = -1;
        idPlay = -1;
        idClick = -1;
    }

    public void flip(Context context) {
        play(context, R.raw.flip);
    }

    public void playWin(Context context) {
        play(context, R.raw.sound_win);
    }

    public void playLose(Context context) {
        play(context, R.raw.sound_fail);
    }

    public void playCountdown(Context context) {
        play(context, R.raw.sound_countdown);
    }

    public void playPlay(Context context) {
        play(context, R.raw.sound_play);
    }

    public void playClick(Context context) {
        play(context, R.raw.sound_click);
    }

    private void play(Context context, int rawId) {
        if (PreferenceLoader.isSoundOn(context)) {
            // Each branch uses the same load-or-play pattern. Win and lose get priority 3,
            // countdown and play get 2, and flip and click get 1, so when all five streams are
            // busy SoundPool stops the lowest-priority sound first.
            if (rawId == R.raw.flip) {
                if (idFlip == -1) {
                    idFlip = soundPool.load(context, rawId, 1);
                } else {
                    soundPool.play(idFlip, 1f, 1f, 1, 0, 1f);
                }
            } else if (rawId == R.raw.sound_win) {
                if (idWin == -1) {
                    idWin = soundPool.load(context, rawId, 1);
                } else {
                    soundPool.play(idWin, 1f, 1f, 3, 0, 1f);
                }
            } else if (rawId == R.raw.sound_fail) {
                if (idLose == -1) {
                    idLose = soundPool.load(context, rawId, 1);
                } else {
                    soundPool.play(idLose, 1f, 1f, 3, 0, 1f);
                }
            } else if (rawId == R.raw.sound_countdown) {
                if (idCountDown == -1) {
                    idCountDown = soundPool.load(context, rawId, 1);
                } else {
                    // The countdown plays at rate 1.5, half again as fast as recorded, which also
                    // raises its pitch.
                    soundPool.play(idCountDown, 1f, 1f, 2, 0, 1.5f);
                }
            } else if (rawId == R.raw.sound_play) {
                if (idPlay == -1) {
                    idPlay = soundPool.load(context, rawId, 1);
                } else {
                    soundPool.play(idPlay, 1f, 1f, 2, 0, 1f);
                }
            } else if (rawId == R.raw.sound_click) {
                if (idClick == -1) {
                    idClick = soundPool.load(context, rawId, 1);
                } else {
                    soundPool.play(idClick, 1f, 1f, 1, 0, 1f);
                }
            }
        }
    }

    /**
     * Releases the pool's resources and clears the reference, so a second call does nothing.
     */
    public void destroy() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }
}
