/*
 * Stand-in for the Facebook SDK's access token (obfuscated names as called): a token of the
 * local user, made by the login stand-in; the current one is kept for the process.
 */
package com.facebook;

public final class AccessToken {
    private static volatile AccessToken current;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    /** The current token, or null when no one is logged in. */
    public static AccessToken j() {
        return current;
    }

    public static void setCurrent(AccessToken token) {
        current = token;
    }

    /** The token's text. */
    public String A() {
        return token;
    }
}
