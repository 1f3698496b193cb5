/*
 * Stand-in for EasingInterpolator's Ease (com.daasuu:EasingInterpolator is not served): the easing
 * curve that shinebutton 0.1.7 asks for.
 */
package com.daasuu.ei;

public enum Ease {
    QUART_OUT
}
