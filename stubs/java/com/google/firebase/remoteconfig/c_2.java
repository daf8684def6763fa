/* Stand-in for Firebase Remote Config's config update (obfuscated name as called): the changed keys. */
package com.google.firebase.remoteconfig;

import java.util.Set;

public class c_2 {
    private final Set<String> updatedKeys;

    c_2(Set<String> updatedKeys) {
        this.updatedKeys = updatedKeys;
    }

    public Set<String> b() {
        return updatedKeys;
    }
}
