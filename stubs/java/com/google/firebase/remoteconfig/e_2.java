/* Stand-in for Firebase Remote Config's update listener registration (obfuscated name as called). */
package com.google.firebase.remoteconfig;

public interface e_2 {
    void remove();
}
