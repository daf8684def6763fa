/*
 * Part of the Facebook SDK stand-in (no SDK class): the one local user whom the login stand-in
 * signs in and about whom the Graph stand-in answers, with the user's friends (none unless a
 * test adds some).
 */
package com.facebook;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class LocalProfile {
    public static final String ID = "1000";
    public static final String NAME = "Local Player";

    /** The friends' names by id. */
    public static final Map<String, String> friends = Collections.synchronizedMap(new LinkedHashMap<>());

    private LocalProfile() {
    }
}
