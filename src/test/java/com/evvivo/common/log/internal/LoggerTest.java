/*
 * Checks that the static Logger writes nothing until enabled, and then passes throwables through
 * to android.util.Log, where ShadowLog reads them back.
 */
package com.evvivo.common.log.internal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void loggerIsSilentUntilEnabled() {
        Logger.error("sdk", "hidden");
        assertTrue(ShadowLog.getLogsForTag("sdk").isEmpty());

        Logger.setEnabled(true);
        try {
            Logger.warn("sdk", new IllegalStateException("shown"));
        } finally {
            // The enabled state is static, so it is turned off again even if warn throws, which
            // keeps later tests silent.
            Logger.setEnabled(false);
        }
        Logger.info("sdk", "hidden again");

        assertEquals(1, ShadowLog.getLogsForTag("sdk").size());
        assertEquals("shown", ShadowLog.getLogsForTag("sdk").get(0).throwable.getMessage());
    }
}
