/*
 * Holds two permission name strings, MAPS_RECEIVE and C2D_MESSAGE, prefixed with this app's
 * package.
 */
package com.draderio;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.draderio.permission.MAPS_RECEIVE";
        public static final String C2D_MESSAGE = "com.draderio.permission.C2D_MESSAGE";
    }
}
