/*
 * Stand-in for Firebase Analytics (obfuscated names as called): records what it is given (events,
 * user id, user properties, default event parameters) for whoever reads it. The app instance id is
 * generated locally once, and again after a reset.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseAnalytics {
    public static class Param {
        public static final String AD_FORMAT = "ad_format";
        public static final String AD_PLATFORM = "ad_platform";
        public static final String AD_SOURCE = "ad_source";
        public static final String AD_UNIT_NAME = "ad_unit_name";
        public static final String CURRENCY = "currency";
        public static final String VALUE = "value";
    }

    private static FirebaseAnalytics instance;

    /** Logged events: name and parameters. */
    public final List<Pair<String, Bundle>> events = new ArrayList<>();
    public final Map<String, String> userProperties = new HashMap<>();
    public Bundle defaultEventParameters;
    public String userId;
    private String appInstanceId = newId();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The app instance id. */
    public synchronized Task<String> a() {
        return Tasks.forResult(appInstanceId);
    }

    /** Clears what was recorded and makes a new app instance id. */
    public synchronized void d() {
        events.clear();
        userProperties.clear();
        defaultEventParameters = null;
        userId = null;
        appInstanceId = newId();
    }

    public synchronized void g(Bundle parameters) {
        defaultEventParameters = parameters;
    }

    public synchronized void j(String name, String value) {
        userProperties.put(name, value);
    }

    public synchronized void logEvent(String name, Bundle parameters) {
        events.add(new Pair<>(name, parameters));
    }

    public synchronized void setUserId(String id) {
        userId = id;
    }
}
