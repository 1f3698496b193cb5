/*
 * Sends debug messages to Android's log under one fixed tag.
 */
package com.galrozo.imagepuzzle.util;

import android.util.Log;

public class MyLogger {
    private static final String TAG = "ImagePuzzle";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
