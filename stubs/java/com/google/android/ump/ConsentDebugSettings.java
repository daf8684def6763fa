// Stand-in for UMP's debug settings and their builder: a debug geography and test device ids.
package com.google.android.ump;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the geography and test device ids but, unlike UMP's class with isTestDevice, offers no
 * accessor, so nothing reads them.
 */
public class ConsentDebugSettings {
    public static final int DEBUG_GEOGRAPHY_EEA = 1;
    public static final int DEBUG_GEOGRAPHY_NOT_EEA = 2;

    private final int debugGeography;
    private final List<String> testDeviceHashedIds;

    private ConsentDebugSettings(Builder builder) {
        debugGeography = builder.debugGeography;
        testDeviceHashedIds = new ArrayList<>(builder.testDeviceHashedIds);
    }

    public static class Builder {
        private int debugGeography;
        private final List<String> testDeviceHashedIds = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder setDebugGeography(int geography) {
            debugGeography = geography;
            return this;
        }

        public Builder addTestDeviceHashedId(String hashedId) {
            testDeviceHashedIds.add(hashedId);
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings(this);
        }
    }
}
