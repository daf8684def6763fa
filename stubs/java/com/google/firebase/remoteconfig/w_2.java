/*
 * Stand-in for Firebase Remote Config's value (obfuscated names as called): a string with its
 * source (0 static, 1 default, 2 remote), read as long b(), double c(), string d(), boolean e().
 * A static value reads as 0, 0.0, "" and false.
 */
package com.google.firebase.remoteconfig;

import java.util.Locale;

public class w_2 {
    private final String value;
    private final int source;

    w_2(String value, int source) {
        this.value = value;
        this.source = source;
    }

    public int getSource() {
        return source;
    }

    public long b() {
        return source == p_2.SOURCE_STATIC ? 0 : Long.parseLong(value.trim());
    }

    public double c() {
        return source == p_2.SOURCE_STATIC ? 0 : Double.parseDouble(value.trim());
    }

    public String d() {
        return value;
    }

    public boolean e() {
        switch (value.trim().toLowerCase(Locale.ROOT)) {
            case "1":
            case "true":
            case "yes":
            case "on":
                return true;
        }
        return false;
    }
}
