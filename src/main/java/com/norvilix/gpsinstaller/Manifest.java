/*
 * Holds the name of the app's custom MAPS_RECEIVE permission as a constant.
 */
package com.norvilix.gpsinstaller;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE =
                "com.norvilix.gpsinstaller.permission.MAPS_RECEIVE";
    }
}
