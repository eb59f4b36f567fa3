/*
 * Holds the custom MAPS_RECEIVE permission name as a string constant.
 */
package cz.zenneren.android.allegroreality;

public final class Manifest {
    public static final class permission {
        /**
         * Used for permission control
         */
        public static final String MAPS_RECEIVE="cz.zenneren.android.allegroreality.permission.MAPS_RECEIVE";
    }
}
