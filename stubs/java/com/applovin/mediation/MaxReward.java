// Stand-in for AppLovin MAX's reward of a rewarded ad.
package com.applovin.mediation;

public class MaxReward {
    public String getLabel() {
        return "reward";
    }

    public int getAmount() {
        return 1;
    }
}
