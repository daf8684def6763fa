// Stand-in for the older IronSource SDK's placement (obfuscated name, as IronSourceInterstitial uses it).
package com.ironsource.b.e;

public class i {
    private final String placementName;

    public i(String placementName) {
        this.placementName = placementName;
    }

    @Override
    public String toString() {
        return placementName;
    }
}
