/* Stand-in for the Facebook SDK's exception (obfuscated name as called). */
package com.facebook;

public class s_2 extends RuntimeException {
    public s_2(String message) {
        super(message);
    }
}
