/* Stand-in for an Adjust SDK listener interface. */
package com.adjust.sdk;

public interface OnEventTrackingSucceededListener {
    void onEventTrackingSucceeded(AdjustEventSuccess success);
}
