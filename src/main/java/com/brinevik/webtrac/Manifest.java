/*
 * Holds the app's MAPS_RECEIVE permission name as a string constant.
 */
package com.brinevik.webtrac;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.brinevik.webtrac.permission.MAPS_RECEIVE";
    }
}
