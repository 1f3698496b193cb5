/*
 * Loops a fixed list of background tracks from the assets folder "bgm/" through one shared
 * MediaPlayer. play loads and starts the current track, the completion listener moves to the next
 * track and calls play again, and pause and resume toggle isPause so that resume only restarts
 * playback that pause stopped.
 */
package com.galrozo.imagepuzzle.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * テーマ曲実装のクラス
 */
public class BGMPlayer {
    private static final BGMPlayer instance = new BGMPlayer();

    private static final String[] LIST = {"bgm01.mp3","bgm02.mp3","bgm03.mp3","bgm04.mp3"};

    private Context context;
    private MediaPlayer mediaPlayer;
    private int index = 0;
    private boolean isPause = false;

    public static BGMPlayer getInstance() {
        return instance;
    }

    private BGMPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setVolume(1f, 1f);
        // When a track ends, index wraps to 0 after the last entry: after bgm04 (index 3) it
        // becomes 0 and bgm01 plays next. The context used here is the one stored by the most
        // recent play call.
        mediaPlayer.setOnCompletionListener(mp -> {
            index++;
            if (index >= LIST.length) {
                index = 0;
            }
            play(context);
        });
    }

    public void play(Context context) {
        this.context = context;
        if (!mediaPlayer.isPlaying()) {
            // stop resets the player, which setDataSource needs. So a paused track is restarted
            // from its beginning, not continued.
            stop();
            try {
                AssetFileDescriptor afd = context.getAssets().openFd("bgm/" + LIST[index]);
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void resume() {
        if (isPause && !mediaPlayer.isPlaying()) {
            isPause = false;
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (mediaPlayer.isPlaying()) {
            isPause = true;
            mediaPlayer.pause();
        }
    }

    public void stop() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.reset();
        isPause = false;
    }
}
