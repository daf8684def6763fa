package com.ixvotix.supersonic;

import com.ironsource.mediationsdk.logger.IronSourceError;

/**
 * Receives show events; rejected or failed shows arrive through onInterstitialError, and a closed
 * ad through onInterstitialEnded.
 */
public interface SupersonicShowListener {

    void onInterstitialClicked();
    void onInterstitialEnded();
    void onInterstitialError(IronSourceError error);
    void onInterstitialStarted();
}
