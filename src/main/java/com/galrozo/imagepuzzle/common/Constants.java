/*
 * Holds fixed numeric limits and counts, shared across the app as compile-time constants.
 */
package com.galrozo.imagepuzzle.common;

public class Constants {
    public static final int IMAGE_COUNT = 100;
    public static final int MIN_PIECE = 3;
    public static final int PIECE_LENGH = 7;
    public static final long MAX_TIME = 300;
    public static final int MAX_MOVE = 2000;
}
