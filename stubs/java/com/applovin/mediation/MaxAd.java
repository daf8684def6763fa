// Stand-in for AppLovin MAX's loaded ad, as its listeners read it.
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;

    public MaxAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        return "local";
    }

    @Override
    public String toString() {
        return "MaxAd(" + adUnitId + ")";
    }
}
