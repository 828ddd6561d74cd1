package com.quatalin.tavria;

/**
 * Holds this package's C2D_MESSAGE permission name as a string constant.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.quatalin.tavria.permission.C2D_MESSAGE";
    }
}
