/* Stand-in for an Adjust SDK listener interface. */
package com.adjust.sdk;

public interface OnAdidReadListener {
    void onAdidRead(String adid);
}
