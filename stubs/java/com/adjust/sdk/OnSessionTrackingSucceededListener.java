/* Stand-in for an Adjust SDK listener interface. */
package com.adjust.sdk;

public interface OnSessionTrackingSucceededListener {
    void onSessionTrackingSucceeded(AdjustSessionSuccess success);
}
