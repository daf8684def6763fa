/*
 * Bridges Adjust SDK callbacks and activity deep links to a single AdjustAnalyticsConsumer. The
 * private constructor, reached through init, builds an AdjustConfig with this instance as all six
 * listeners. It then starts the SDK, registers on the app event bus and asks for the SDK version
 * and adid through callbacks. Each SDK callback and each GameActivityOnCreateCalled or
 * NewIntentReceived event either calls the consumer directly or, while none is set, queues a
 * Runnable that setConsumer later replays in arrival order. These handlers and setConsumer are
 * synchronized on the instance, so the consumer field and the queue change together.
 */
package com.zf3.analytics;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustDeeplink;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeferredDeeplinkResponseListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.zf3.core.events.GameActivityOnCreateCalled;
import com.zf3.core.events.NewIntentReceived;

import appcontext.AppContextHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class AdjustAnalytics implements OnAttributionChangedListener,
    OnEventTrackingSucceededListener, OnEventTrackingFailedListener,
    OnSessionTrackingSucceededListener, OnSessionTrackingFailedListener,
    OnDeferredDeeplinkResponseListener {
  /**
   * Tag for every android.util.Log message this class writes.
   */
  private static final String         LOG_TAG       = "Adjust [J]";
  /**
   * Built once in the constructor and kept so saveExternalDeviceId can update the same config
   * object that was passed to Adjust.initSdk.
   */
  private final AdjustConfig          config;
  // Callbacks queued until a consumer is set
  private final List<Runnable>        pendingCalls  = new ArrayList<>();
  /**
   * Null until setConsumer receives a non-null value; while it is null, every handler queues work
   * instead of delivering it.
   */
  private       AdjustAnalyticsConsumer consumer      = null;
  /**
   * Filled only by the Adjust.getAdid callback requested in the constructor.
   */
  private       String                  adid;

  /**
   * Private so that the only construction path is init, which registers the instance with
   * AppContextHolder.
   */
  private AdjustAnalytics() {
    var context = getAppContext();
    config = new AdjustConfig(context, "YOUR_ADJUST_APP_TOKEN", "production");
    config.setUrlStrategy(Arrays.asList("adjust.net.in", "adjust.com"), true, false);

    // Reads the UUID that saveExternalDeviceId stores under the same preference file and key. The
    // empty default means nothing was saved, and then the config gets no external id.
    var sharedPreferences = AppContextHolder.getInstance().getContext().getSharedPreferences("ADJUST_ANALYTICS_CONSUMER", Context.MODE_PRIVATE);
    var externalUUID = sharedPreferences.getString("UUID", "");
    if (!externalUUID.isEmpty())
      config.setExternalDeviceId(externalUUID);

    // Listeners are attached before initSdk receives the config, so this instance handles
    // callbacks from the start.
    config.setOnAttributionChangedListener(this);
    config.setOnEventTrackingSucceededListener(this);
    config.setOnEventTrackingFailedListener(this);
    config.setOnSessionTrackingSucceededListener(this);
    config.setOnSessionTrackingFailedListener(this);
    config.setOnDeferredDeeplinkResponseListener(this);

    Adjust.initSdk(config);

    // Lets the @Subscribe methods onCreate and onNewIntent receive activity events from the shared
    // event bus.
    AppContextHolder.getInstance().getEventBus().register(this);

    Log.d(LOG_TAG, "Initialised");

    // Both calls take callbacks: the version is only logged, while the adid is stored for getAdid.
    Adjust.getSdkVersion(AdjustAnalytics::logSdkVersion);

    Adjust.getAdid(this::setAdid);
  }

  /**
   * Prefers the current activity's application context and falls back to the holder's global
   * context when no activity is set.
   */
  private static Context getAppContext() {
    Context activity = AppContextHolder.getInstance().getActivity();
    // Application context from Activity is enough. Otherwise - use Global application context
    return (activity != null) ? activity.getApplicationContext() : AppContextHolder.getInstance().getContext();
  }

  /**
   * Creates the instance and stores it in AppContextHolder keyed by this class.
   */
  public static void init() {
    AppContextHolder.getInstance().register(AdjustAnalytics.class, new AdjustAnalytics());
  }

  /**
   * The deliver* methods are the bodies of queued Runnables. They run from setConsumer only after
   * the consumer is non-null, so they call it without a null check.
   */
  private void deliverLaunchDeeplink(Uri uri) {
    consumer.deeplinkResponse(uri.toString());
  }

  private static void logSdkVersion(String version) {
    Log.d(LOG_TAG, "Version: " + version);
  }

  private void setAdid(String adid) {
    this.adid = adid;
  }

  /**
   * The attribution is converted to a map at delivery time, not when the callback arrived.
   */
  private void deliverAttribution(AdjustAttribution attribution) {
    consumer.attributionChanged(attributionToMap(attribution));
  }

  private void deliverCreateDeeplink(Uri uri) {
    consumer.deeplinkResponse(uri.toString());
  }

  private void deliverEventFailure(AdjustEventFailure failure) {
    consumer.eventTrackingFailed(failure.eventToken);
  }

  private void deliverEventSuccess(AdjustEventSuccess success) {
    consumer.eventTrackingSucceeded(success.eventToken);
  }

  private void deliverNewIntentDeeplink(Uri uri) {
    consumer.deeplinkResponse(uri.toString());
  }

  private void deliverSessionFailure(AdjustSessionFailure failure) {
    consumer.sessionTrackingFailed(failure.message);
  }

  private void deliverSessionSuccess(AdjustSessionSuccess success) {
    consumer.sessionTrackingSucceeded(success.message);
  }

  /**
   * Copies only fields that are non-null and non-empty, so the consumer sees absent keys rather
   * than empty values; a null attribution yields an empty map. costAmount is a Double: NaN is
   * skipped and any other value is stored through toString, so 2.5 becomes "2.5". Example: network
   * "Organic" with every other field null gives the one-entry map {network=Organic}.
   */
  static HashMap<String, String> attributionToMap(AdjustAttribution attribution) {
    var map = new HashMap<String, String>();
    if (attribution == null)
      return map;

    if (attribution.trackerToken != null && !attribution.trackerToken.isEmpty())
      map.put("trackerToken", attribution.trackerToken);
    if (attribution.trackerName != null && !attribution.trackerName.isEmpty())
      map.put("trackerName", attribution.trackerName);
    if (attribution.network != null && !attribution.network.isEmpty())
      map.put("network", attribution.network);
    if (attribution.campaign != null && !attribution.campaign.isEmpty())
      map.put("campaign", attribution.campaign);
    if (attribution.adgroup != null && !attribution.adgroup.isEmpty())
      map.put("adgroup", attribution.adgroup);
    if (attribution.creative != null && !attribution.creative.isEmpty())
      map.put("creative", attribution.creative);
    if (attribution.clickLabel != null && !attribution.clickLabel.isEmpty())
      map.put("clickLabel", attribution.clickLabel);
    if (attribution.costType != null && !attribution.costType.isEmpty())
      map.put("costType", attribution.costType);
    if (attribution.costAmount != null && !attribution.costAmount.isNaN())
      map.put("costAmount", attribution.costAmount.toString());
    if (attribution.costCurrency != null && !attribution.costCurrency.isEmpty())
      map.put("costCurrency", attribution.costCurrency);
    return map;
  }

  /**
   * Returns null until the getAdid callback from the constructor has stored a value.
   */
  String getAdid() {
    return adid;
  }

  /**
   * Returns true on every path; a null deeplink is logged and not forwarded.
   */
  @Override
  public synchronized boolean launchReceivedDeeplink(Uri deeplink) {
    if (deeplink == null) {
      Log.e(LOG_TAG, "launchReceivedDeeplink: null");
      return true;
    }
    Log.d(LOG_TAG, "launchReceivedDeeplink: " + deeplink.toString());
    if (consumer != null)
      consumer.deeplinkResponse(deeplink.toString());
    else
      pendingCalls.add(() -> deliverLaunchDeeplink(deeplink));
    return true;
  }

  /**
   * A null attribution is logged and dropped; otherwise it is converted with attributionToMap and
   * then delivered or queued.
   */
  @Override
  public synchronized void onAttributionChanged(AdjustAttribution attribution) {
    if (attribution == null) {
      Log.e(LOG_TAG, "onAttributionChanged: null");
      return;
    }
    Log.d(LOG_TAG, "onAttributionChanged: " + attribution.toString());
    if (consumer != null)
      consumer.attributionChanged(attributionToMap(attribution));
    else
      pendingCalls.add(() -> deliverAttribution(attribution));
  }

  /**
   * Runs on GameActivityOnCreateCalled. It passes the launching intent's data URI to
   * Adjust.processDeeplink and also forwards its string to the consumer. Nothing happens when the
   * intent or its data is null.
   */
  @Subscribe
  public synchronized void onCreate(GameActivityOnCreateCalled event) {
    var intent = AppContextHolder.getInstance().getActivity().getIntent();
    if (intent != null) {
      var uri = intent.getData();
      if (uri != null) {
        Adjust.processDeeplink(new AdjustDeeplink(uri), getAppContext());
        if (consumer != null)
          consumer.deeplinkResponse(uri.toString());
        else
          pendingCalls.add(() -> deliverCreateDeeplink(uri));
      }
    }
  }

  /**
   * Forwards only the failure's event token; a null failure is logged and ignored.
   */
  @Override
  public synchronized void onEventTrackingFailed(AdjustEventFailure failure) {
    if (failure == null) {
      Log.e(LOG_TAG, "onFinishedEventTrackingFailed: null");
      return;
    }
    if (consumer != null)
      consumer.eventTrackingFailed(failure.eventToken);
    else
      pendingCalls.add(() -> deliverEventFailure(failure));
  }

  /**
   * Same pattern as onEventTrackingFailed, forwarding the success's event token.
   */
  @Override
  public synchronized void onEventTrackingSucceeded(AdjustEventSuccess success) {
    if (success == null) {
      Log.e(LOG_TAG, "onFinishedEventTrackingSucceeded: null");
      return;
    }
    if (consumer != null)
      consumer.eventTrackingSucceeded(success.eventToken);
    else
      pendingCalls.add(() -> deliverEventSuccess(success));
  }

  /**
   * Same steps as onCreate, reading the activity's current intent after a NewIntentReceived event.
   */
  @Subscribe
  public synchronized void onNewIntent(NewIntentReceived event) {
    var intent = AppContextHolder.getInstance().getActivity().getIntent();
    if (intent != null) {
      var uri = intent.getData();
      if (uri != null) {
        Adjust.processDeeplink(new AdjustDeeplink(uri), getAppContext());
        if (consumer != null)
          consumer.deeplinkResponse(uri.toString());
        else
          pendingCalls.add(() -> deliverNewIntentDeeplink(uri));
      }
    }
  }

  /**
   * Session callbacks forward the message field rather than a token; a null argument is logged and
   * ignored.
   */
  @Override
  public synchronized void onSessionTrackingFailed(AdjustSessionFailure failure) {
    if (failure == null) {
      Log.e(LOG_TAG, "onFinishedSessionTrackingFailed: null");
      return;
    }
    if (consumer != null)
      consumer.sessionTrackingFailed(failure.message);
    else
      pendingCalls.add(() -> deliverSessionFailure(failure));
  }

  @Override
  public synchronized void onSessionTrackingSucceeded(AdjustSessionSuccess success) {
    if (success == null) {
      Log.e(LOG_TAG, "onFinishedSessionTrackingSucceeded: null");
      return;
    }
    if (consumer != null)
      consumer.sessionTrackingSucceeded(success.message);
    else
      pendingCalls.add(() -> deliverSessionSuccess(success));
  }

  /**
   * Replays the queue inside the lock, so callbacks arriving meanwhile wait and cannot interleave
   * with older ones. Passing null only unsets the consumer: the existing queue is kept and later
   * callbacks queue again.
   */
  synchronized void setConsumer(AdjustAnalyticsConsumer consumer) {
    this.consumer = consumer;
    if (this.consumer != null) {
      Log.d(LOG_TAG, "setConsumer: " + pendingCalls.size() + " events pending");
      for (var c : pendingCalls)
        c.run();
      // Each deliver* method only calls the consumer, so the list does not grow during the loop,
      // and clearing drops exactly the entries just run.
      pendingCalls.clear();
    }
  }

  /**
   * Sets the id on the live config and persists it under UUID, so on the next start the
   * constructor applies it before initSdk.
   */
  void saveExternalDeviceId(String value) {
    config.setExternalDeviceId(value);
    var sharedPreferences = AppContextHolder.getInstance().getContext().getSharedPreferences("ADJUST_ANALYTICS_CONSUMER", Context.MODE_PRIVATE);
    // apply writes the preference file asynchronously, though later getString calls on this
    // preferences object already see the value.
    sharedPreferences.edit().putString("UUID", value).apply();
  }
}
