/*
 * Holds the same C2D_MESSAGE permission name under this package.
 */
package com.vungle;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.calrenor.thapster.android.permission.C2D_MESSAGE";
    }
}
