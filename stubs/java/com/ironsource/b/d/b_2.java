// Stand-in for the older IronSource SDK's error (obfuscated name, as IronSourceInterstitial uses it).
package com.ironsource.b.d;

public class b_2 {
    private final int code;
    private final String message;

    public b_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "errorCode:" + code + ", errorMessage:" + message;
    }
}
