/*
 * Stand-in for the Facebook SDK's settings (obfuscated name as called). The switch that ZFacebook
 * sets at its start changes nothing in these stand-ins.
 */
package com.facebook;

public final class e0_2 {
    public static void v0(boolean enabled) {
    }
}
