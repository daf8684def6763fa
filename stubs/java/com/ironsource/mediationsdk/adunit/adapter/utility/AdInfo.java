// Stand-in for the IronSource SDK's description of an ad, handed to the LevelPlay listeners.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
    private final String adUnit;

    public AdInfo(String adUnit) {
        this.adUnit = adUnit;
    }

    @Override
    public String toString() {
        return "AdInfo(" + adUnit + ")";
    }
}
