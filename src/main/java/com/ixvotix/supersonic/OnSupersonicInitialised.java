package com.ixvotix.supersonic;

/** Posted on the bus once the IronSource SDK start has been scheduled. */
public class OnSupersonicInitialised {}
