package com.ixvotix.supersonic;

/** Posted on the bus to ask SupersonicInitializer for another start attempt. */
public class TryInitSupersonicSdk {}
