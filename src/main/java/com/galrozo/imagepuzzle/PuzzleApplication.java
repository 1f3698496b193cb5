package com.galrozo.imagepuzzle;

import android.app.Application;
import android.util.DisplayMetrics;

/**
 * Keeps the screen metrics that the list screen hands over; thumbnails and the board are sized
 * from its width.
 */
public class PuzzleApplication extends Application {
    private DisplayMetrics metrics;

    public void applyScreenSize(DisplayMetrics metrics) {
        this.metrics = metrics;
    }

    public int getScreenWidth() {
        return metrics.widthPixels;
    }
}
