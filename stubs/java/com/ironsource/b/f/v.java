// Stand-in for the older IronSource SDK's rewarded video listener (obfuscated name, as
// IronSourceInterstitial implements it).
package com.ironsource.b.f;

import com.ironsource.b.d.b_2;
import com.ironsource.b.e.i;

public interface v {
    void onRewardedVideoAdOpened();

    void onRewardedVideoAdClosed();

    void onRewardedVideoAvailabilityChanged(boolean available);

    void onRewardedVideoAdStarted();

    void onRewardedVideoAdEnded();

    void onRewardedVideoAdRewarded(i placement);

    void onRewardedVideoAdShowFailed(b_2 error);
}
