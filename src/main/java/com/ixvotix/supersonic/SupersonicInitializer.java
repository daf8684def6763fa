/*
 * Gates IronSource SDK start-up on the ad context, the activity, a user id or the advertising id,
 * and an optional native delayed-init check, and keeps IronSource consent and pause/resume in step
 * with app events. initialize creates the single instance, whose constructor pushes consent, sets
 * debug hooks, subscribes to both event buses and makes a first attempt if the advertising id is
 * known. Every attempt goes through tryToInitSuperSonic, which sets m_initializationStarted before
 * queuing the SDK start on the ad thread, so the start is queued at most once. The queued task
 * sets the user id, applies the stored segment definition and then calls IronSource.init.
 */
package com.ixvotix.supersonic;

import android.app.Activity;
import android.util.JsonReader;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceSegment;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ixvotix.core.AdvertisingId;
import com.ixvotix.core.AndroidAdSettings;
import com.ixvotix.core.GdprConsentStatusChanged;
import com.ixvotix.core.ZAdContext;
import com.zf3.core.ZLog;
import com.zf3.core.events.GameActivityOnDestroyCalled;
import com.zf3.core.events.GameActivityOnPauseCalled;
import com.zf3.core.events.GameActivityOnResumeCalled;
import com.zf3.preferences.AndroidPreferences;

import appcontext.AppContextHolder;

import java.io.IOException;
import java.io.StringReader;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Singleton that starts the IronSource SDK once a user id is set or the advertising id is known,
 * and the ad context, the activity and the optional delayed-init gate allow it.
 */
public class SupersonicInitializer
{
    private static final String TAG = "SupersonicInitializer";
    private static SupersonicInitializer s_instance;
    /**
     * Set only in tryToInitSuperSonic just before the start task is queued, so true means started,
     * not finished.
     */
    private boolean m_initializationStarted = false;
    /**
     * Set through setUserId; when non-null it is used instead of the advertising id as the
     * IronSource user id.
     */
    private String m_userId;
    /**
     * Preferences key for the segment definition, stored as a JSON object.
     */
    private static final String SegmentDefinitionKey = "ironsource::segment_definition";

    /**
     * A second call only logs. s_instance stays null when the ad context, AndroidAdSettings or the
     * activity is missing, so a later call can try again.
     */
    public static synchronized void initialize()
    {
        if (s_instance != null)
        {
            ZLog.writeWarningAlt(TAG, "Supersonic SDK is already initialized.");
            return;
        }

        ZAdContext adContext = AppContextHolder.getInstance().get(ZAdContext.class);
        if (adContext == null)
        {
            ZLog.writeError(TAG, "Supersonic SDK can't be initialized because there is no ad context.");
            return;
        }
        AndroidAdSettings adSettings = AppContextHolder.getInstance().get(AndroidAdSettings.class);
        if (adSettings == null)
        {
            ZLog.writeError(TAG, "Supersonic SDK can't be initialized because native part is not ready.");
            return;
        }
        if (AppContextHolder.getInstance().getActivity() == null)
        {
            ZLog.writeError(TAG, "Supersonic SDK can't be initialized because activity is not set.");
            return;
        }

        s_instance = new SupersonicInitializer(adContext);
    }

    public static synchronized boolean isInitialized()
    {
        // True as soon as the start task is queued, possibly before IronSource.init has run on the
        // ad thread.
        return s_instance != null && s_instance.m_initializationStarted;
    }

    public static synchronized void setUserId(String userId)
    {
        // Before initialize has created the instance, the id is dropped rather than kept for
        // later.
        if (s_instance != null)
        {
            s_instance.m_userId = userId;
            // This retry can start the SDK even while the advertising id is still unknown.
            s_instance.tryToInitSuperSonic();
        }
    }

    private SupersonicInitializer(ZAdContext adContext)
    {
        ZLog.writeInfoAlt(TAG, "Initializing Supersonic module...");

        Activity activity = AppContextHolder.getInstance().getActivity();
        // Returning here leaves an instance that is subscribed to no bus, so only setUserId can
        // still trigger an attempt.
        if (activity == null)
        {
            ZLog.writeError(TAG, "SupersonicInitializer: activity is not set.");
            return;
        }

        if (adContext.isDebug()) {
            IronSource.setLogListener((tag, message, logLevel) -> ZLog.writeDebug("Supersonic_"+tag.toString(), message));
            IronSource.setSegmentListener(segmentName -> ZLog.writeDebug("Supersonic", "onSegmentReceived: " + segmentName));
            IronSource.setAdaptersDebug(true);
            IntegrationHelper.validateIntegration(activity);
        }

        AndroidAdSettings adSettings = AppContextHolder.getInstance().get(AndroidAdSettings.class);
        // Consent is pushed before any start attempt; adSettings was checked for null in
        // initialize just before construction.
        IronSource.setConsent(adSettings.nativeIsConsentGiven());

        // The instance is registered on both the ad event bus and the app event bus, so its
        // handlers can receive events from either.
        adContext.getAdEventBus().register(this);

        // Start-up is also retried on advertising-id updates, on TryInitSupersonicSdk events and
        // from setUserId. Each attempt needs a user id or the advertising id.
        if (adContext.getAdvertisingId() != null)
        {
            tryToInitSuperSonic();
        }

        AppContextHolder.getInstance().getEventBus().register(this);
    }

    /**
     * Delivered on the main thread; each call stops early once start-up has begun.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdvertisingIdUpdated(AdvertisingId.Updated e)
    {
        tryToInitSuperSonic();
    }

    /**
     * Runs on a background thread and keeps working after start-up, so later consent changes still
     * reach the SDK.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onGdprConsentStatusChanged(GdprConsentStatusChanged e)
    {
        AndroidAdSettings adSettings = AppContextHolder.getInstance().get(AndroidAdSettings.class);
        if (adSettings == null)
        {
            ZLog.writeError(TAG, "Couldn't set GDPR consent status: missing AndroidAdSettings.");
            return;
        }

        IronSource.setConsent(adSettings.nativeIsConsentGiven());
    }

    @Subscribe
    public void onMainActivityDestroyed(GameActivityOnDestroyCalled e)
    {
        // Only the app event bus registration is dropped; the ad event bus registration made in
        // the constructor stays.
        AppContextHolder.getInstance().getEventBus().unregister(this);
    }

    @Subscribe
    public void onMainActivityPaused(GameActivityOnPauseCalled e)
    {
        // The activity is looked up on each event and skipped when it is gone.
        Activity activity = AppContextHolder.getInstance().getActivity();
        if (activity != null)
        {
            IronSource.onPause(activity);
        }
    }

    @Subscribe
    public void onMainActivityResumed(GameActivityOnResumeCalled e)
    {
        Activity activity = AppContextHolder.getInstance().getActivity();
        if (activity != null)
        {
            IronSource.onResume(activity);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTryInitSupersonicSdk(TryInitSupersonicSdk e)
    {
        tryToInitSuperSonic();
    }

    /**
     * Builds a segment from the JSON stored under SegmentDefinitionKey, or returns null when the
     * key is absent or an IOException occurs while reading. Example:
     * {"name":"vip","gender":1,"creation_date":1000} yields name vip, gender female and a creation
     * date of 1000000 ms; unrecognized keys are skipped.
     */
    protected static IronSourceSegment getSegmentDefinition() {
        AndroidPreferences preferences = new AndroidPreferences();
        if (!preferences.hasKey(SegmentDefinitionKey)) return null;

        String jsonSegmentDefinition = preferences.getString(SegmentDefinitionKey, "");

        JsonReader jsonReader = new JsonReader(new StringReader(jsonSegmentDefinition));
        IronSourceSegment segment = new IronSourceSegment();

        try {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String key = jsonReader.nextName();
                if (key.equals("name")) {
                    String value = jsonReader.nextString();

                    ZLog.writeDebug(TAG, String.format("Segment definition setup: [name:%s]", value));
                    segment.setSegmentName(value);
                } else if (key.equals("age")) {
                    int value = jsonReader.nextInt();

                    ZLog.writeDebug(TAG, String.format("Segment definition setup: [age:%d]", value));
                    segment.setAge(value);
                } else if (key.equals("gender")) {
                    int value = jsonReader.nextInt();

                    ZLog.writeDebug(TAG, String.format("Segment definition setup: [gender:%d]", value));
                    // Any positive number maps to female; zero or a negative number maps to male.
                    segment.setGender(value > 0 ? "female" : "male");
                } else if (key.equals("paying")) {
                    boolean value = jsonReader.nextBoolean();

                    ZLog.writeDebug(TAG, String.format("Segment definition setup: [paying:%b]", value));
                    segment.setIsPaying(value);
                } else if (key.equals("iaps")) {
                    int value = jsonReader.nextInt();

                    ZLog.writeDebug(TAG, String.format("Segment definition setup: [iaps:%d]", value));
                    segment.setIAPTotal(value);
                } else if (key.equals("creation_date")) {
                    long value = jsonReader.nextLong();

                    // segment needs timestamp in milliseconds
                    ZLog.writeDebug(TAG, String.format("Segment definition setup: [creation_date:%d]", value));
                    segment.setUserCreationDate(value * 1000L);
                } else if (key.equals("custom")) {
                    // custom is a nested object; each of its values is read as a string and set
                    // under its own key.
                    jsonReader.beginObject();
                    while (jsonReader.hasNext()) {
                        String customKey = jsonReader.nextName();
                        String customValue = jsonReader.nextString();

                        ZLog.writeDebug(TAG, String.format("Segment definition setup: [%s:%s]", customKey, customValue));
                        segment.setCustom(customKey, customValue);
                    }
                    jsonReader.endObject();
                } else {
                    // unexpected format: skip any value
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();

            return segment;

        } catch (IOException e) {
            ZLog.writeError(TAG, String.format("Segment definition setup: JSON error(s) encountered: %s", e.getMessage()));
            return null;
        }
    }

    /**
     * Each failed check only logs and returns without setting m_initializationStarted, so a later
     * advertising-id update, TryInitSupersonicSdk event or setUserId call retries. Once all checks
     * pass, the flag is set and the SDK start is queued on the ad thread.
     */
    private synchronized void tryToInitSuperSonic()
    {
        ZLog.writeDebug(TAG, "Trying to initialize Supersonic SDK.");

        if (m_initializationStarted)
        {
            ZLog.writeDebug(TAG, "Already initializing.");
            return;
        }

        ZAdContext adContext = AppContextHolder.getInstance().get(ZAdContext.class);
        if (adContext == null)
        {
            ZLog.writeWarningAlt(TAG, "Supersonic SDK can't be initialized because there is no ad context.");
            return;
        }

        if (AppContextHolder.getInstance().getActivity() == null)
        {
            ZLog.writeError(TAG, "Supersonic SDK can't be initialized because activity is not set.");
            return;
        }

        // Example: after setUserId("p1") the SDK gets p1 even when an advertising id is known;
        // without a user id it falls back to the advertising id.
        String userId = m_userId != null ? m_userId : adContext.getAdvertisingId();
        if (userId == null)
        {
            ZLog.writeWarningAlt(TAG, "Can't initialize Supersonic - aAdvertising id is empty!");
            return;
        }

        // The native gate applies only when an AndroidDelayedInit is registered in the app
        // context; when its check refuses, the attempt waits for notifyTryInit, which posts
        // TryInitSupersonicSdk.
        AndroidDelayedInit delayedInit = AppContextHolder.getInstance().get(AndroidDelayedInit.class);
        if (null != delayedInit){
            ZLog.writeDebug(TAG, "Delayed initialisation enabled.");
            if (!delayedInit.nativeCanInit())
            {
                return;
            }
        }
        else {
            ZLog.writeDebug(TAG, "Delayed initialisation disabled.");
        }


        // Set before queuing and under this method's lock, so any attempt arriving while the
        // ad-thread task is pending stops at the first check.
        m_initializationStarted = true;

        adContext.runOnAdThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The user id and segment are applied before IronSource.init within this one task.
                IronSource.setUserId(userId);

                setupSegmentDefinition();

                // Caution: You cannot initialize using the Application Context but using the Activity Context
                IronSource.init(AppContextHolder.getInstance().getActivity(), "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO);

                ZLog.writeDebug(TAG, "Supersonic SDK initialized.");
            }
        });

        // Posted on the calling thread right after queuing, so listeners such as
        // AndroidLevelPlayTestSuite can receive it before IronSource.init has run.
        AppContextHolder.getInstance().getEventBus().post(new OnSupersonicInitialised());
    }

    /**
     * Called from the ad-thread task, so the preferences are read when start-up runs, not when the
     * instance was built.
     */
    private static void setupSegmentDefinition() {
        IronSourceSegment segment = getSegmentDefinition();
        if (segment != null) {
            IronSource.setSegment(segment);
        } else {
            ZLog.writeDebug(TAG, "No segment definition found");
        }
    }
}
