/*
 * Connects an ad-mediation framework's interstitial flow to a video SDK held in a static field.
 * loadAd copies the ad response's XML attributes into instance fields. initialize takes
 * client-supplied parameters, or a server pair saved earlier in SharedPreferences, and calls
 * initializer. initializer creates the shared SDK object and listener once and records whether the
 * last successful setup used client or server values. requestIntersitialNewAd runs the server
 * values through initializeHandler before reporting to the framework listener, and
 * displayInterstitial attaches a full-screen FrameLayout to the activity's content view and hands
 * it to the SDK. The static flags and two preference keys carry setup state across adapter
 * instances.
 */
package com.admarvel.android.admarvelyumeadapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelAd.AdType;
import com.admarvel.android.ads.AdMarvelAdapter;
import com.admarvel.android.ads.AdMarvelAdapterListener;
import com.admarvel.android.ads.AdMarvelInterstitialAdapterListener;
import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelUtils.SDKAdNetwork;
import com.admarvel.android.ads.AdMarvelXMLElement;
import com.admarvel.android.ads.AdMarvelXMLReader;
import com.admarvel.android.ads.Utils;
import com.admarvel.android.ads.nativeads.AdMarvelNativeAd;
import com.admarvel.android.util.Logging;
import com.c.a.b.ae;
import com.c.a.b.ag;
import com.c.a.b.au;
import com.c.a.b.bk_2;
import com.c.a.b.bl;
import com.c.a.b.bn;
import com.c.a.b.bo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class AdMarvelYuMeAdapter extends AdMarvelAdapter {
    /**
     * Holds the last client-supplied "appId|serverUrl" pair. updateIfDifferClientInitParams writes
     * it and initializeHandler compares against it.
     */
    private static final String CLIENT_INIT_PARAMS_KEY = "yume_client_init_params";
    /**
     * Holds the server-side "appId|serverUrl" pair written by storeServerInitParams. When this key
     * is present, initialize overrides the client app id and server url with it.
     */
    private static final String SERVER_INIT_PARAMS_KEY = "yume_server_init_params";
    private static final String PREFERENCES_NAME = "admarvel_preferences";

    /*
     * YuMe SDK
     */
    private static bk_2 yumeSdk = null;
    /**
     * Shared by all adapter instances and created only once, in initializer. Later requests rebind
     * it through updateListener and updateActivityContext instead of replacing it.
     */
    private static InternalYuMeInterstitialListener interstitialListener;
    /**
     * Recomputed by calculateStatusBarAndTitleBarHeight on each displayInterstitial call.
     */
    public static int statusAndTitleBarHeight = 0;
    /**
     * A successful initializer call sets exactly one of these flags. initializeHandler can later
     * leave both true. When both are false, getAdAvailablityStatus reports 1 and requests without
     * an Activity fail at once.
     */
    static boolean clientInitialized = false;
    static boolean serverInitialized = false;
    /**
     * Replaced on every displayInterstitial call; resizeAdLayout does nothing while this is null.
     */
    private FrameLayout adLayout;
    /**
     * Raw setting strings taken from the XML or from the client parameter's third segment.
     * setAdParams converts only the non-empty ones into SDK options.
     */
    private String storageSize,adTimeout,videoTimeout,adBlockType,sdkUsageMode,storageMode;
    String appId;
    String serverUrl;
    private String orientation;    
    private String placementId;
    /**
     * Replaced only by a non-empty avail_ttl attribute, so an ad response without one keeps the
     * previous value.
     */
    private String availTtl;
    
    /**
     * Reference of activity Context for this instance of AdMarvelYuMeAdapter.
     */
    private WeakReference<Activity> activityRef;

    /**
     * True only while handleBackKeyPressed is inside its SDK call, so a pause arriving during that
     * call skips c().
     */
    private boolean backKeyPressed = false;

    /**
     * Every load overwrites the setting fields with the XML values, including null when an
     * attribute is absent, except avail_ttl. The returned ad is marked as error 306 unless both
     * domainid and serverurl are non-empty.
     */
    @Override
    protected AdMarvelAd loadAd(AdMarvelAd adMarvelAd, AdMarvelXMLReader adMarvelXMLReader) {
        Logging.log("YuMe SDK Adapter - loadAd");
        AdMarvelXMLElement rootElement = adMarvelXMLReader.getParsedXMLData();
        appId = rootElement.getAttributes().get("domainid");
        serverUrl = rootElement.getAttributes().get("serverurl");

        adBlockType = rootElement.getAttributes().get("adblocktype");
        adTimeout = rootElement.getAttributes().get("adtimeout");
        videoTimeout = rootElement.getAttributes().get("videotimeout");
        sdkUsageMode = rootElement.getAttributes().get("sdkusagemode");
        storageMode = rootElement.getAttributes().get("storagemode");
        storageSize = rootElement.getAttributes().get("storagesize");
        orientation = rootElement.getAttributes().get("orientation");
        
     // Setting avail_ttl
        String availTtl = rootElement.getAttributes().get("avail_ttl");
        if(availTtl != null && availTtl.length() > 0)
        {
            this.availTtl = availTtl;
        }

        if (appId != null && appId.length() > 0 && serverUrl != null && serverUrl.length() > 0) {
            adMarvelAd.setAppId(appId);
            Activity activity = null;
            if (activityRef != null) {
                activity = activityRef.get();
            }
            if (activity != null) {
                // The runnable gets this adapter and the activity and runs on the UI thread;
                // without an Activity reference from initialize nothing is posted.
                activity.runOnUiThread(new LoadAdRunnable(this, activity));
            } else if (!clientInitialized && !serverInitialized){
                Logging.log("YuMe : Load Ad - Activity context not found.");
            }
        } else {
            adMarvelAd.setAdType(AdType.ERROR);
            adMarvelAd.setErrorCode(306);
            adMarvelAd.setErrorReason("Missing SDK YuMe AppId");
        }

        return adMarvelAd;
    }

    @Override
    public void registerViewForInteraction(View view) {

    }

    @Override
    public void registerViewForInteraction(View[] views) {

    }

    @Override
    public void unregisterView() {

    }

    @Override
    public void handleNotice() {

    }

    /**
     * Native and view-based banner requests are not served by this adapter; both return null.
     */
    @Override
    public Object requestNativeAd(AdMarvelAdapterListener adapterListener,
            AdMarvelNativeAd nativeAd) {
        return null;
    }

    @Override
    protected View requestNewAd(AdMarvelAdapterListener adapterListener, Context context,
            AdMarvelAd adMarvelAd, Map clientParams, int index,
            int totalAds) {
        return null;
    }

    @Override
    protected void requestIntersitialNewAd(AdMarvelInterstitialAdapterListener adapterListener, Context context,
            AdMarvelAd adMarvelAd, Map clientParams, int index,
            int totalAds, String placementId) {
        Logging.log("YuMe Adapter : requestIntersitialNewAd");

        // Only an Activity context goes through the parameter and setup check; any other context
        // falls to the branch below.
        if(context !=null && context instanceof Activity)
        {
        	//Setting avail_ttl value to Admarvel TTL
        	Utils.updateTTlValueFromAdapter(SDKAdNetwork.YUME, context, availTtl);
        	this.placementId=placementId;
            Activity activity =(Activity)context;
            if (activity != null && adMarvelAd!=null && adMarvelAd.getAppId()!=null) {
                ag options = new ag();
                options.b = adMarvelAd.getAppId();
                if (serverUrl != null)
                    options.a = serverUrl;
                setAdParams(options);
                // Uses the same "appId|serverUrl" form as the stored preference values, so plain
                // string equality in initializeHandler detects a change. For appId "A" and
                // serverUrl "B" the key is "A|B".
                String serverKey=appId+"|"+serverUrl;
                // A false result means initializeHandler has just called initializer, so this
                // request fails with 205 and returns. A later request with the same key finds a
                // matching stored value and proceeds, provided that setup succeeded.
                if(!initializeHandler(serverKey, context))
                {
                    Logging.log("YuMe Initalized with pub id - "+ serverKey);
                    adapterListener.onFailedToReceiveInterstitialAd(SDKAdNetwork.YUME,adMarvelAd.getAppId(), 205, AdMarvelUtils.getErrorReason(205), adMarvelAd);
                    Logging.log("YuMe Adapter : onFailedToReceiveInterstitialAd");
                    return;
                }
            } 
        } 
        else if (!clientInitialized && !serverInitialized){
            Logging.log("YuMe : requestIntersitialNewAd - Activity context not found.");
            adapterListener.onFailedToReceiveInterstitialAd(SDKAdNetwork.YUME,adMarvelAd.getAppId(), 205, AdMarvelUtils.getErrorReason(205), adMarvelAd);
            Logging.log("YuMe Adapter : onFailedToReceiveInterstitialAd");
            return;
        }
        if(adMarvelAd!=null)
        {
            // Passes this request's listener, ad, context and placement into the shared listener
            // before it is notified.
            if (interstitialListener != null)
                interstitialListener.updateListener(adapterListener, adMarvelAd, context,placementId);
            try {
                // When h() returns true, the shared listener's onReceiveAd is called directly. A
                // false result or any exception reports failure 205 instead.
                if(yumeSdk.h())
                {
                    interstitialListener.onReceiveAd();
                }
                else
                {
                    adapterListener.onFailedToReceiveInterstitialAd(SDKAdNetwork.YUME,adMarvelAd.getAppId(), 205, AdMarvelUtils.getErrorReason(205), adMarvelAd);
                    Logging.log("YuMe Adapter : Ad is not ready");
                }
            } catch (Exception e) {
                Logging.log(e.getMessage());
                adapterListener.onFailedToReceiveInterstitialAd(SDKAdNetwork.YUME,adMarvelAd.getAppId(), 205, AdMarvelUtils.getErrorReason(205), adMarvelAd);
                Logging.log("YuMe Adapter : Ad is not ready");
            }
        }

    }

    /**
     * Returns 1 when no setup has succeeded, 0 when h() returns true, and 2 otherwise, including
     * when h() throws.
     */
    @Override
    public int getAdAvailablityStatus() {
        int status;
        if(!clientInitialized && !serverInitialized)
        {
            status = 1;
        }
        else
        {
            try {
                if(yumeSdk.h())
                    return 0;
            } catch (Exception e) {
                Logging.log(e.getMessage());
            }
            status = 2;
        }
        return status;
    }
    
    /**
     * Placement and context are ignored; the result depends only on the shared SDK state.
     */
    @Override
    public int getAdAvailablityStatus(String placementId, Context activityContext) {
    	return getAdAvailablityStatus();
    }

    @Override
    public void resume(Activity activity, View adMarvelWebView) {
    }

    @Override
    public void pause(Activity activity, View adMarvelWebView) {
        // While a back-key call is in progress, c() is skipped.
        if(!backKeyPressed)
        {
            // Exceptions from the SDK are logged and swallowed, so lifecycle callbacks never
            // propagate them.
            try {
                yumeSdk.c();
            } catch (au e) {
                Logging.log(e.getMessage());
            } catch (Exception e) {
                Logging.log(e.getMessage());
            }
        }
    }
    
    @Override
    public void setUserId(String userId) {
    }    

    /**
     * Builds its text from the adapter constant and the two SDK lookups below.
     */
    @Override
    public String getAdnetworkSDKVersionInfo() {
        return "admarvel_version: " + AdapterVersion.VERSION + "; yume_sdk_version: "
                + getAdNetworkSDKVersion() + "; date: " + getAdNetworkSDKDate();
    }

    @Override
    public String getAdNetworkSDKVersion() {
        String version = null;
        try {
            if (false) {
                throw (au) null;
            }
            // Creates the SDK object on demand, so the version can be read before any initialize
            // call. initializer later reuses this same instance.
            if (yumeSdk == null)
                yumeSdk = new bl();
            version = yumeSdk.d();
        } catch (au e) {
            Logging.log("YuMe Adapter : " + e.getMessage());
        } catch (Exception e) {
            // Any exception other than au yields null; au is logged and also leaves null.
            version = null;
        }
        return version;
    }

    @Override
    public String getAdapterVersion() {
        return AdapterVersion.VERSION;
    }

    @Override
    public void create(Activity activity) {

    }

    /**
     * Keeps only a weak reference to the activity; loadAd reads it later to reach the UI thread.
     * All failures in this method are logged and swallowed.
     */
    @Override
    public void initialize(Activity activity, Map clientIds) {
        Logging.log("YuMe Adapter : initialize");

        activityRef = new WeakReference<Activity>(activity);
        try {
            SharedPreferences sharedPreferences = getAdMarvelPreferences(activity);
            boolean isServerInit = false;

            String initParmas = null;
            ag options = new ag();

            // The client value is "appId|serverUrl" or "appId|serverUrl|settings", looked up under
            // the YUME network key.
            if ((clientIds != null && (clientIds.containsKey(SDKAdNetwork.YUME)))) {
                initParmas = (String) clientIds.get(SDKAdNetwork.YUME);
                String[] params = initParmas.split("\\|");
                if(params.length == 2 || params.length==3) {
                    // Only the first two segments are saved under the client key; the settings
                    // segment is not persisted.
                    updateIfDifferClientInitParams(sharedPreferences, params[0] + "|" + params[1]);
                    appId=params[0];
                    serverUrl=params[1];
                    options.b = appId;
                    options.a = serverUrl;
                    // A third segment such as "adTimeout:10,videoTimeout:5" is parsed into the
                    // setting fields. It is parsed before setAdParams runs, so those values reach
                    // the options.
                    if(params.length==3)
                        setAdParamValues(params[2]);
                    setAdParams(options);
                    // If a server pair was stored earlier, it overrides the client app id and
                    // server url, and setup counts as server init. Settings from the client's
                    // third segment still apply because setAdParams reads them from the fields.
                    if (canInitilizewithServerInitParams(sharedPreferences)) {
                        String serverInitParams = sharedPreferences.getString(SERVER_INIT_PARAMS_KEY, null);
                        params = serverInitParams.split("\\|");
                        appId=params[0];
                        serverUrl=params[1];
                        options.b = appId;
                        options.a = serverUrl;
                        setAdParams(options);
                        isServerInit = true;
                    }
                }
            } else {
                // With no client entry, only a previously stored server pair can start the SDK.
                initParmas = sharedPreferences.getString(SERVER_INIT_PARAMS_KEY, null);
                if (initParmas != null) {
                    String[] params = initParmas.split("\\|");
                    appId=params[0];
                    serverUrl=params[1];
                    options.b = appId;
                    options.a = serverUrl;
                    setAdParams(options);
                    isServerInit = true;
                }
            }

            // initializer runs only when some parameter string was found, from either the client
            // map or preferences.
            if (activity != null && null != initParmas) {
                initializer(options, activity, isServerInit);
            }
        } catch (Exception e) {
            Logging.log(Log.getStackTraceString(e));
        }

    }    
    
	/**
	 * Converts only the non-empty setting strings; a field left null or empty keeps whatever
	 * default the options object holds. Unparsable numbers are printed and skipped.
	 */
	private void setAdParams(ag options) {
		Logging.log("YuMe Adapter: setAdParams");
	    if (options != null) {
	        if(storageSize != null && storageSize.length() > 0)
	        {
	            try
	            {
	                // Storage size is parsed as a float with no range check, so "2.5" becomes 2.5.
	                float size = Float.parseFloat(storageSize);
	                options.j=size;
	            }
	            catch(Exception e)
	            {
	                e.printStackTrace();
	            }
	        }
	        if(adTimeout != null && adTimeout.length() > 0)
	        {
	            try
	            {
	                int timeout = Integer.parseInt(adTimeout);
	                // Accepted range is 4 to 60 inclusive: "10" sets d to 10, while "3" or "90"
	                // leave d unchanged.
	                if(timeout>=4 && timeout<=60)
	                    options.d = timeout;
	            }
	            catch(Exception e)
	            {
	                e.printStackTrace();
	            }
	        }
	        if(videoTimeout != null && videoTimeout.length() > 0)
	        {
	            try
	            {
	                int timeout = Integer.parseInt(videoTimeout);
	                // Accepted range is 3 to 60 inclusive, so "3" is accepted here although it
	                // would be rejected as an ad timeout.
	                if(timeout>=3 && timeout<=60)
	                options.e = timeout;
	            }
	            catch(Exception e)
	            {
	                e.printStackTrace();
	            }
	        }
	        // Matching ignores case, and an unrecognised ad block type falls back to PREROLL.
	        if(adBlockType != null && adBlockType.length() > 0)
	        {
	            if(adBlockType.equalsIgnoreCase("preroll"))
	                options.u=ae.PREROLL;
	            else if(adBlockType.equalsIgnoreCase("postroll"))
	                options.u=ae.POSTROLL;
	            else if(adBlockType.equalsIgnoreCase("midroll"))
	                options.u=ae.MIDROLL;
	            else if(adBlockType.equalsIgnoreCase("none"))
	                options.u=ae.NONE;
	            else
	                options.u=ae.PREROLL; // For Default Value
	        }
	        if(sdkUsageMode != null && sdkUsageMode.length() > 0)
	        {
	            // An unrecognised usage mode falls back to PREFETCH_MODE. An unrecognised storage
	            // mode below leaves o untouched instead.
	            if(sdkUsageMode.equalsIgnoreCase("prefetch"))
	                options.t=bn.PREFETCH_MODE;
	            else if(sdkUsageMode.equalsIgnoreCase("streaming"))
	                options.t=bn.STREAMING_MODE;
	            else if(sdkUsageMode.equalsIgnoreCase("none"))
	                options.t=bn.NONE;
	            else
	                options.t=bn.PREFETCH_MODE;// For Default Value;
	        }
	        if(storageMode != null && storageMode.length() > 0)
	        {
	            if(storageMode.equalsIgnoreCase("internal"))
	                options.o=bo.INTERNAL_STORAGE;
	            else if(storageMode.equalsIgnoreCase("external"))
	                options.o=bo.EXTERNAL_STORAGE;
	            else if(storageMode.equalsIgnoreCase("none"))
	                options.o=bo.NONE;
	        }
	    }
	}
	/**
	 * Parses comma-separated key:value pairs into the setting fields, matching keys without regard
	 * to case. Pieces without exactly one colon are dropped, unknown keys are ignored, and for a
	 * repeated key the later one wins in the map. For example, "adTimeout:10,foo,videoTimeout:5"
	 * sets adTimeout to "10" and videoTimeout to "5" and drops "foo".
	 */
	private void setAdParamValues(String value) {
		Logging.log("YuMe Adapter : setadParams");
	    if (value != null && value.length() > 0) {
	        String[] rules = value.split(",");
	        Map<String,String> map=new HashMap <String,String>();
	        for (int i = 0; i < rules.length; i++) {
	            String[] singleRule = rules[i].split(":");
	            if (singleRule.length == 2 && singleRule[0] != null && singleRule[1] != null) {
	                map.put(singleRule[0], singleRule[1]);
	            }
	        }
	        Iterator<Entry<String, String>> entries = map.entrySet().iterator();
	        while (entries.hasNext()) {
	            Entry<String, String> entry = entries.next();
	            Logging.log("Parsing entry :" + entry.getKey()+" : "+entry.getValue());
	            if(entry.getKey().equalsIgnoreCase("storageSize"))
	                storageSize=entry.getValue();
	            else if(entry.getKey().equalsIgnoreCase("adTimeout"))
	                adTimeout=entry.getValue();
	            else if(entry.getKey().equalsIgnoreCase("videoTimeout"))
	                videoTimeout=entry.getValue();
	            else if(entry.getKey().equalsIgnoreCase("adblocktype"))
	                adBlockType=entry.getValue();
	            else if(entry.getKey().equalsIgnoreCase("sdkusagemode"))
	                sdkUsageMode=entry.getValue();
	            else if(entry.getKey().equalsIgnoreCase("storagemode"))
	                storageMode=entry.getValue();
	            // Removing each entry through the iterator leaves the local map empty after the
	            // loop.
	            entries.remove();
	        }
	    }
	}

    /**
     * Returns true when the current setup can be kept, and false after it has called initializer
     * with the new pair. A null context gives null preferences and returns true without any
     * action. Each re-init first saves the key as the server pair, so the next call with the same
     * key matches.
     */
    final boolean initializeHandler(String initParmas, Context context) {
        boolean alreadyInitialized = true;
        SharedPreferences preferences = getAdMarvelPreferences(context);
        if (preferences != null) {
            // With server values already in use, re-initialization happens only when the stored
            // server pair is missing or differs from the key.
            if (serverInitialized) {
                String prevSeverInitParams = preferences.getString(SERVER_INIT_PARAMS_KEY, null);
                if (prevSeverInitParams == null || !initParmas.equals(prevSeverInitParams)) {
                    storeServerInitParams(preferences, initParmas);
                    ag options = new ag();
                    setAdParams(options);
                    options.b = appId;
                    options.a = serverUrl;
                    initializer(options, context, true);                     
                    alreadyInitialized = false;
                }
            } else if (clientInitialized) {
                String prevClientInitParams = preferences.getString(CLIENT_INIT_PARAMS_KEY, null);
                // When the key equals the stored client pair, the SDK is already set up with those
                // values. Only the server flag is raised, which leaves both flags true, and no
                // re-init occurs.
                if (prevClientInitParams != null && initParmas.equals(prevClientInitParams)) {
                    storeServerInitParams(preferences, initParmas);
                    serverInitialized = true;                        
                } else {
                    storeServerInitParams(preferences, initParmas);
                    ag options = new ag();
                    setAdParams(options);
                    options.b = appId;
                    options.a = serverUrl;
                    initializer(options, context, true);
                    alreadyInitialized = false;
                }
            } else if (!clientInitialized && !serverInitialized) {
                storeServerInitParams(preferences, initParmas);
                ag options = new ag();
                setAdParams(options);
                options.b = appId;
                options.a = serverUrl;
                initializer(options, context, true);
                alreadyInitialized = false;
            }
        }
        return alreadyInitialized;
    }

    private boolean canInitilizewithServerInitParams(SharedPreferences preferences) {
        // Null preferences also count as yes.
        return preferences == null || preferences.getString(SERVER_INIT_PARAMS_KEY, null) != null;
    }

    /**
     * Casts the context to Activity; a non-Activity throws, the exception is caught, and the flags
     * stay as they were. The listener and SDK object are created only on the first call, while
     * a(options, listener) runs on every call. A failed call keeps the previous flags.
     */
    private void initializer(ag options, Context context, boolean serverInit) {
        boolean success=false;
        try {
            Activity activity = (Activity) context;
            if (options != null && activity != null) {
                if(interstitialListener==null)
                {
                    interstitialListener=new InternalYuMeInterstitialListener(this, activity, placementId);
                    interstitialListener.updateActivityContext(activity);
                }
                if(yumeSdk == null)
                {
                    yumeSdk = new bl();
                    Logging.log("YuMe adapter: YuMe SDK instantiated...");
                }
                success = yumeSdk.a(options,interstitialListener);
                Logging.log("Initializing YuMe:"+success +"; appId: "+options.b);                
            }

            if(success)
            {
                // On success, exactly one flag is left set, according to the source of the values.
                if(serverInit)
                {
                    serverInitialized=true;
                    clientInitialized=false;
                }
                else
                {
                    serverInitialized=false;
                    clientInitialized=true;
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * commit writes synchronously, so a read right after this call sees the new pair.
     */
    private void storeServerInitParams(SharedPreferences sharedPreferences, String value) {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(SERVER_INIT_PARAMS_KEY, value);
            editor.commit();
        }
    }

    /**
     * Writes only when the stored client pair is missing or different.
     */
    private void updateIfDifferClientInitParams(SharedPreferences preferences, String clientParams) {
        if (preferences != null) {
            String savedValue = preferences.getString(CLIENT_INIT_PARAMS_KEY, null);
            if (savedValue == null || !savedValue.equals(clientParams)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(CLIENT_INIT_PARAMS_KEY, clientParams);
                editor.commit();
            }
        }
    }

    private SharedPreferences getAdMarvelPreferences(Context context) {
        SharedPreferences sharedPreferences = null;
        if (context != null) {
            sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    private String getAdNetworkSDKDate() {
        return "2015-08-17";
    }

    @Override
    protected void cleanupView(View view) {
    }

    @Override
    public Object loadNativeAd(AdMarvelNativeAd nativeAd, AdMarvelXMLReader reader) {
        return null;
    }

    @Override
    public void destroy(View view) {
    }

    @Override
    public void handleClick() {

    }

    /**
     * The flag is set around e() so that a pause triggered during the call does not also call c().
     * The finally block clears it even when e() throws.
     */
    @Override
    public void handleBackKeyPressed(Activity activity) {
        backKeyPressed = true;
        try {
            yumeSdk.e();
        } catch (au e) {
            Logging.log(e.getMessage());
        } catch (Exception e) {
            Logging.log(e.getMessage());
        } finally {
            backKeyPressed = false;
        }
    }
    
    @Override
    public void start(Activity activity, View adView) {
    }
    
    @Override
    public void stop(Activity activity, View adView) {
    }   

    @Override
    public void handleConfigChanges(Activity activity,Configuration newConfig)
    {
        Logging.log("YuMe Adapter - handleConfigChanges");
        // A fixed orientation from the ad response takes priority. It is re-applied on each
        // configuration change, and the layout is resized to the new display size.
        if(orientation != null && orientation.equalsIgnoreCase("Portrait") && activity != null)
        {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            resizeAdLayout(activity);
        }
        else if(orientation != null && orientation.equalsIgnoreCase("Landscape") && activity != null)
        {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            resizeAdLayout(activity);
        }
        else if(newConfig!=null)
        {
            // Without a fixed orientation, only landscape and portrait changes resize the layout;
            // undefined and square are only logged.
            switch(newConfig.orientation) {
            case Configuration.ORIENTATION_UNDEFINED:
                Logging.log("Yume Adapter : handleConfigChanges : ORIENTATION_UNDEFINED");
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                Logging.log("Yume Adapter : handleConfigChanges : ORIENTATION_LANDSCAPE");
                resizeAdLayout(activity);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                Logging.log("Yume Adapter : handleConfigChanges : ORIENTATION_PORTRAIT");
                resizeAdLayout(activity);
                break;
            case Configuration.ORIENTATION_SQUARE:
                Logging.log("Yume Adapter : handleConfigChanges : ORIENTATION_SQUARE");
                break;
            }
        }       
    }

    @Override
    public void handleImpression() {
    }

    /**
     * Returns true only when the SDK's h() returns true and a(adLayout) completes without
     * throwing. The shared listener is first pointed at this activity.
     */
    @Override
    protected boolean displayInterstitial(Activity activity, boolean autoDisplay) {
        Logging.log("YuMe SDK Adapter - displayInterstitial");
        if(activity!=null)
        {
            if(interstitialListener != null)
                interstitialListener.updateActivityContext(activity);
            // With no network, the listener closes the interstitial, or the activity is finished
            // if no listener exists, and false is returned.
            if(!AdMarvelUtils.isNetworkAvailable(activity))
            {
                 Logging.log("YuMe SDK Adapter - closing ad due to internet unavailability");
                 if(interstitialListener != null)
                     interstitialListener.closeInterstitial();
                 else
                     activity.finish();
                 return false;
            }
            ViewGroup rootLayout = (ViewGroup) activity.getWindow().findViewById(android.R.id.content);            
            // A new layout is created on every call, and the bar heights are recalculated before
            // it is added.
            adLayout = new FrameLayout(activity);            
            calculateStatusBarAndTitleBarHeight(activity);
            if(rootLayout != null)
            {
                rootLayout.removeView(adLayout);
                rootLayout.addView(adLayout);
            }
            // The layout is sized to the full display before the SDK receives it.
            resizeAdLayout(activity);
            try {
                if(yumeSdk != null && yumeSdk.h())
                {
                    yumeSdk.a(adLayout);
                    // Orientation is locked only after the SDK has the layout, then the layout is
                    // resized again because the display dimensions may swap.
                    if(orientation != null)
                    {
                        if(orientation.equalsIgnoreCase("Portrait"))
                        {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            resizeAdLayout(activity);
                        }
                        else if(orientation.equalsIgnoreCase("Landscape"))
                        {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            resizeAdLayout(activity);
                        }
                    }
                    return true;
                }
            } catch (Exception e) {
                Logging.log(e.getMessage());
            }
        }
        return false;
    }
 
    /**
     * Sets the layout to the display's full pixel size and creates FrameLayout.LayoutParams when
     * none are attached. For example, a 1080x1920 display gives 1080x1920, and after rotation the
     * new metrics give 1920x1080.
     */
    void resizeAdLayout(Activity activity) {
        if(activity == null)
            return;
        
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics(); 
        display.getMetrics(displayMetrics); 
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        if(adLayout != null) {
            ViewGroup.LayoutParams params = adLayout.getLayoutParams();
            if (null == params){
                params = new FrameLayout.LayoutParams(screenWidth, screenHeight);
            } else {
                params.width = screenWidth;
                params.height = screenHeight;
            }
            adLayout.setLayoutParams(params);
            Logging.log("YuME adapter: resizeAdLayout: Resizing FLayout: Width: " + adLayout.getLayoutParams().width + ", Height: " + adLayout.getLayoutParams().height);
        }
    }

    private void calculateStatusBarAndTitleBarHeight(Activity activity) {
        Rect rectangle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // The top of the visible frame is taken as the status bar height.
        int statusBarHeight = rectangle.top;
        
        int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        int titleBarHeight = 0;
        // The title bar is the gap between the content view's top and the status bar. A content
        // top of 0 means neither bar is counted at the top.
        if(contentViewTop > 0)
            titleBarHeight = contentViewTop - statusBarHeight;
        if(contentViewTop == 0)
            statusBarHeight = 0;
        
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();        
        
        // Example: a frame top of 50, a content top of 150 and a display height of 1920 give a
        // title bar of 100. If the frame bottom is 1800, the stored total becomes 100 and the
        // logged status bar 120; if it is 1920, the total is 150.
        if(rectangle.bottom<display.getHeight())
        {
            // visible frame ends above the display bottom: count the gap as the bar height
            statusBarHeight = (display.getHeight()-rectangle.bottom);
            statusAndTitleBarHeight = titleBarHeight;
        }
        else
        {
            statusAndTitleBarHeight= statusBarHeight + titleBarHeight;
        }
        
        Logging.log("YuMe adapter: Status Bar Height: " + statusBarHeight + ", Title Bar Height: " + titleBarHeight);
        Logging.log("YuMe adapter: Status Bar & Title Bar Height: " + statusAndTitleBarHeight);
    }

    @Override
    protected void forceCloseFullScreenAd(Activity activity) {
    }

    @Override
    public void notifyAddedToListView(View adapterView) {

    }
}
