/*
 * Checks that Log.initLogger takes the tag and debug flag from the app's resources, keeps file
 * logging at its default of off, and that Log.d then writes under that tag to the log ShadowLog
 * collects.
 */
package com.bririnex.phonetools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    @Test
    public void initLoggerReadsTheAppsResourcesAndKeepsDefaultsForMissingOnes() {
        // Debug is turned off first, so the later assert proves initLogger turned it back on.
        Log.setDebug(false);
        Log.initLogger(RuntimeEnvironment.getApplication());
        assertEquals("GateSonic", Log.LOG_TAG);
        assertTrue(Log.isDebugEnabled());
        // The app has no file logging parameters, so writing to a file stays off.
        assertFalse(Log.isWriteLogToFileEnabled());

        Log.d("hello");
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("GateSonic").get(0);
        assertEquals("hello", item.msg);
    }
}
