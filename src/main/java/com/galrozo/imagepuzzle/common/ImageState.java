/*
 * Lists the result grades a puzzle image can carry, each pairing a label background color with a
 * string resource id and a raw resource id.
 */
package com.galrozo.imagepuzzle.common;

import com.galrozo.imagepuzzle.R;

public enum ImageState {

    Empty(0xFFE53935, R.string.empty, R.raw.failure), Good(0xFF199E5C, R.string.good, R.raw.smile),
    Nice(0xFFFFB300, R.string.nice, R.raw.like), Perfect(0xFF1E88E5, R.string.perfect, R.raw.star);

    public int color;
    public int label;
    public int imageId;
    ImageState(int color, int labelId, int imageId) {
        this.color = color;
        this.label = labelId;
        this.imageId = imageId;
    }

}
