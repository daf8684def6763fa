/*
 * Declares an empty public class with no members or behavior.
 */
package com.ixvotix.applovinmax;

public class OnApplovinMaxInitialised {}
