/*
 * Exposes the app's permission name as a string constant for code to reference.
 */
package com.galrozo.imagepuzzle;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.galrozo.imagepuzzle.permission.C2D_MESSAGE";
    }
}
