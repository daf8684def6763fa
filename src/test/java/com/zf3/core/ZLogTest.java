/*
 * Calls each ZLog write helper once and checks, in call order, which native log function and tag
 * each one reaches.
 */
package com.zf3.core;

import static org.junit.Assert.assertEquals;

import com.zf.NativeLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ZLogTest {
    @Test
    public void writeCallsReachTheNativeLogFunctions() {
        NativeLog log = NativeLog.start();

        ZLog.writeInfo(ZLog.networkTag, "connected");
        // ZLog.networkTag prints as Network, and the Plain variant passes an empty tag.
        ZLog.writeWarningPlain("low disk");
        // The Alt variants reach logError and logDebug with the tag they are given.
        ZLog.writeErrorAlt("Ads", "load failed");
        ZLog.writeDebugAlt("Sound", "muted");
        ZLog.writeVerbose("Input", "tap");

        assertEquals(Arrays.asList(
                "native ZLog.logInfo(Network, connected)",
                "native ZLog.logWarning(, low disk)",
                "native ZLog.logError(Ads, load failed)",
                "native ZLog.logDebug(Sound, muted)",
                "native ZLog.logVerbose(Input, tap)"), log.lines());
    }
}
