package com.ixvotix.applovinmax;

/**
 * Receives an interstitial request's outcome; the wrapper calls at most one method per request.
 */
public interface ApplovinMaxRequestListener {

    void onAdRequestSucceeded();
    void onAdRequestFailed(String errorMessage);
}
