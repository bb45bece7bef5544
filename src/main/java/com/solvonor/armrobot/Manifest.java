/*
 * Holds the package's C2D_MESSAGE permission name as a constant.
 */
package com.solvonor.armrobot;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.solvonor.armrobot.permission.C2D_MESSAGE";
    }
}
