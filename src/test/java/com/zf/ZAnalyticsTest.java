/*
 * Drives the ZAnalytics object that the started game registered under ZView.analyticsKey. The test
 * checks its effects through Robolectric's captured log for the Facebook app-events logger tag,
 * and through the conversion data it reads from the game's "thieves" shared preferences. Each test
 * starts a fresh game and then clears ShadowLog, so only messages logged by the test's own calls
 * are compared.
 */
package com.zf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.facebook.appevents.AppEventsLogger;
import com.zaldelix.thieves.ThievesActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ZAnalyticsTest {
    /**
     * Bit passed as the fourth value to initEnum; the logging calls take an OR of such bits, so
     * FACEBOOK | 1 selects this bit and the one registered as 1.
     */
    private static final int FACEBOOK = 8;
    private ThievesActivity activity;
    private ZAnalytics analytics;

    @Before
    public void setUp() {
        activity = TestGame.start().get();
        analytics = (ZAnalytics) activity.gameView.getJNIManager().get(ZView.analyticsKey);
        ShadowLog.clear();
    }

    /**
     * Messages logged under AppEventsLogger.TAG, in logging order; the assertions match the
     * logger's exact formats, e.g. "heist result=won" for an event with one parameter, or
     * "fb_mobile_purchase 2.5 EUR".
     */
    private static List<String> loggedEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AppEventsLogger.TAG)) {
            events.add(item.msg);
        }
        return events;
    }

    @Test
    public void facebookTypedEventsReachTheLogger() {
        analytics.initEnum(1, 2, 4, FACEBOOK, 16);

        analytics.logEvent("level_up", FACEBOOK | 1);
        analytics.logEvent("heist", Collections.singletonMap("result", "won"), FACEBOOK);
        analytics.logTutorialCompleted(FACEBOOK);
        analytics.logPurchase(2.5, "EUR", "gems", FACEBOOK);

        assertEquals(Arrays.asList("level_up", "heist result=won", "fb_mobile_tutorial_completion",
                "fb_mobile_purchase 2.5 EUR"), loggedEvents());
    }

    @Test
    public void eventsOutsideTheFacebookMaskOrBadPurchasesAreNotLogged() {
        // Logged before initEnum has registered any bits, and the test expects nothing from it.
        analytics.logEvent("before_init", FACEBOOK);
        analytics.initEnum(1, 2, 4, FACEBOOK, 16);
        // Mask 1 lacks the FACEBOOK bit, so the logger must not see this event.
        analytics.logEvent("flurry_only", 1);
        // A currency string the purchase call can't accept; the whole purchase is expected to be
        // dropped.
        analytics.logPurchase(1.0, "not a currency", "gems", FACEBOOK);

        assertEquals(Collections.emptyList(), loggedEvents());
    }

    @Test
    public void conversionDataIsTheSavedUtmValues() {
        // Nothing is saved yet, and the result is null rather than an empty iterator.
        assertNull(analytics.getConversionData());

        // Only keys starting utm_ come back, so "other" must be left out; entry order isn't fixed,
        // which is why the entries are sorted before comparing.
        activity.getSharedPreferences("thieves", Context.MODE_PRIVATE).edit()
                .putString("utm_source", "friend").putString("utm_campaign", "spring").putString("other", "x").commit();
        Iterator<Map.Entry<String, Object>> data = analytics.getConversionData();
        List<String> entries = new ArrayList<>();
        while (data.hasNext()) {
            entries.add(data.next().toString());
        }
        Collections.sort(entries);
        assertEquals(Arrays.asList("utm_campaign=spring", "utm_source=friend"), entries);
    }
}
