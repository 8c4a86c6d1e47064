/*
 * Holds the MAPS_RECEIVE permission name, scoped under this app's package, as a constant.
 */
package com.melvitix.hualien;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.melvitix.hualien.permission.MAPS_RECEIVE";
    }
}
