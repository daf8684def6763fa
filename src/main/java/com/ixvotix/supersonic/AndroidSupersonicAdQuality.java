/*
 * Initializes IronSource Ad Quality once on the current activity and forwards user ids to it. An
 * id set before init is held and applied during init, and only the latest one is kept.
 */
package com.ixvotix.supersonic;

import android.app.Activity;

import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;

import appcontext.AppContextHolder;

public class AndroidSupersonicAdQuality {

    /**
     * Holds the last id passed to setUserId before init; cleared once applied.
     */
    private static String s_pendingUserId;
    private static boolean s_isInitialized;

    public static void init() {
        if (!s_isInitialized) {
            Activity activity = AppContextHolder.getInstance().getActivity();
            IronSourceAdQuality.getInstance().initialize(activity, "YOUR_IRONSOURCE_APP_KEY");
            s_isInitialized = true;
            if (s_pendingUserId != null) {
                setUserIdInternal(s_pendingUserId);
                s_pendingUserId = null;
            }
        }
    }

    public static void setUserId(String userId) {
        if (s_isInitialized) {
            setUserIdInternal(userId);
        } else {
            // Overwrites any earlier pending id, so only the last one reaches the SDK.
            s_pendingUserId = userId;
        }
    }

    private static void setUserIdInternal(String userId) {
        IronSourceAdQuality.getInstance().changeUserId(userId);
    }
}
