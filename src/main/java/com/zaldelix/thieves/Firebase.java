/*
 * Bridges remote config and FirebaseAnalytics to native code. Asynchronous operations take a
 * callBackId from native, and on task completion they report back through nativeOnFetchComplete or
 * nativeOnStringResult with that same id. Successful completions on the three task paths, and on
 * config update notifications, stamp lastActivateTime. Failures funnel into the shared
 * fetchFailures counter. Synchronous getters read values directly and fall back to the caller's
 * default. The update listener is held in a field, so adding it is idempotent and removing it
 * allows a later re-add.
 */
package com.zaldelix.thieves;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.installations.j_2;
import com.google.firebase.remoteconfig.c_2;
import com.google.firebase.remoteconfig.d_2;
import com.google.firebase.remoteconfig.e_2;
import com.google.firebase.remoteconfig.p_2;
import com.google.firebase.remoteconfig.r_2;
import com.google.firebase.remoteconfig.v_2;
import com.google.firebase.remoteconfig.w_2;
import com.zf3.core.ZLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import appcontext.AppContextHolder;

public class Firebase {
    private final static String TAG = "Firebase-RC";
    private final p_2 remoteConfig;
    private e_2 configListener;
    /**
     * Wall-clock milliseconds of the last successful completion on the stamping paths. It stays 0
     * until the first one.
     */
    private long lastActivateTime = 0;
    /**
     * Counts failures from every fetch-style operation and from update listener errors. Nothing
     * resets it.
     */
    private int fetchFailures = 0;

    private final FirebaseAnalytics analytics;

    public Firebase() {
        analytics = FirebaseAnalytics.getInstance(AppContextHolder.getInstance().getActivity());
        remoteConfig = p_2.t();
    }

    // == Java methods
    private void onFetchComplete(int callBackId, boolean isSuccessful, String operationName) {
        if (!isSuccessful) {
            ++fetchFailures;
        }

        ZLog.info(TAG, operationName + ": " + (isSuccessful ? "SUCCESS" : "FAILED"));
        nativeOnFetchComplete(callBackId, isSuccessful);
    }

    public void activateRemoteConfig(int callBackId) {
        remoteConfig.j().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                if (task.isSuccessful()) {
                    lastActivateTime = System.currentTimeMillis();
                }
                onFetchComplete(callBackId, task.isSuccessful(), "activate");
            }
        });
    }

    public void addOnConfigUpdateListener() {
        // Returns early so repeated calls register only one listener. removeConfigUpdateListener
        // sets the field back to null, which allows a fresh registration.
        if (configListener != null) {
            return;
        }

        configListener = remoteConfig.k(new d_2() {
            @Override
            public void a(@NonNull c_2 update) {
                // Each update notification runs a j() task. The changed keys reach native only if
                // that task succeeds. A failure here is silent: it is neither counted in
                // fetchFailures nor reported to native.
                remoteConfig.j().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }

                        lastActivateTime = System.currentTimeMillis();
                        Set<String> set = update.b();
                        // toArray with an empty array argument returns a new array of the set's
                        // size. An empty update set therefore sends native an empty array.
                        String[] paramsChanged = set.toArray(new String[]{});
                        nativeOnConfigUpdate(paramsChanged);
                    }
                });
            }

            @Override
            public void b(@NonNull r_2 error) {
                ++fetchFailures;
                ZLog.warning(TAG, "Config update error: " + error.getMessage());
            }
        });
    }

    public void fetchAndActivateRemoteConfig(int callBackId) {
        remoteConfig.o().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                if (task.isSuccessful()) {
                    lastActivateTime = System.currentTimeMillis();
                }
                onFetchComplete(callBackId, task.isSuccessful(), "fetchAndActivate");
            }
        });
    }

    public void fetchRemoteConfig(int callBackId) {
        // Unlike the other task paths, this one never touches lastActivateTime; it only reports
        // success or failure.
        remoteConfig.m().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                onFetchComplete(callBackId, task.isSuccessful(), "fetch");
            }
        });
    }

    public void forceFetchAndActivateRemoteConfig(int callBackId) {
        // onSuccessTask runs the j() step only if n(0) succeeded. If n(0) fails, the chained task
        // fails too, so the listener reports failure and lastActivateTime is left unchanged.
        remoteConfig.n(0)
                .onSuccessTask(new SuccessContinuation<Void, Boolean>() {
                    @NonNull
                    @Override
                    public Task<Boolean> then(Void aVoid) {
                        return remoteConfig.j();
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            lastActivateTime = System.currentTimeMillis();
                        }
                        onFetchComplete(callBackId, task.isSuccessful(), "forceFetchAndActivate");
                    }
                });
    }

    public HashMap<String, String> getAllValues() {
        // Builds a fresh map on each call. Every value is converted with d(), the same accessor
        // getStringValue uses, so the results match per-key string reads.
        HashMap<String, String> values = new HashMap<>();
        Map<String, w_2> allValues = remoteConfig.p();
        for (Map.Entry<String, w_2> entry : allValues.entrySet()) {
            values.put(entry.getKey(), entry.getValue().d());
        }
        return values;
    }

    public void getAnalyticsAppInstanceId(int callBackId) {
        analytics.a()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // An empty string stands for failure or a null result. This way native
                        // always gets exactly one callback per request.
                        String id = "";
                        if (task.isSuccessful() && task.getResult() != null) {
                            id = task.getResult();
                        }
                        ZLog.info(TAG, "Analytics app instance ID: " + id);
                        nativeOnStringResult(callBackId, id);
                    }
                });
    }

    // A value source of 0 means the key has only the static default
    public boolean getBoolValue(String key, boolean defaultValue) {
        w_2 value = remoteConfig.z(key);
        // defaultValue is used only when getSource() is 0. A remote false therefore still wins
        // over a default of true, and the same rule holds in the double, long and string getters.
        return value.getSource() != 0 ? value.e() : defaultValue;
    }

    public double getDoubleValue(String key, double defaultValue) {
        w_2 value = remoteConfig.z(key);
        return value.getSource() != 0 ? value.c() : defaultValue;
    }

    public int getFetchFailureCount() {
        return fetchFailures;
    }

    public void getInstallationId(int callBackId) {
        j_2.t().getId()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        String id = "";
                        if (task.isSuccessful() && task.getResult() != null) {
                            id = task.getResult();
                        }
                        ZLog.info(TAG, "Installation ID: " + id);
                        nativeOnStringResult(callBackId, id);
                    }
                });
    }

    public long getLastActivateTime() {
        return lastActivateTime;
    }

    public int getLastFetchStatus() {
        // Status codes map as -1 to 0, 1 to 1 and 2 to 2. Any other value, for example 5, falls
        // through to 3.
        switch (remoteConfig.s().c()) {
            case -1:
                // success
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
        }
        return 3;
    }

    public long getLastFetchTime() {
        return remoteConfig.s().a();
    }

    public long getLongValue(String key, long defaultValue) {
        w_2 value = remoteConfig.z(key);
        return value.getSource() != 0 ? value.b() : defaultValue;
    }

    public String getStringValue(String key, String defaultValue) {
        w_2 value = remoteConfig.z(key);
        return value.getSource() != 0 ? value.d() : defaultValue;
    }

    public void removeConfigUpdateListener() {
        if (configListener == null) {
            return;
        }
        configListener.remove();
        configListener = null;
    }

    public void resetAnalyticsData() {
        analytics.d();
    }

    public void setConfigSettings(long minimumFetchInterval) {
        v_2 settings = new v_2.b_2()
                .g(minimumFetchInterval)
                .c();
        remoteConfig.M(settings);
    }

    public void setDefaultEventParameters(HashMap<String, Object> params) {
        Bundle bundle = new Bundle();
        // Only String, Integer, Long, Double and Boolean values are copied. Other types, such as
        // Float, and null values fail every instanceof test and are skipped without notice.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String) {
                bundle.putString(entry.getKey(), (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(entry.getKey(), (int) value);
            } else if (value instanceof Long) {
                bundle.putLong(entry.getKey(), (long) value);
            } else if (value instanceof Double) {
                bundle.putDouble(entry.getKey(), (double) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(entry.getKey(), (boolean) value);
            }
        }
        analytics.g(bundle);
    }

    public void setRemoteConfigDefaults(HashMap<String, Object> params) {
        // Passes a copy, so later changes to the caller's map do not reach what was handed over.
        remoteConfig.P(new HashMap<>(params));
        ZLog.info(TAG, "Defaults set: " + params.size() + " parameters");
    }

    public void setUserProperty(String name, String value) {
        analytics.j(name, value);
    }

    // == Native methods
    private native void nativeOnConfigUpdate(String[] params);
    private native void nativeOnFetchComplete(int callbackId, boolean success);
    private native void nativeOnStringResult(int callBackId, String result);
}
