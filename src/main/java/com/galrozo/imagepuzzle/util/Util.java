package com.galrozo.imagepuzzle.util;

import android.content.Context;
import android.util.TypedValue;

public class Util {
    /**
     * dp to pixels for the current display.
     */
    public static int d2p(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
