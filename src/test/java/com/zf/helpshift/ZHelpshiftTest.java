/*
 * Checks what ZHelpshift hands to the support screen and which callbacks it sends to native code.
 * showFAQ and showConversation start SupportActivity; the test takes the started intent from the
 * activity's shadow and either inspects its serialised "config" map or builds the activity so that
 * it runs. The notification count is fetched with the main looper idled, and its callback is
 * awaited in NativeLog.
 */
package com.zf.helpshift;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.helpshift.support.SupportActivity;
import com.helpshift.support.ab;
import com.zaldelix.thieves.ThievesActivity;
import com.zf.NativeLog;
import com.zf.TestGame;

import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZHelpshiftTest {
    private ThievesActivity activity;
    private ZHelpshift helpshift;

    @Before
    public void setUp() {
        activity = TestGame.start().get();
        helpshift = new ZHelpshift(activity, activity.gameView);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> shownFaqOptions() {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), started.getComponent().getClassName());
        return (Map<String, Object>) started.getSerializableExtra("config");
    }

    @Test
    public void faqOpensWithItsOptions() {
        String[] tags = {"vip"};
        // The assertions below pin which of these positional arguments ends up under which config
        // key.
        helpshift.showFAQ(false, true, Collections.singletonMap("level", "3"), tags, 1, true, false, true);
        Map<String, Object> options = shownFaqOptions();
        assertEquals(ab.b_2.b, options.get("enableContactUs"));
        assertEquals(false, options.get("requireEmail"));
        assertEquals(true, options.get("enableFullPrivacy"));
        assertEquals(true, options.get("gotoConversationAfterContactUs"));
        // The custom metadata carries the given map's entries and, under "hs-tags", the tags array
        // itself.
        Map<?, ?> metadata = (Map<?, ?>) options.get("hs-custom-metadata");
        assertEquals("3", metadata.get("level"));
        assertArrayEquals(tags, (String[]) metadata.get("hs-tags"));

        // enableContactUs follows the first flag and the number argument: false with 0 gives
        // ab.b_2.b, true with 9 gives ab.b_2.c, and true with 3 gives ab.b_2.d.
        helpshift.showFAQ(false, false, Collections.emptyMap(), tags, 0, false, false, false);
        assertEquals("contact us disabled", ab.b_2.b, shownFaqOptions().get("enableContactUs"));
        helpshift.showFAQ(true, false, Collections.emptyMap(), tags, 9, false, false, false);
        assertEquals("an unknown origin", ab.b_2.c, shownFaqOptions().get("enableContactUs"));
        helpshift.showFAQ(true, false, Collections.emptyMap(), tags, 3, false, false, false);
        assertEquals("contact us enabled from its origin", ab.b_2.d, shownFaqOptions().get("enableContactUs"));
    }

    @Test
    public void newConversationReachesNative() {
        NativeLog log = NativeLog.start();
        helpshift.showConversation();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Running the started SupportActivity is what leads to the new-conversation callback
        // awaited next.
        Robolectric.buildActivity(SupportActivity.class, started).setup();
        log.await("native ZHelpshift.nativeOnNewConversation()");
    }

    @Test
    public void notificationCountReachesNative() {
        NativeLog log = NativeLog.start();
        // The count arrives through the main looper, so it is idled before awaiting a count of 0.
        helpshift.getNotificationCountFromRemote();
        shadowOf(Looper.getMainLooper()).idle();
        log.await("native ZHelpshift.nativeReceivedNotificationCount(0)");
    }
}
