package app.config;

import com.zf3.analytics.AdjustAnalytics;

/**
 * Starts the services that must run from the application's start, before any activity:
 * attribution tracking. ZApplication.onCreate calls it once the context is registered.
 */
public class ServiceInitializer {
    public static void initTrackingAndSupport() {
        AdjustAnalytics.init();
    }
}
