/* Stand-in for Firebase Remote Config's config update listener (obfuscated names as called). */
package com.google.firebase.remoteconfig;

public interface d_2 {
    void a(c_2 update);

    void b(r_2 error);
}
