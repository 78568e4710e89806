/*
 * Holds two custom permission name strings as constants, read as Manifest.permission.C2D_MESSAGE
 * and Manifest.permission.JPUSH_MESSAGE.
 */
package com.priviria.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.priviria.android.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE="com.priviria.android.permission.JPUSH_MESSAGE";
    }
}
