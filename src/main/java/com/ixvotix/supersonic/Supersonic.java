/*
 * Sets the IronSource segment name on the segment definition stored in preferences, or on a fresh
 * segment when none is stored or it can't be read, and applies it.
 */
package com.ixvotix.supersonic;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceSegment;

class Supersonic {

    public void setSegment(String segmentName)
    {
        IronSourceSegment segmentDefinition = SupersonicInitializer.getSegmentDefinition();

        if (segmentDefinition == null) {
            segmentDefinition = new IronSourceSegment();
        }

        segmentDefinition.setSegmentName(segmentName);

        IronSource.setSegment(segmentDefinition);
    }
}
