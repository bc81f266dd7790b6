/*
 * Holds the app's custom permission names as string constants in a nested permission class.
 */
package com.ellaza.ezsawaari;

public final class Manifest {
	
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.ellaza.ezsawaari.googlemapsv2.permission.MAPS_RECEIVE";
        public static final String C2D_MESSAGE = "com.ellaza.ezsawaari.permission.C2D_MESSAGE";
    }
}
