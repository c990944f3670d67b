/*
 * Holds custom permission name strings as constants, grouped under a nested permission class in
 * the layout of a manifest constants class; nothing shown here reads or checks them.
 */
package net.robotmedia.billing;

public final class Manifest
{
    public static final class permission
    {
        public static final java.lang.String ACCESS_DOWNLOAD_MANAGER="com.jallemex.permission.ACCESS_DOWNLOAD_MANAGER";
        public static final java.lang.String ACCESS_DOWNLOAD_MANAGER_ADVANCED="com.jallemex.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";
        public static final java.lang.String C2D_MESSAGE="com.peldador.songify.permission.C2D_MESSAGE";
        public static final java.lang.String SEND_DOWNLOAD_COMPLETED_INTENTS="com.jallemex.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";
    }
}
