/*
 * Checks PreferenceLoader on a fresh Robolectric application with nothing saved: sound, music and
 * numbering are on, the last image index is 0 and the piece count is 3.
 */
package com.galrozo.imagepuzzle.util;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PreferenceLoaderTest {

    @Test
    public void unsavedChoicesAreOnAndProgressStartsAtTheFirstPicture() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(PreferenceLoader.isSoundOn(context));
        assertTrue(PreferenceLoader.isBGMOn(context));
        assertTrue(PreferenceLoader.isNumberingOn(context));
        assertEquals(0, PreferenceLoader.getLastImageIndex(context));
        assertEquals(3, PreferenceLoader.getPieceCount(context));
    }
}
