// Stand-in for the IronSource SDK's integration check: with no adapters there is nothing to check.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
    }
}
