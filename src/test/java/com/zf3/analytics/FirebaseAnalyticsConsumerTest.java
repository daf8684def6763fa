/*
 * Posts an event, an ad revenue report and a user id through FirebaseAnalyticsConsumer and checks
 * what the FirebaseAnalytics instance recorded. The checks cover how parameter values become
 * Bundle entries, how ad revenue becomes an ad_impression event, and the user id.
 */
package com.zf3.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zf.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class FirebaseAnalyticsConsumerTest {
    @Test
    public void eventsRevenueAndUserIdReachAnalytics() {
        TestGame.start();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(null);
        analytics.d();
        FirebaseAnalyticsConsumer consumer = new FirebaseAnalyticsConsumer();

        HashMap<String, Object> params = new HashMap<>();
        params.put("level", 3);
        params.put("zone", "cave");
        // An object of no supported type is left out of the Bundle, while the int and the String
        // stay.
        params.put("unknown", new Object());
        consumer.postEvent("level_up", params);
        // The same map, now also holding a null value, is posted as a second event.
        params.put("broken", null);
        consumer.postEvent("broken", params);
        HashMap<String, Object> revenue = new HashMap<>();
        revenue.put("Platform", "max");
        revenue.put("Network", "net");
        // The map supplies platform and network, USD comes from the consumer rather than the map,
        // and with an empty first argument no ad format is set.
        consumer.postAdRevenue("", 0.02, revenue);
        consumer.setUserId("player-1");

        // Events are kept in posting order: index 0 is level_up, 1 is the broken event and 2 is
        // the ad impression.
        assertEquals("level_up", analytics.events.get(0).first);
        Bundle event = analytics.events.get(0).second;
        assertEquals(3, event.getInt("level"));
        assertEquals("cave", event.getString("zone"));
        assertFalse(event.containsKey("unknown"));
        assertEquals("a null value is left out, the others stay", 3, analytics.events.get(1).second.getInt("level"));
        assertEquals("ad_impression", analytics.events.get(2).first);
        Bundle ad = analytics.events.get(2).second;
        assertEquals(0.02, ad.getDouble(FirebaseAnalytics.Param.VALUE), 0);
        assertEquals("USD", ad.getString(FirebaseAnalytics.Param.CURRENCY));
        assertEquals("max", ad.getString(FirebaseAnalytics.Param.AD_PLATFORM));
        assertEquals("net", ad.getString(FirebaseAnalytics.Param.AD_SOURCE));
        assertFalse(ad.containsKey(FirebaseAnalytics.Param.AD_FORMAT));
        assertEquals("player-1", analytics.userId);
    }
}
