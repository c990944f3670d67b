/*
 * Exposes permission names as compile-time string constants in a nested class, so callers write
 * permission.NAME instead of repeating the literal.
 */
package com.jallemex.downloadprovider;

public final class Manifest {

    public static final class permission {
        public static final String ACCESS_DOWNLOAD_MANAGER = "com.jallemex.permission.ACCESS_DOWNLOAD_MANAGER";
        public static final String ACCESS_DOWNLOAD_MANAGER_ADVANCED = "com.jallemex.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";
        /**
         * Its prefix differs from that of the other three values.
         */
        public static final String C2D_MESSAGE = "com.peldador.songify.permission.C2D_MESSAGE";
        public static final String SEND_DOWNLOAD_COMPLETED_INTENTS = "com.jallemex.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";
    }
}
