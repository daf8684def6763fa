/* Stand-in for the Facebook SDK's Graph response (obfuscated names as called). */
package com.facebook;

import org.json.JSONObject;

public class o0_2 {
    private final JSONObject json;
    private final FacebookRequestError error;

    public o0_2(JSONObject json, FacebookRequestError error) {
        this.json = json;
        this.error = error;
    }

    /** The answer, or null on an error. */
    public JSONObject i() {
        return json;
    }

    /** The error, or null. */
    public FacebookRequestError g() {
        return error;
    }
}
