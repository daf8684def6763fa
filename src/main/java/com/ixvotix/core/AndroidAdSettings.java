package com.ixvotix.core;

import appcontext.AppContextHolder;

/**
 * The ad settings that native code keeps. Native code creates it; it registers itself in the
 * registry, where the ad bridges look it up.
 */
public class AndroidAdSettings {
    public AndroidAdSettings() {
        AppContextHolder.getInstance().register(AndroidAdSettings.class, this);
    }

    /** Tells the ad bridges that the consent changed: they read nativeIsConsentGiven() again. */
    public void notifyConsentStatusChanged() {
        AppContextHolder.getInstance().getEventBus().post(new GdprConsentStatusChanged());
    }

    public native boolean nativeIsConsentGiven();
}
