package com.ixvotix.supersonic;

import com.ironsource.mediationsdk.logger.IronSourceError;

/**
 * Receives an ad request's outcome; the wrapper calls at most one method per request.
 */
public interface SupersonicRequestListener {

    void onInterstitialRequestSucceeded();
    void onInterstitialRequestFailed(IronSourceError error);
}
