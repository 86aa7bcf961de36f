/*
 * Checks CacheDirectoryManager against the Robolectric app cache. A manager owns one session
 * directory inside a shared temporary cache, and that temporary cache is separate from the core
 * cache. Both deleteSessionCache and the static clearTempCache remove session data while leaving
 * core files alone, and deletion must not fail when the temporary directory cannot exist.
 */
package com.evvivo.common.files.internal;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CacheDirectoryManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sessionDirectoryLivesUnderTemporaryCacheUntilDeleted() throws IOException {
        final CacheDirectoryManager manager = new CacheDirectoryManager(context);
        final File session = manager.getSessionCacheDir();
        // A file inside makes the later deletion deal with a directory that is not empty.
        assertTrue(new File(session, "frame.bin").createNewFile());

        assertEquals(CacheDirectoryManager.getTempCacheDir(context), session.getParentFile());
        // Repeated calls return the same directory.
        assertEquals(session, manager.getSessionCacheDir());

        manager.deleteSessionCache();
        assertFalse(session.exists());
        // Only the session directory is removed; its parent temporary cache stays.
        assertTrue(CacheDirectoryManager.getTempCacheDir(context).exists());
    }

    @Test
    public void clearingTemporaryCacheKeepsCoreCache() throws IOException {
        final File core = new File(CacheDirectoryManager.getCoreCacheDir(context), "model.bin");
        assertTrue(core.createNewFile());
        final File session = new CacheDirectoryManager(context).getSessionCacheDir();

        // Removes a session made by another manager instance, so it works from the context alone.
        CacheDirectoryManager.clearTempCache(context);

        assertFalse(session.exists());
        assertTrue(core.exists());

        // a file stands where the temporary cache directory belongs, so no session directory can be made
        assertTrue(new File(context.getCacheDir(), "sdk-tmp-cache").createNewFile());
        // Expected to return without throwing and without touching the core cache.
        new CacheDirectoryManager(context).deleteSessionCache();
        assertTrue(core.exists());
    }
}
