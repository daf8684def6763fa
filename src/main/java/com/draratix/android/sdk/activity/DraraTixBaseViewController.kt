package com.draratix.android.sdk.activity

import android.app.AlertDialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.draratix.android.R
import com.draratix.android.sdk.analytics.AdProgressTracking
import com.draratix.android.sdk.analytics.AnalyticsEvent
import com.draratix.android.sdk.analytics.ProgressState
import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.api.data.Ad
import com.draratix.android.sdk.api.data.AdInfo
import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.bus.EventListener
import com.draratix.android.sdk.bus.FilteredCollector
import com.draratix.android.sdk.bus.createFilteredCollector
import com.draratix.android.sdk.core.js.JSEngine
import com.draratix.android.sdk.fullscreen.FullScreenEvent
import com.draratix.android.sdk.jsAlertDialog.AlertDialogFactory
import com.draratix.android.sdk.jsAlertDialog.DefaultJSAlertDialogController
import com.draratix.android.sdk.jsAlertDialog.JSAlertDialogController
import com.draratix.android.sdk.jsAlertDialog.JSAlertDialogHost
import com.draratix.android.sdk.jsAlertDialog.JSAlertDialogListener
import com.draratix.android.sdk.model.createCatalogFrameAdResponse
import com.draratix.android.sdk.mvp.DefaultLifecycleEventAdapter
import com.draratix.android.sdk.mvp.LifecycleEventAdapter
import com.draratix.android.sdk.network.NetworkConnectionListener
import com.draratix.android.sdk.network.NetworkConnectionMonitor
import com.draratix.android.sdk.om.OpenMeasurementController
import com.draratix.android.sdk.overlay.DraraTixOverlay
import com.draratix.android.sdk.overlay.DraraTixOverlayAdapter
import com.draratix.android.sdk.overlay.ImageCaptureAdapter
import com.draratix.android.sdk.overlay.ImageCapturer
import com.draratix.android.sdk.powersavemode.PowerSaveMode
import com.draratix.android.sdk.presentation.ActivityResultListener
import com.draratix.android.sdk.presentation.AdState
import com.draratix.android.sdk.presentation.AdStateTracker
import com.draratix.android.sdk.presentation.EventPublisher
import com.draratix.android.sdk.presentation.createEventPublisher
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.InternetConnectionDialog
import com.draratix.android.sdk.utility.PermissionResponseListener
import com.draratix.android.sdk.utility.convertDpToPixel
import com.draratix.android.sdk.utility.convertPixelsToDp
import com.draratix.android.sdk.webview.DraraTixWebView
import com.iab.omid.library.jungroup.adsession.FriendlyObstructionPurpose
import java.nio.charset.Charset
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Contains the base implementation of our DraraTix view controller.
 *
 * @property activity the activity hosting the ad
 * @property savedInstanceState the Bundle passed in to the initializing activity
 * @property draraTixBaseViewControllerListener listener for results of this controller
 * @property activityResultListener receives the result of the ad when it is closed
 * @property placementName name of the placement being shown
 * @property powerSaveMode a wrapper over the power save mode feature
 * @property adProgressTracking progress tracking of the ad
 * @property webView the web view container showing the ad
 * @property openMeasurementController OpenMeasurement controller
 * @property baseAd the ad being shown
 * @property assert asserts which thread calls run on
 * @property networkConnectionMonitor monitors the device's connection to the internet
 * @property internetConnectionDialog displays the dialog shown when the device has no internet connection
 * @property job the job of this controller's coroutine scope
 * @property adStateTracker stores the current state of the ad
 * @property eventPublisher publishes events to the JS engine
 * @property lifecycleEventAdapter passes activity lifecycle events on
 * @property filteredCollector collects events from the full screen flow
 * @property draraTixOverlay overlay operations such as browsers and calendar events
 * @property catalogFrameParams params used for reloading a catalog frame
 * @property imageCapturer captures images for the ad
 */
@Suppress("TooManyFunctions")
internal abstract class DraraTixBaseViewController(
    internal val activity: AppCompatActivity,
    protected val savedInstanceState: Bundle?,
    protected val draraTixBaseViewControllerListener: DraraTixBaseViewControllerListener,
    protected val activityResultListener: ActivityResultListener,
    internal var placementName: String,
    protected val powerSaveMode: PowerSaveMode,
    protected val adProgressTracking: AdProgressTracking,
    internal val webView: DraraTixWebView,
    private val openMeasurementController: OpenMeasurementController?,
    internal val baseAd: Ad,
    scope: CoroutineScope,
    internal val assert: ThreadAssert,
    private val networkConnectionMonitor: NetworkConnectionMonitor,
    private val internetConnectionDialog: InternetConnectionDialog,
    parentJob: Job? = scope.coroutineContext[Job],
    internal val job: Job = SupervisorJob(parentJob),
    private val adStateTracker: AdStateTracker,
    jsEngine: JSEngine,
    fullScreenFlow: SharedFlow<FullScreenEvent>,
    private val eventPublisher: EventPublisher = createEventPublisher(jsEngine, placementName),
    private val lifecycleEventAdapter: LifecycleEventAdapter = DefaultLifecycleEventAdapter(eventPublisher, scope),
    private val filteredCollector: FilteredCollector<FullScreenEvent> = createFilteredCollector(fullScreenFlow, scope),
    private val draraTixOverlay: DraraTixOverlay = DraraTixOverlayAdapter(activity, isFullScreen = true),
    protected val catalogFrameParams: String,
    protected val imageCapturer: ImageCapturer = ImageCaptureAdapter()
) : ViewTreeObserver.OnGlobalLayoutListener,
    LifecycleObserver,
    JSAlertDialogListener,
    JSAlertDialogHost,
    CoroutineScope by CoroutineScope(job + Dispatchers.Main + CoroutineName("DraraTixBaseViewController")),
    InternetConnectionDialog by internetConnectionDialog,
    NetworkConnectionListener,
    AdStateTracker by adStateTracker,
    EventPublisher by eventPublisher,
    LifecycleEventAdapter by lifecycleEventAdapter,
    FilteredCollector<FullScreenEvent> by filteredCollector,
    EventListener<FullScreenEvent>,
    DraraTixOverlay by draraTixOverlay,
    PermissionResponseListener,
    ImageCapturer by imageCapturer {
    /**
     * variable to store the recovery param passed by an event.
     */
    protected var recoveryParam: String? = null
    /**
     * variable to store the flag that is set when payout has completed for an ad.
     */
    protected var payoutComplete: Boolean = false
    /**
     * variable to store the thank you url.
     */
    protected var thankYouUrl: String? = null
    /**
     * variable to store the viewingId.
     */
    protected var viewingId: String? = null
    /**
     * variable to store if the activity is finished or not.
     */
    protected var finished: Boolean = false
    /**
     * the alert dialog shown by this controller, if any.
     */
    protected var alertDialog: AlertDialog? = null
    /**
     * variable to store whether the alert dialog is disabled.
     */
    protected var disableDialog: Boolean = false
    /**
     * variable to store whether the ad result is notified.
     */
    protected var adResultNotified: Boolean = false
    /**
     * variable to store the ad data.
     */
    protected var adData: AdInfo? = null
    /**
     * RelativeLayout that is the root of the activity for the ad.
     */
    protected lateinit var layout: RelativeLayout
    /**
     * RelativeLayout params that are used to specify where to draw the root activity layout.
     */
    protected lateinit var adViewLayout: RelativeLayout.LayoutParams
    /**
     * variable to store an instance of our js alert dialog controller
     */
    protected var jsAlertDialogController: JSAlertDialogController =
        DefaultJSAlertDialogController(AlertDialogFactory(), this, this)

    // This runs before the properties declared below it are initialized. Anything called from here
    // must not rely on adCompleted, adState, closable, lastWidth or lastHeight.
    init {
        val presentationStatusUrl = getPresentationStatusUrl()
        // With no presentation status URL, the web view is neither bound nor initialized. Only the
        // UNKNOWN analytics event is tracked.
        if (presentationStatusUrl == null) {
            launch {
                trackAnalyticsEvent(AnalyticsEvent.UNKNOWN)
            }
        } else {
            bindToViewModel(presentationStatusUrl)
            webView.setContainingActivity(activity)
            // A page that is already loaded only gets its URL updated. Otherwise the web view is
            // initialized with the ad payload.
            if (webView.pageReady) {
                webView.updateUrl(presentationStatusUrl)
            } else {
                webView.initialize(placementName, presentationStatusUrl, baseAd.adPayload)
            }
        }
    }

    /**
     * variable to store whether the ad has been completed or not.
     */
    var adCompleted: Boolean by Delegates.observable(false) { _, _, completed ->
        DraraTixLog.d("adCompleted: $completed")
    }

    /**
     * variable to store the state of the ad.
     */
    var adState: AdState by Delegates.observable<AdState>(AdState.Initial) { _, _, newState ->
        updateAdState(newState)
    }

    /**
     * variable to store if the ad is closable or not.
     */
    var closable: Boolean = baseAd.isClosable

    /**
     * variable to store the last received width from a container size change.
     */
    private var lastWidth: Int = -1
    /**
     * variable to store the last received height from a container size change.
     */
    private var lastHeight: Int = -1

    /**
     * Interface to listen back on the result from the created activity
     */
    internal interface DraraTixBaseViewControllerListener {
        /**
         * Called with the [resultCode].
         *
         * @param resultCode the result code
         */
        fun onResult(resultCode: Int)
    }

    /**
     * Ad tracker functionality for ending an ad
     *
     * @param url pixel url tracking a jse event
     */
    open fun handleTrackingUrl(url: String) {
        // no-op
    }

    /**
     * Tracker to open up an external tab
     *
     * @param url tracking the external url
     */
    open fun handleExternalUrl(url: String) {
        // no-op
    }

    /**
     * Tracker for web traffic data
     *
     * @param webTrafficJsonString the web traffic data attempting to track from the page
     */
    open fun handleWebTraffic(webTrafficJsonString: String) {
        // no-op
    }

    /**
     * Called when the web view reports an error.
     */
    open fun onWebViewError(message: String, errorCode: Int, url: String) {
        // no-op
    }

    /**
     * Publishes onClose and finishes the activity.
     */
    @CallSuper
    open fun finishWithResult() {
        assert.runningOnMainThread()
        // On Dispatchers.Main this coroutine runs after this function returns. So finished, the OM
        // session end and activity.finish() all happen before onClose is published.
        launch {
            publishEvent("onClose")
        }
        finished = true
        // This is skipped when there is no Open Measurement controller.
        openMeasurementController?.endSession()
        activity.finish()
    }

    /**
     * Handles the analytics event on the main thread.
     */
    suspend fun trackAnalyticsEvent(analyticsEvent: AnalyticsEvent) {
        // This only logs, and it does so on the main thread regardless of the caller's dispatcher.
        withContext(Dispatchers.Main) {
            DraraTixLog.d("trackAnalyticsEvent ${analyticsEvent.name}")
        }
    }

    /**
     * Navigates back in the web view, or closes the ad if it is closable.
     */
    open fun handleBackPress() {
        // Web view history is consumed first. When the ad is closable or completed, the
        // BACK_PRESSED event is tracked and the ad is closed.
        if (webView.webView.canGoBack()) {
            webView.webView.goBack()
        } else if (closable || adCompleted) {
            launch {
                trackAnalyticsEvent(AnalyticsEvent.BACK_PRESSED)
            }
            finishWithResult()
        } else {
            DraraTixLog.d("This ad is non-closable.")
        }
    }

    /**
     * Handle all destroy operations of the activity
     */
    @CallSuper
    open fun handleDestroy() {
        // Teardown order matters. Unsubscribing first stops further full screen events from
        // reaching onEvent, and the result listener is notified before the delayed cleanup below.
        // Both are queued on the main dispatcher in that order.
        postLifecycleEvent("onDestroy")
        filteredCollector.unsubscribe()
        alertDialog?.dismiss()

        internetConnectionDialog.dismissDialog()
        notifyAdResultListener()

        // The web view is detached and cleaned up only 1000 ms after the publisher is destroyed.
        // job.cancel() comes last because it cancels this scope, including any coroutine still
        // pending at that point.
        launch {
            eventPublisher.destroy()
            delay(1000L)
            // The web view is removed only if it is still attached. layoutContainer requires
            // setupLayout to have run.
            if (webView.parent != null) {
                layoutContainer.removeView(webView)
            }
            webView.cleanup()
            job.cancel()
        }
    }

    /**
     * Handles the onStop of the current activity
     */
    @CallSuper
    open fun handleStop() {
        // The state is reset on every stop, not only when the ad ends.
        resetAdState()
    }

    /**
     * Sets the ad state to [AdState.Reset].
     */
    open fun resetAdState() {
        // Assigning adState triggers updateAdState through the observable delegate.
        adState = AdState.Reset
    }

    /**
     * Notify the ad result listener of the result of the ad, only once.
     */
    fun notifyAdResultListener() {
        // The flag is checked and set inside a main-thread coroutine, so repeated calls (from
        // handleDestroy and elsewhere) notify at most once. Payout completion is always reported
        // before dismissal.
        launch {
            if (adResultNotified) {
                return@launch
            }
            if (payoutComplete) {
                activityResultListener.onPayoutComplete()
            }
            activityResultListener.onAdDismissed(adCompleted)
            adResultNotified = true
        }
    }

    /**
     * Handle the onPause operations
     */
    @CallSuper
    open fun handlePause() {
        postLifecycleEvent("onPause")
    }

    /**
     * Handle the onResume operations
     */
    @CallSuper
    open fun handleResume() {
        postLifecycleEvent("onResume")
        launch {
            publishEvent("containerVisibleChange", mapOf("visible" to true))
        }
        // The activity is in front again, so the overlay is marked as not presented.
        draraTixOverlay.setOverlayPresented(false)
    }

    /**
     * Handles the events collected from the full screen flow
     *
     * @param event the collected event
     */
    override fun onEvent(event: FullScreenEvent) {
        when (event) {
            is FullScreenEvent.ShowDraraTixBrowser -> {
                showDraraTixBrowser(placementName, event.baseAdId)
            }
            is FullScreenEvent.ShowPlatformBrowser -> {
                showPlatformBrowser(event.url)
                launch {
                    trackAnalyticsEvent(AnalyticsEvent.CLICK)
                }
            }
            is FullScreenEvent.OpenOutsideApplication -> {
                openOutsideApplication(event.url)
            }
            is FullScreenEvent.AdCompleted -> {
                launch {
                    trackAnalyticsEvent(AnalyticsEvent.COMPLETE)
                }
            }
            is FullScreenEvent.ExternalUrl -> {
                handleExternalUrl(event.url)
            }
            is FullScreenEvent.TrackingUrl -> {
                handleTrackingUrl(event.url)
            }
            is FullScreenEvent.WebViewError -> {
                onWebViewError(event.message, event.errorCode, event.url)
            }
            is FullScreenEvent.PermissionRequest -> {
                // The request code is passed through unchanged so the result can be matched to
                // this request.
                val permissions = event.permissions.toTypedArray()
                ActivityCompat.requestPermissions(activity, permissions, event.requestCode)
            }
            is FullScreenEvent.CreateCalendarEvent -> {
                createCalendarEvent(event.data)
            }
            is FullScreenEvent.OpenMeasurementLateFire -> {
                launch {
                    trackAnalyticsEvent(AnalyticsEvent.OPEN_MEASUREMENT_LATE_FIRE)
                }
            }
            is FullScreenEvent.CatalogFrameReload -> {
                reloadCatalogFrame(event.url)
            }
            is FullScreenEvent.SetRecoveryParam -> {
                recoveryParam = event.recoveryParam
            }
            is FullScreenEvent.CaptureImage -> {
                captureImage(activity)
            }
            is FullScreenEvent.OpenMeasurementMissedImpression -> {
                launch {
                    trackAnalyticsEvent(AnalyticsEvent.OPEN_MEASUREMENT_MISSED_IMPRESSION)
                }
            }
            is FullScreenEvent.SetClosable -> {
                setClosable(event.closable, event.disableDialog)
            }
            // Unlike finishWithResult, this path does not publish onClose, set finished or end the
            // OM session.
            FullScreenEvent.Finish -> {
                activity.finish()
            }
        }
    }

    private fun reloadCatalogFrame(url: String) {
        // The catalog frame response is sent as the POST body, encoded as UTF-8 bytes.
        val catalogFrameAdResponse = createCatalogFrameAdResponse(catalogFrameParams)
        DraraTixLog.d(
            """
      catalogFrameReload
        url: $url
        params: $catalogFrameAdResponse
      """.trimIndent()
        )
        webView.postUrl(
            url,
            catalogFrameAdResponse.toByteArray(Charset.forName("UTF-8"))
        )
    }

    /**
     * Pause the current webview
     */
    override fun pauseWebView() {
        webView.webView.onPause()
    }

    /**
     * Resume the paused webview
     */
    override fun resumeWebView() {
        webView.webView.onResume()
    }

    /**
     * Adds or removes the custom close view
     *
     * @param enabled Whether the custom close view should be added
     */
    fun setCustomCloseEnabled(enabled: Boolean) {
        if (enabled) {
            // This guard makes enabling idempotent, so at most one custom close view with this id
            // exists.
            if (layoutContainer.findViewById<View>(R.id.draratix_custom_close) != null) {
                DraraTixLog.d("Custom close already enabled.")
                return
            }
            val customCloseView = View(activity).apply {
                id = R.id.draratix_custom_close
                setOnClickListener {
                    launch {
                        trackAnalyticsEvent(AnalyticsEvent.NATIVE_CLOSE_BUTTON)
                    }
                }
            }
            // The 1x1 dp view sits in the top-right corner with 15 dp margins. It is registered as
            // a CLOSE_AD friendly obstruction so Open Measurement does not treat it as covering
            // the ad.
            val customCloseParams = RelativeLayout.LayoutParams(
                convertDpToPixel(1, context),
                convertDpToPixel(1, context)
            ).apply {
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                setMargins(0, convertDpToPixel(15, activity), convertDpToPixel(15, activity), 0)
            }
            layoutContainer.addView(customCloseView, customCloseParams)

            openMeasurementController?.addFriendlyObstruction(
                customCloseView,
                FriendlyObstructionPurpose.CLOSE_AD,
                "1x1 Close Ad Tracking Pixel"
            )
        } else {
            // Disabling removes the view and also unregisters it as an obstruction. It does
            // nothing if no custom close view is present.
            layoutContainer.findViewById<View>(R.id.draratix_custom_close)?.also {
                layoutContainer.removeView(it)
                openMeasurementController?.removeFriendlyObstruction(it)
            }
        }
    }

    /**
     * Sets up the root layout of the activity that contains all other views.
     */
    @CallSuper
    open fun setupLayout() {
        assert.runningOnMainThread()
        // This must run before layoutContainer or adViewLayoutParams are read, because both return
        // lateinit fields and throw if they are not set.
        layout = RelativeLayout(activity).apply {
            id = R.id.draratix_root_layout
            setBackgroundColor(Color.BLACK)
        }
        adViewLayout = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        ).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        }

        activity.setContentView(layout, adViewLayout)
    }

    /**
     * Scrolls the web view back to the top on configuration changes.
     */
    open fun onConfigurationChanged(newConfig: Configuration) {
        // The web view is scrolled back to the top on every configuration change, such as a
        // rotation.
        webView.webView.scrollTo(0, 0)
    }

    /**
     * Restores the state saved in the bundle.
     */
    @CallSuper
    open fun restoreState(savedInstanceState: Bundle) {
        // Missing keys yield false for the payout flag and null for the strings.
        payoutComplete = savedInstanceState.getBoolean("payout_complete")
        recoveryParam = savedInstanceState.getString("recovery_param")
        thankYouUrl = savedInstanceState.getString("thank_you_url")
        viewingId = savedInstanceState.getString("viewing_id")
    }

    /**
     * Over-rideable to provide any ad-specific methods that need to be done when set closable
     *
     * @param closable if the ad can now be closed by the user or not
     * @param disableDialog if the finishing ad dialog should be disabled
     */
    open fun setClosable(closable: Boolean, disableDialog: Boolean) {
        DraraTixLog.d("setClosable $closable disableDialog $disableDialog")
        // disableDialog is sticky: once true, a later call with false does not clear it. closable,
        // by contrast, is always overwritten.
        if (disableDialog) {
            this.disableDialog = true
        }
        this.closable = closable
    }

    /**
     * Publishes the response to a permission request.
     */
    override fun onPermissionResponse(granted: Boolean, permissionId: Int) {
        DraraTixLog.d("onPermissionResponse - $permissionId")
        launch {
            eventPublisher.publishEvent(
                "permissionResponse",
                mapOf("granted" to granted, "permissionId" to permissionId)
            )
        }
    }

    /**
     * Passes the lifecycle event to the lifecycle event adapter.
     */
    override fun postLifecycleEvent(event: String) {
        lifecycleEventAdapter.postLifecycleEvent(event)
    }

    /**
     * Makes the ad closable when the internet connection is lost.
     */
    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        // Only a lost connection changes closable. Reconnecting does not make the ad non-closable
        // again.
        if (!isConnected) {
            DraraTixLog.d("No internet connection detected.")
            closable = true
        }
    }

    // This runs on ON_DESTROY of whatever lifecycle this observer is registered with.
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun clearJSAlertDialog() {
        jsAlertDialogController.dismiss()
    }

    // This is the activity's base context, not the activity itself.
    internal val context: Context
        get() = activity.baseContext

    /**
     * Returns the layout that will wrap all other layouts.
     *
     * @return The layout that will wrap other layouts.
     */
    internal val layoutContainer: ViewGroup
        get() {
            // This asserts the main thread because the returned view may only be touched there.
            assert.runningOnMainThread()
            return layout
        }

    /**
     * Returns the layout params for our base layout that holds our webview.
     *
     * @return The layout params to use in our layout.
     */
    internal val adViewLayoutParams: RelativeLayout.LayoutParams
        get() {
            assert.runningOnMainThread()
            return adViewLayout
        }

    override fun createCalendarEvent(data: String) {
        draraTixOverlay.createCalendarEvent(data)
    }

    /**
     * Start AdProgressTracking for the given viewingId
     *
     * @param viewingId the unique identifier for the ad
     */
    fun startAdProgressTracking(viewingId: String) {
        launch {
            adProgressTracking.startTracking(viewingId)
        }
    }

    /**
     * Starts the open measurement session.
     */
    @CallSuper
    open fun startOMSession(sessionData: String) {
        launch {
            DraraTixLog.d("startOMSession")
            // When no Open Measurement controller is present, no session is started.
            openMeasurementController?.startSession(sessionData, webView.webView)
        }
    }

    @RetainMethodSignature
    override fun getPresentationStatus(): String {
        return adStateTracker.getPresentationStatus()
    }

    /**
     * Post an event when js is attempting to open a window
     *
     * @param url the url of the window
     */
    fun handleWindowOpenAttempt(url: String) {
        launch {
            eventPublisher.publishEvent("windowOpenAttemptWithData", mapOf("url" to url))
        }
    }

    /**
     * Returns the presentation status url of the event publisher.
     */
    override fun getPresentationStatusUrl(): String? {
        return eventPublisher.getPresentationStatusUrl()
    }

    // This is called on every layout pass, but an event is published only when the size differs
    // from the last one. The -1 start values make the first pass always publish, even at 0x0. For
    // example, 1080x1920 followed by a rotation to 1920x1080 publishes twice, while repeated
    // 1080x1920 passes publish once.
    override fun onGlobalLayout() {
        val width = layoutContainer.width
        val height = layoutContainer.height

        if (lastHeight != height || lastWidth != width) {
            lastHeight = height
            lastWidth = width

            launch {
                eventPublisher.publishEvent(
                    "containerSizeChange",
                    mapOf(
                        "width" to convertPixelsToDp(lastWidth, context),
                        "height" to convertPixelsToDp(lastHeight, context)
                    )
                )
            }
        }
    }

    // Every ON_PAUSE reports BACKGROUNDED progress.
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    open fun sendBackgroundedProgressEvent() {
        launch {
            adProgressTracking.sendProgressUpdate(ProgressState.BACKGROUNDED)
        }
    }

    // Every ON_RESUME reports INPROGRESS progress, pairing with the BACKGROUNDED update on pause.
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    open fun sendInProgressTrackingEvent() {
        launch {
            adProgressTracking.sendProgressUpdate(ProgressState.INPROGRESS)
        }
    }
}
