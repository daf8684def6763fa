// Stand-in for the IronSource SDK's placement, which a rewarded video's reward comes with.
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String placementName;

    public Placement(String placementName) {
        this.placementName = placementName;
    }

    @Override
    public String toString() {
        return "Placement(" + placementName + ")";
    }
}
