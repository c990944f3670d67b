/*
 * Holds custom Android permission names as compile-time string constants in a nested class, so
 * callers can refer to them by field instead of by literal.
 */
package com.koushikdutta.urlimageviewhelper;

public final class Manifest
{
    public static final class permission
    {

        /**
         * These constants are inlined into calling code at compile time, so changing a value means
         * recompiling every class that uses it.
         */
        public static final String ACCESS_DOWNLOAD_MANAGER = "com.jallemex.permission.ACCESS_DOWNLOAD_MANAGER";
        public static final String ACCESS_DOWNLOAD_MANAGER_ADVANCED = "com.jallemex.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";
        public static final String C2D_MESSAGE = "com.peldador.songify.permission.C2D_MESSAGE";
        public static final String SEND_DOWNLOAD_COMPLETED_INTENTS = "com.jallemex.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";
    }
}
