/*
 * Stand-in for the loyalty SDK's entry point (sdk.wappier.com.WappierSdk), with only the members
 * that its ConnectivityChangeReceiver calls: the context and the settings store over it.
 */
package sdk.wappier.com;

import android.content.Context;

import unnamed.SettingsStore;

public final class WappierSdk {
    private static final WappierSdk instance = new WappierSdk();

    public static SettingsStore settings;

    private WappierSdk() {
    }

    public static WappierSdk getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        settings = new SettingsStore(context);
    }
}
