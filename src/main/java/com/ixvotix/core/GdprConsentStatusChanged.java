package com.ixvotix.core;

/** Posted on the ad bus when the user's consent changes; read it again from AndroidAdSettings. */
public class GdprConsentStatusChanged {}
