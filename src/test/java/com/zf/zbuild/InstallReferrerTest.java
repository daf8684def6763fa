/*
 * Sends the install referrer broadcast to the app and checks that its utm parameters are stored
 * and read back the same way by both receiver classes. It also checks that they are handed on to
 * the Adjust and GAv4 log tags, and that empty or malformed values are dropped.
 */
package com.zf.zbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zf.NativeLog;
import com.zf.analytics.ZInstallReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Idling the main looper lets the registered receivers handle the broadcast before the test
     * reads the stored values.
     */
    private void broadcast(String referrer) {
        NativeLog.start();
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installReferrerBroadcastIsSavedAndHandedOn() {
        broadcast("https://play.example/store?utm_source=ads&utm_campaign=spring");

        // A TreeMap can be compared here because map equality compares entries, not order or map
        // class.
        Map<String, String> expected = new TreeMap<>();
        expected.put("utm_campaign", "spring");
        expected.put("utm_source", "ads");
        assertEquals(expected, new ZInstallReceiver().getUtmParams(context));
        assertEquals(expected, new com.zaldelix.zframework.analytics.InstallReceiver().getUtmParams(context));
        // The referrer's parameters appearing under these log tags shows the broadcast was passed
        // on.
        assertTrue(ShadowLog.getLogsForTag("Adjust").stream().anyMatch(item -> item.msg.contains("utm_source=ads")));
        assertTrue(ShadowLog.getLogsForTag("GAv4").stream().anyMatch(item -> item.msg.contains("utm_campaign=spring")));
    }

    @Test
    public void emptyUtmValuesAreLeftOut() {
        // an empty value read back from the file on a later start is a new String, not the "" literal
        context.getSharedPreferences("thieves", Context.MODE_PRIVATE).edit().putString("utm_content", new String()).commit();
        // Along with the empty stored utm_content, the pair with a doubled '=' and the bare
        // utm_campaign are dropped, leaving only utm_source.
        broadcast("utm_source=ads&utm_medium==cpc&utm_campaign");

        assertEquals("{utm_source=ads}", new ZInstallReceiver().getUtmParams(context).toString());
        assertEquals("{utm_source=ads}",
                new com.zaldelix.zframework.analytics.InstallReceiver().getUtmParams(context).toString());
    }
}
