/* Stand-in for an Adjust SDK listener interface. */
package com.adjust.sdk;

public interface OnSdkVersionReadListener {
    void onSdkVersionRead(String sdkVersion);
}
