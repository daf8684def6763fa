/* Stand-in for Firebase Remote Config's exception (obfuscated name as called). */
package com.google.firebase.remoteconfig;

public class r_2 extends Exception {
    r_2(String message, Throwable cause) {
        super(message, cause);
    }
}
