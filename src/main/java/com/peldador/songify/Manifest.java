package com.peldador.songify;

/**
 * Permission name constants for the application; only the string values are shown here.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Three names fall under the com.jallemex prefix, while C2D_MESSAGE uses the app's
         * own package.
         */
        public static final java.lang.String ACCESS_DOWNLOAD_MANAGER = "com.jallemex.permission.ACCESS_DOWNLOAD_MANAGER";
        public static final java.lang.String ACCESS_DOWNLOAD_MANAGER_ADVANCED = "com.jallemex.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";
        public static final java.lang.String C2D_MESSAGE = "com.peldador.songify.permission.C2D_MESSAGE";
        public static final java.lang.String SEND_DOWNLOAD_COMPLETED_INTENTS = "com.jallemex.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";
    }
}
