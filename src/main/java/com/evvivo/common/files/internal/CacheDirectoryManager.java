package com.evvivo.common.files.internal;

import android.content.Context;

import java.io.File;

/**
 * This class provides access to a session-specific cache directory which is created on construction
 * and can be cleared once it is no longer needed. It also provides access to the library-specific
 * cache directories.
 */
public class CacheDirectoryManager {
    private static final String TEMP_CACHE_DIR_NAME = "sdk-tmp-cache";
    private static final String CORE_CACHE_DIR_NAME = "sdk-core-cache";

    private final Context context;
    private final String timestamp;

    /**
     * Create an instance of {@link CacheDirectoryManager}.
     */
    public CacheDirectoryManager(Context context) {
        this.context = context;
        // The timestamp is fixed once per instance, so every call to getSessionCacheDir resolves
        // the same directory, for example "sdk-tmp-cache/1700000000000"; two managers built in the
        // same millisecond share it.
        this.timestamp = String.valueOf(System.currentTimeMillis());
    }

    /**
     * Retrieves the session-specific cache directory, a sub-directory of the temporary cache
     * directory named after the construction time of this instance. It is created if it does not
     * exist yet.
     *
     * @return A handle for the session-specific cache directory.
     */
    public File getSessionCacheDir() {
        final File tempCacheDir = getTempCacheDir(context);
        // Deleting the session directory does not stop it being used again, because this call
        // recreates it whenever it is missing.
        return getOrCreateDir(context, tempCacheDir, timestamp);
    }

    /**
     * Retrieves the cache directory that is used for temporary files.
     *
     * @return A handle for the application-specific temporary cache directory.
     */
    public static File getTempCacheDir(Context context) {
        return getOrCreateDir(context, context.getCacheDir(), TEMP_CACHE_DIR_NAME);
    }

    /**
     * Retrieves the cache directory that is used for files that are not cleared together with the
     * temporary cache.
     *
     * @return A handle for the application-specific persistent cache directory.
     */
    public static File getCoreCacheDir(Context context) {
        // This directory is a sibling of the temporary cache, so clearTempCache never reaches it;
        // only the application cache directory itself holds both.
        return getOrCreateDir(context, context.getCacheDir(), CORE_CACHE_DIR_NAME);
    }

    /**
     * Delete the session-specific cache directory and all its content.
     */
    public void deleteSessionCache() {
        // The path is built as in clearTempCache, not resolved through getSessionCacheDir, whose
        // fallback to the application cache directory would then be deleted, core cache and all.
        deleteRecursively(new File(new File(context.getCacheDir(), TEMP_CACHE_DIR_NAME), timestamp));
    }

    /**
     * Delete the temporary cached files directory and all its content.
     *
     * @param context The Android context needed to access the application-specific cache directory.
     */
    public static void clearTempCache(Context context) {
        deleteRecursively(new File(context.getCacheDir(), TEMP_CACHE_DIR_NAME));
    }

    /**
     * Creates, if did not yet exist, the given sub-dirName under the given parentDir.
     * Falls back to the application cache directory if it cannot be created.
     *
     * @param context The Android context needed to access the application-specific cache directory.
     * @param parentDir The path of the parent directory.
     * @param dirName The name of the directory to create.
     * @return a handle for the directory.
     */
    private static File getOrCreateDir(Context context, File parentDir, String dirName) {
        final File dir;
        try {
            dir = new File(parentDir, dirName);
            if (!dir.exists()) {
                // mkdirs returns false when nothing was created, also when a concurrent call has
                // just created it; only a directory that is still missing takes the fallback.
                if (!dir.mkdirs() && !dir.isDirectory()) {
                    throw new Exception("Cache directory could not be created.");
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing parent, yields the application cache directory, so
            // callers always get a directory but may share it with unrelated files.
            return context.getCacheDir();
        }
        return dir;
    }

    /**
     * Deletes the given directory "dir", including all its content.
     *
     * @param dir the directory to delete.
     */
    private static void deleteRecursively(File dir) {
        // Children are deleted before the parent, because File.delete removes only empty
        // directories.
        if (dir.isDirectory()) {
            for (File child : dir.listFiles()) {
                deleteRecursively(child);
            }
        }
        // Failures are ignored, so leftover files leave the directory in place without notice.
        dir.delete();
    }

}
