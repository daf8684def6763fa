package com.ixvotix.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zf.utils.ExecutorFactory;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.Executor;

import appcontext.AppContextHolder;

/**
 * What the ad bridges share: the ad event bus (a bus of its own, apart from the app's), the advertising id, one
 * background thread for SDK work, the debug flag and the connection check. Native code creates
 * it; it registers itself in the registry, where the bridges look it up.
 */
public class ZAdContext {
    private final boolean m_isDebug;
    private final Executor m_adThread = ExecutorFactory.create(1, 30);
    private final EventBus m_adEventBus = new EventBus();
    private volatile String m_advertisingId;

    public ZAdContext(boolean isDebug) {
        m_isDebug = isDebug;
        AppContextHolder.getInstance().register(ZAdContext.class, this);
    }

    public EventBus getAdEventBus() {
        return m_adEventBus;
    }

    /** Null until the id is known. */
    public String getAdvertisingId() {
        return m_advertisingId;
    }

    /** Keeps the id and posts AdvertisingId.Updated on the ad bus. */
    public void setAdvertisingId(String advertisingId) {
        m_advertisingId = advertisingId;
        getAdEventBus().post(new AdvertisingId.Updated());
    }

    public void runOnAdThread(Runnable runnable) {
        m_adThread.execute(runnable);
    }

    public boolean isDebug() {
        return m_isDebug;
    }

    public boolean hasInternetConnection() {
        ConnectivityManager manager = (ConnectivityManager) AppContextHolder.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
