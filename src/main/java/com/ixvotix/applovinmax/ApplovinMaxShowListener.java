package com.ixvotix.applovinmax;

/**
 * Receives show events; rejected or failed shows arrive through onAdError, and a hidden ad through
 * onAdEnded(true).
 */
public interface ApplovinMaxShowListener {

    void onAdError(String errorMessage);
    void onAdStarted();
    void onAdClicked();
    void onAdEnded(boolean completed);
}
