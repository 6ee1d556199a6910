/*
 * Holds one permission name as a string constant.
 */
package com.torromex.digga;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.torromex.digga.permission.C2D_MESSAGE";
    }
}
