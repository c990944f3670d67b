/*
 * Holds permission name strings as constants, nested under permission so callers write
 * Manifest.permission.NAME.
 */
package com.foound.amazinglistview;

public final class Manifest {
    public static final class permission {
        /**
         * These static final String constants are inlined into calling code, so changing one
         * requires recompiling its users.
         */
        public static final String ACCESS_DOWNLOAD_MANAGER="com.jallemex.permission.ACCESS_DOWNLOAD_MANAGER";
        public static final String ACCESS_DOWNLOAD_MANAGER_ADVANCED="com.jallemex.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";
		public static final String C2D_MESSAGE="com.peldador.songify.permission.C2D_MESSAGE";
        public static final String SEND_DOWNLOAD_COMPLETED_INTENTS="com.jallemex.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";
    }
}
