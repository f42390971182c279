/*
 * Holds the application's custom permission name as a string constant.
 */
package com.velmelix.aeva;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.velmelix.aeva.permission.C2D_MESSAGE";
    }
}
