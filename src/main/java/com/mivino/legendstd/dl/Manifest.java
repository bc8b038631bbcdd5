/*
 * Holds two Android permission names as string constants inside a nested permission class, read by
 * field name.
 */
package com.mivino.legendstd.dl;

public final class Manifest {

    public static final class permission {
        public static final String CHANGE_NETWORK_STATE = "android.permission.CHANGE_NETWORK_STATE";
        public static final String WRITE_SETTINGS = "android.permission.WRITE_SETTINGS";
    }
}
