// Stand-in for the IronSource Ad Quality SDK (an ad service, not rebuilt): initialises at once and
// keeps the user id.
package com.ironsource.adqualitysdk.sdk;

import android.app.Activity;

public class IronSourceAdQuality {
    private static final IronSourceAdQuality instance = new IronSourceAdQuality();

    private String userId;

    public static IronSourceAdQuality getInstance() {
        return instance;
    }

    public void initialize(Activity activity, String appKey) {
    }

    public void changeUserId(String userId) {
        this.userId = userId;
    }
}
