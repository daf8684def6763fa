// Stand-in for the IronSource SDK's user segment: keeps what it is given.
package com.ironsource.mediationsdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores values unchecked; a repeated custom key replaces its value, and only the segment name
 * reads back.
 */
public class IronSourceSegment {
    private String segmentName;
    private int age;
    private String gender;
    private boolean isPaying;
    private double iapTotal;
    private long userCreationDate;
    private final Map<String, String> custom = new HashMap<>();

    public String getSegmentName() {
        return segmentName;
    }

    public void setSegmentName(String segmentName) {
        this.segmentName = segmentName;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setIsPaying(boolean isPaying) {
        this.isPaying = isPaying;
    }

    public void setIAPTotal(double iapTotal) {
        this.iapTotal = iapTotal;
    }

    public void setUserCreationDate(long userCreationDate) {
        this.userCreationDate = userCreationDate;
    }

    public void setCustom(String key, String value) {
        custom.put(key, value);
    }
}
