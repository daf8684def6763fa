package com.ixvotix.core;

/** The device's advertising id as the ad framework knows it (ZAdContext.getAdvertisingId()). */
public class AdvertisingId {
    /** Posted on the ad bus when the advertising id becomes known or changes. */
    public static class Updated {}
}
