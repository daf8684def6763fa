/* Stand-in for an Adjust SDK listener interface. */
package com.adjust.sdk;

public interface OnSessionTrackingFailedListener {
    void onSessionTrackingFailed(AdjustSessionFailure failure);
}
