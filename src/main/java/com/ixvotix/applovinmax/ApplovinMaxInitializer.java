/*
 * Starts the AppLovin MAX SDK at most once per process. initialize() creates the singleton only
 * when an ad context, AndroidAdSettings and an activity are registered. The constructor pushes
 * the consent flag, registers itself on the ad event bus and the service event bus, and may
 * attempt a start. tryToInitApplovinMax() is re-run by setUserId(), advertising-id updates and
 * TryInitApplovinMaxSdk events. It proceeds only once a user id or advertising id, ad context and
 * activity all exist, then marks the attempt started and runs SDK initialization through
 * runOnAdThread. On completion it posts OnApplovinMaxInitialised, and in debug builds it opens
 * the mediation debugger.
 */
package com.ixvotix.applovinmax;

import android.app.Activity;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.ixvotix.core.AdvertisingId;
import com.ixvotix.core.AndroidAdSettings;
import com.ixvotix.core.GdprConsentStatusChanged;
import com.ixvotix.core.ZAdContext;
import com.zf3.core.ZLog;
import com.zf3.core.events.GameActivityOnDestroyCalled;
import com.zf3.core.events.GameActivityOnPauseCalled;
import com.zf3.core.events.GameActivityOnResumeCalled;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import appcontext.AppContextHolder;

public class ApplovinMaxInitializer {

    private static final String TAG = "ApplovinMaxInitializer";

    /**
     * Guarded by the class lock through the synchronized static methods. Once set, it is never
     * cleared.
     */
    private static ApplovinMaxInitializer s_instance = null;

    private String m_userId;
    /**
     * Becomes true when the SDK start is posted, not when it completes, and nothing resets it.
     */
    private boolean m_initializationStarted = false;

    private ApplovinMaxInitializer(ZAdContext context) {
        ZLog.info(TAG, "Initializing AppLovin MAX module...");
        Activity activity = AppContextHolder.getInstance().getActivity();
        if (activity == null) {
            ZLog.error(TAG, "ApplovinMaxInitializer: activity is not set.");
            return;
        }

        // Safe to dereference here because initialize() checked that AndroidAdSettings is
        // registered before constructing this object.
        AppLovinPrivacySettings.setHasUserConsent(AppContextHolder.getInstance().get(AndroidAdSettings.class).nativeIsConsentGiven(), activity);

        context.getAdEventBus().register(this);
        if (context.getAdvertisingId() != null) {
            // If the advertising id is known already, try to init the SDK right away.
            // Otherwise onAdvertisingIdUpdated() calls tryToInitApplovinMax() once it arrives.
            tryToInitApplovinMax();
        }
        // This is the second bus the instance is passed to, after the ad bus above.
        AppContextHolder.getInstance().getEventBus().register(this);
    }

    /**
     * Synchronized on the class, so two concurrent calls cannot both create an instance.
     */
    public static synchronized void initialize() {
        if (s_instance != null) {
            ZLog.warning(TAG, "AppLovin MAX SDK is already initialized.");
            return;
        }

        ZAdContext context = AppContextHolder.getInstance().get(ZAdContext.class);
        if (context == null) {
            ZLog.error(TAG, "AppLovin MAX SDK can't be initialized because there is no ad context.");
            return;
        }

        if (AppContextHolder.getInstance().get(AndroidAdSettings.class) == null) {
            ZLog.error(TAG, "AppLovin MAX SDK can't be initialized because native part is not ready.");
            return;
        }

        if (AppContextHolder.getInstance().getActivity() == null) {
            ZLog.error(TAG, "AppLovin MAX SDK can't be initialized because activity is not set.");
            return;
        }

        s_instance = new ApplovinMaxInitializer(context);
    }

    /**
     * Returns true as soon as an attempt has been posted. Use the OnApplovinMaxInitialised event
     * to know the SDK has finished.
     */
    public static synchronized boolean isInitialized() {
        return s_instance != null && s_instance.m_initializationStarted;
    }

    /**
     * Has no effect before initialize() has created the instance, so call it afterwards. A
     * different id set after the attempt started is stored but never reaches the SDK.
     */
    public static synchronized void setUserId(String userId) {
        if (s_instance != null) {
            s_instance.m_userId = userId;
            s_instance.tryToInitApplovinMax();
        }
    }

    private synchronized void tryToInitApplovinMax() {
        ZLog.debug(TAG, "Trying to initialize AppLovin MAX SDK.");
        if (m_initializationStarted) {
            ZLog.debug(TAG, "Already initializing.");
            return;
        }

        ZAdContext context = AppContextHolder.getInstance().get(ZAdContext.class);
        if (context == null) {
            ZLog.warning(TAG, "AppLovin MAX SDK can't be initialized because there is no ad context.");
            return;
        }

        Activity activity = AppContextHolder.getInstance().getActivity();
        if (activity == null) {
            ZLog.error(TAG, "AppLovin MAX SDK can't be initialized because activity is not set.");
            return;
        }

        String userId = m_userId;
        if (userId == null) {
            userId = context.getAdvertisingId();
        }

        if (userId == null) {
            ZLog.warning(TAG, "Can't initialize AppLovin MAX - advertising id is empty!");
            return;
        }

        // Set before posting, so triggers that arrive while the SDK is starting return at the
        // check above. A failed SDK start is therefore not retried by this class.
        m_initializationStarted = true;
        // The SDK itself is initialized on the ad thread.
        String finalUserId = userId;
        context.runOnAdThread(() -> {
            AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
            sdk.getSettings().setUserIdentifier(finalUserId);

            if (context.isDebug()) {
                sdk.getSettings().setVerboseLogging(true);
            }

            sdk.initialize(AppLovinSdkInitializationConfiguration.builder("YOUR_APPLOVIN_SDK_KEY", activity).setMediationProvider("max")
                        .build(),
                    (AppLovinSdkConfiguration configuration) -> {
                        // OnApplovinMaxInitialised is created only in this completion callback, so
                        // it marks real completion.
                        ZLog.debug(TAG, "AppLovin MAX SDK initialized.");
                        AppContextHolder.getInstance().getEventBus().post(new OnApplovinMaxInitialised());

                        if (context.isDebug() == true) {
                            // The activity is looked up again because the one captured earlier may
                            // have changed while the SDK started. The debugger is posted to that
                            // activity's UI thread.
                            Activity currentActivity = AppContextHolder.getInstance().getActivity();
                            if (currentActivity != null) {
                                currentActivity.runOnUiThread(() -> {
                                    sdk.showMediationDebugger();
                                });
                            }
                        }
                    });
        });
    }

    /**
     * Delivered on the main thread. After the first attempt has started, these events return at
     * the started check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdvertisingIdUpdated(AdvertisingId.Updated event) {
        tryToInitApplovinMax();
    }

    // Passes the changed consent status on to the SDK.
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onGdprConsentStatusChanged(GdprConsentStatusChanged event) {

        // Looked up on every event, not cached. The update is skipped with an error log if the
        // settings are gone.
        AndroidAdSettings androidAdSettings = AppContextHolder.getInstance().get(AndroidAdSettings.class);
        if (androidAdSettings == null) {
            ZLog.error(TAG, "Couldn't set GDPR consent status: missing AndroidAdSettings.");
            return;
        }

        AppLovinPrivacySettings.setHasUserConsent(androidAdSettings.nativeIsConsentGiven(), AppContextHolder.getInstance().getActivity());
    }

    @Subscribe
    public void onMainActivityPaused(GameActivityOnPauseCalled event) {

    }

    @Subscribe
    public void onMainActivityResumed(GameActivityOnResumeCalled event) {

    }

    /**
     * Only the service event bus gets unregister(this) here; the ad event bus is not touched.
     */
    @Subscribe
    public void onMainActivityDestroyed(GameActivityOnDestroyCalled event) {
        AppContextHolder.getInstance().getEventBus().unregister(ApplovinMaxInitializer.this);
    }

    /**
     * Lets other code request another start attempt through the event bus. It is handled on the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTryInitApplovinMaxSdk(TryInitApplovinMaxSdk event) {
        tryToInitApplovinMax();
    }
}
