/*
 * Holds the package's two custom permission names as string constants for use in code.
 */
package com.fennenix;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.fennenix.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.fennenix.permission.MAPS_RECEIVE";
    }
}
