/*
 * Checks that logLongMessage splits long text into entries of 3072 characters and logs nothing for
 * an empty tag or an empty message.
 */
package com.velnelin.domestic;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogPrinterTest {
    @Test
    public void longMessagesAreSplitAndEmptyOnesDropped() {
        String message = new String(new char[7000]).replace('\0', 'x');
        LogPrinter.logLongMessage("long", message);
        assertEquals(3, ShadowLog.getLogsForTag("long").size());
        // 7000 characters split into 3072, 3072 and 856, so the third entry holds the remaining
        // 856.
        assertEquals(7000 - 2 * 3072, ShadowLog.getLogsForTag("long").get(2).msg.length());

        LogPrinter.logLongMessage("", message);
        LogPrinter.logLongMessage("empty", "");
        assertEquals(0, ShadowLog.getLogsForTag("").size());
        assertEquals(0, ShadowLog.getLogsForTag("empty").size());
    }
}
