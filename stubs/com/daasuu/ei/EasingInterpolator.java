/*
 * Stand-in for EasingInterpolator (com.daasuu:EasingInterpolator is not served): shinebutton 0.1.7
 * passes it to its animators as a TimeInterpolator. The quartic ease-out: fast at first, slowing to
 * a stop.
 */
package com.daasuu.ei;

import android.view.animation.Interpolator;

public class EasingInterpolator implements Interpolator {
    /**
     * QUART_OUT is the only curve that is asked for.
     */
    public EasingInterpolator(Ease ease) {
    }

    @Override
    public float getInterpolation(float input) {
        float rest = 1f - input;
        return 1f - rest * rest * rest * rest;
    }
}
