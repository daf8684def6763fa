/*
 * Stand-in for Firebase Remote Config's service object, under the obfuscated name its callers use:
 * a small working replacement of the remote-config server and client. Defaults, fetched and active
 * values, value sources, the minimum fetch interval, the last fetch status and time and the update
 * listeners are real. A fetch reads the local JSON file named by the system property
 * "remoteconfig.file" (one object of key: value); a missing or unreadable file is a failed fetch.
 * A fetch that brings values other than the active ones tells the update listeners which keys
 * changed. Values live in memory for the process.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class p_2 {
    static final int SOURCE_STATIC = 0;
    static final int SOURCE_DEFAULT = 1;
    static final int SOURCE_REMOTE = 2;
    static final int STATUS_NO_FETCH_YET = 0;
    static final int STATUS_SUCCESS = -1;
    static final int STATUS_FAILURE = 1;

    private static final p_2 instance = new p_2();

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    /** Values of the last successful fetch not yet activated, or null. */
    private Map<String, String> fetched;
    private final List<d_2> listeners = new ArrayList<>();
    private v_2 settings = new v_2.b_2().c();
    private int lastFetchStatus = STATUS_NO_FETCH_YET;
    private long lastFetchTime = 0;
    private boolean fetchedOnce = false;

    /** The values of the last fetch: status c() and the time of the last successful fetch a(). */
    public static class Info {
        private final int status;
        private final long time;

        Info(int status, long time) {
            this.status = status;
            this.time = time;
        }

        public int c() {
            return status;
        }

        public long a() {
            return time;
        }
    }

    public static p_2 t() {
        return instance;
    }

    /** Activates the fetched values; the result tells whether there were new ones. */
    public synchronized Task<Boolean> j() {
        if (fetched == null) {
            return Tasks.forResult(false);
        }
        active.clear();
        active.putAll(fetched);
        fetched = null;
        return Tasks.forResult(true);
    }

    /** Fetches with the configured minimum interval, then activates. */
    public synchronized Task<Boolean> o() {
        Task<Void> fetch = m();
        return fetch.isSuccessful() ? j() : Tasks.forException(fetch.getException());
    }

    public synchronized Task<Void> m() {
        return n(settings.minimumFetchIntervalSeconds);
    }

    /** Fetches unless the last successful fetch is younger than the interval. */
    public synchronized Task<Void> n(long minimumFetchIntervalSeconds) {
        long now = System.currentTimeMillis();
        if (fetchedOnce && now - lastFetchTime < minimumFetchIntervalSeconds * 1000) {
            return Tasks.forResult(null);
        }
        Map<String, String> values = new HashMap<>();
        try {
            JSONObject json = new JSONObject(new String(
                    Files.readAllBytes(Paths.get(String.valueOf(System.getProperty("remoteconfig.file")))),
                    StandardCharsets.UTF_8));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, String.valueOf(json.get(key)));
            }
        } catch (IOException | JSONException | RuntimeException e) {
            lastFetchStatus = STATUS_FAILURE;
            return Tasks.forException(new r_2("Fetch failed: " + e, e));
        }
        fetched = values;
        fetchedOnce = true;
        lastFetchStatus = STATUS_SUCCESS;
        lastFetchTime = now;

        Set<String> changed = new HashSet<>(active.keySet());
        changed.addAll(values.keySet());
        changed.removeIf(key -> Objects.equals(active.get(key), values.get(key)));
        if (!changed.isEmpty()) {
            for (d_2 listener : new ArrayList<>(listeners)) {
                listener.a(new c_2(changed));
            }
        }
        return Tasks.forResult(null);
    }

    public synchronized e_2 k(d_2 listener) {
        listeners.add(listener);
        return () -> {
            synchronized (p_2.this) {
                listeners.remove(listener);
            }
        };
    }

    /** Every key with a default or an active value. */
    public synchronized Map<String, w_2> p() {
        Set<String> keys = new HashSet<>(defaults.keySet());
        keys.addAll(active.keySet());
        Map<String, w_2> all = new HashMap<>();
        for (String key : keys) {
            all.put(key, z(key));
        }
        return all;
    }

    /** The active value, else the default, else the static value (source 0). */
    public synchronized w_2 z(String key) {
        if (active.containsKey(key)) {
            return new w_2(active.get(key), SOURCE_REMOTE);
        }
        if (defaults.containsKey(key)) {
            return new w_2(defaults.get(key), SOURCE_DEFAULT);
        }
        return new w_2("", SOURCE_STATIC);
    }

    public synchronized Info s() {
        return new Info(lastFetchStatus, lastFetchTime);
    }

    public synchronized void M(v_2 settings) {
        this.settings = settings;
    }

    public synchronized void P(Map<String, Object> defaults) {
        this.defaults.clear();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            this.defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }
}
