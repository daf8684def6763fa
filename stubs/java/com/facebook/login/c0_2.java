/* Stand-in for the Facebook SDK's login result (obfuscated names as called). */
package com.facebook.login;

import com.facebook.AccessToken;

public class c0_2 {
    private final AccessToken accessToken;

    public c0_2(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /** The new token. */
    public AccessToken g() {
        return accessToken;
    }
}
