/* Stand-in for the Adjust SDK's deep link wrapper. */
package com.adjust.sdk;

import android.net.Uri;

public class AdjustDeeplink {
    final Uri uri;

    public AdjustDeeplink(Uri uri) {
        this.uri = uri;
    }
}
