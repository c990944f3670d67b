/*
 * Groups permission name strings as constants in the nested permission class, so code can refer to
 * each permission by a field name instead of repeating the literal string.
 */
package com.nostra13.socialsharing;

public final class Manifest { 
    public static final class permission {
        public static final String ACCESS_DOWNLOAD_MANAGER = "com.jallemex.permission.ACCESS_DOWNLOAD_MANAGER";
        public static final String ACCESS_DOWNLOAD_MANAGER_ADVANCED = "com.jallemex.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";
        public static final String C2D_MESSAGE = "com.peldador.songify.permission.C2D_MESSAGE";
        public static final String SEND_DOWNLOAD_COMPLETED_INTENTS = "com.jallemex.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";
    }
}
