package com.ixvotix.supersonic;

import android.app.Activity;

import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;

import appcontext.AppContextHolder;

/**
 * Holds back changeUserId until the Ad Quality SDK is initialized. Only the last id set before
 * init is kept, and init applies it.
 */
public class AndroidSupersonicAdQuality {

    private static String m_pendingUserId;
    private static boolean m_isInitialized;

    public static void init() {
        // Initializes at most once; later calls do nothing.
        if (!m_isInitialized) {
            Activity activity = AppContextHolder.getInstance().getActivity();
            IronSourceAdQuality.getInstance().initialize(activity, "YOUR_IRONSOURCE_APP_KEY");
            m_isInitialized = true;
            if (m_pendingUserId != null) {
                setUserIdInternal(m_pendingUserId);
                m_pendingUserId = null;
            }
        }
    }

    public static void setUserId(String userId) {
        if (m_isInitialized) {
            setUserIdInternal(userId);
        } else {
            m_pendingUserId = userId;
        }
    }

    private static void setUserIdInternal(String userId) {
        IronSourceAdQuality.getInstance().changeUserId(userId);
    }
}
