/*
 * Drives the consent manager through a request, a first popup, a modify popup and a popup after a
 * reset, then checks the exact sequence of its native callbacks.
 */
package com.ixvotix.plugins.googleconsent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ixvotix.core.AdHost;
import com.zf.NativeLog;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidGoogleConsentManagerTest {
    /**
     * Prefix that singles out the manager's own callbacks among all native log lines.
     */
    private static final String NATIVE = "native AndroidGoogleConsentManager.";

    @After
    public void tearDown() {
        AdHost.stop();
    }

    @Test
    public void consentIsRequestedThenTheFormsReportInOrder() {
        NativeLog log = NativeLog.start();
        AdHost.start();
        AndroidGoogleConsentManager consent = new AndroidGoogleConsentManager();
        consent.debugResetConsent();
        consent.debugSetGeography(true);
        consent.debugSetTestDeviceIds(new String[] {"test-device"});

        consent.requestConsent();
        consent.debugSetGeography(false);
        // requestConsent ran before the app launch event, so this error line is expected.
        log.await("native ZLog.logError(GoogleConsent, Call this function before 'ApplicationDidFinishLaunching' event.)");
        AdHost.idle();
        consent.tryShowConsentPopup();
        AdHost.idle();
        consent.showModifyConsentPopup();
        AdHost.idle();
        consent.debugResetConsent();
        consent.tryShowConsentPopup();
        AdHost.idle();

        // Exactly these five callbacks in this order, with no other line from the manager.
        assertEquals(Arrays.asList(
                NATIVE + "onGoogleConsentLoaded(false)",
                NATIVE + "onGoogleConsentShown(false)",
                NATIVE + "onGoogleConsentCanRequestAds()",
                NATIVE + "onGoogleConsentShown(false)",
                NATIVE + "onGoogleConsentShown(false)"),
                log.lines().stream().filter(line -> line.startsWith(NATIVE)).collect(java.util.stream.Collectors.toList()));
        // After this flow the manager must not ask for a modify-consent button.
        assertFalse(consent.shouldShowModifyConsentButton());
    }
}
