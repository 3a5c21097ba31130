/*
 * Holds permission name strings as public constants in nested static classes, read directly
 * without creating instances.
 */
package com.tormetia.culturarocafort;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.culturarocafort.permission.C2D_MESSAGE";
        public static final String WAKE_LOCK = "android.permission.WAKE_LOCK";
    }
}
