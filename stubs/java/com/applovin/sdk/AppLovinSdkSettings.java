// Stand-in for the AppLovin SDK's settings (an ad service, not rebuilt): keeps what it is given.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private String userIdentifier;
    private boolean verboseLogging;

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }
}
