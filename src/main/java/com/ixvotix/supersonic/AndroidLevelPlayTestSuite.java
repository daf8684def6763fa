/*
 * Launches the IronSource test suite on the current activity once an OnSupersonicInitialised event
 * has arrived and isEnabled allows it. The constructor subscribes to the app event bus, and
 * cleanup or activity destruction unsubscribes. While isEnabled returns false, launch only logs a
 * warning.
 */
package com.ixvotix.supersonic;

import com.ironsource.mediationsdk.IronSource;
import com.zf3.core.ZLog;
import com.zf3.core.events.GameActivityOnDestroyCalled;

import appcontext.AppContextHolder;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

public class AndroidLevelPlayTestSuite
{
    private static final String Tag = "AndroidLevelPlayTestSuite";
    /**
     * Set by OnSupersonicInitialised, which SupersonicInitializer posts right after queuing the
     * SDK start, and never reset.
     */
    private boolean m_supersonicInitialized = false;

    public AndroidLevelPlayTestSuite()
    {
        AppContextHolder.getInstance().getEventBus().register(this);
    }

    public void cleanup()
    {
        AppContextHolder.getInstance().getEventBus().unregister(this);
    }

    public void launch() throws JSONException
    {
        if (!m_supersonicInitialized)
        {
            ZLog.writeWarningAlt(Tag,"Trying to launch Test Suite, but Supersonic SDK is not initialized yet");
            return;
        }
        if (!isEnabled())
        {
            ZLog.writeWarningAlt(Tag,"Trying to launch Test Suite, but it's not enabled in the ZBuildConfig");
            return;
        }

        IronSource.launchTestSuite(AppContextHolder.getInstance().getActivity());
    }

    @Subscribe
    public void onMainActivityDestroyed(GameActivityOnDestroyCalled e)
    {
        AppContextHolder.getInstance().getEventBus().unregister(this);
    }

    @Subscribe
    public void onSupersonicInitialised(OnSupersonicInitialised e)
    {
        m_supersonicInitialized = true;
    }

    public boolean isEnabled()
    {
        return false;
    }
}
