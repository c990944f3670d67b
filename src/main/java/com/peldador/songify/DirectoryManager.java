/*
 * Chooses the app's storage directories, picking the app-specific directories on external storage
 * when it is mounted and the internal ones otherwise. GetDebugString reports every choice, and
 * each getter checks IsExternalMediaMounted itself, so two calls can return different roots if the
 * storage state changes between them.
 */
package com.peldador.songify;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/*
* Every directory is looked up again on each call rather than cached.
*/

public class DirectoryManager {

    /**
     * Builds one line per directory, each labelled with the call that produced it.
     * StringBuilder.append prints a null File as the text null, so a directory that could not be
     * resolved shows up as null instead of throwing.
     */
    @SuppressWarnings("unused")
    public static String GetDebugString(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("IsExternalMediaMounted() = ");
        sb.append(IsExternalMediaMounted());
        sb.append("\ncontext.getCacheDir() = ");
        sb.append(context.getCacheDir());
        sb.append("\ncontext.getFilesDir() = ");
        sb.append(context.getFilesDir());
        sb.append("\ncontext.getExternalCacheDir() = ");
        sb.append(context.getExternalCacheDir());
        sb.append("\ncontext.getExternalFilesDir(null) = ");
        sb.append(context.getExternalFilesDir(null));
        sb.append("\nGetStylesDir() = ");
        sb.append(GetStylesDir(context));
        sb.append("\nGetSavedSongDir() = ");
        sb.append(GetSavedSongDir(context));
        sb.append("\nGetOutputWavDir() = ");
        sb.append(GetOutputWavDir(context));
        sb.append("\nGetCacheDirPreferringExternal() = ");
        sb.append(GetCacheDirPreferringExternal(context));
        sb.append("\nGetFilesDirPreferringExternal() = ");
        sb.append(GetFilesDirPreferringExternal(context));
        return sb.toString();
    }

    // Where do we store downloaded, saved and cached things like styles
    public static File GetStylesDir(Context context) {
        // With external storage mounted this returns the external cache directory. Without it, it
        // falls back to the internal files directory, not the internal cache directory.
        return IsExternalMediaMounted() ?
                context.getExternalCacheDir()
                : context.getFilesDir();
    }

    // Where do we store songs the user has recorded and eventually saved
    public static File GetSavedSongDir(Context context) {
        // Gives the same result as GetFilesDirPreferringExternal. Passing null as the type returns
        // the root of the app's external files directory instead of a typed subdirectory.
        return IsExternalMediaMounted() ?
                context.getExternalFilesDir(null)
                : context.getFilesDir();
    }

    // Where do we store output wav files
    public static File GetOutputWavDir(Context context) {
        return GetFilesDirPreferringExternal(context);
    }

    public static File GetCacheDirPreferringExternal(Context context) {
        return IsExternalMediaMounted() ?
                context.getExternalCacheDir()
                : context.getCacheDir();
    }

    public static File GetFilesDirPreferringExternal(Context context) {
        return IsExternalMediaMounted() ?
                context.getExternalFilesDir(null)
                : context.getFilesDir();
    }

    /**
     * Only the MEDIA_MOUNTED state counts. A read-only mount (MEDIA_MOUNTED_READ_ONLY) is treated
     * as not mounted, so every getter then falls back to internal storage.
     */
    public static boolean IsExternalMediaMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
