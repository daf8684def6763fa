/*
 * Keeps one process-wide application context and a set of SDK components, each built by its
 * factory the first time its Lazy value is read. initialize stores the application context, then
 * sets up the activity tracker and starts the startup task, which forces those two Lazy values to
 * be built. Every other component stays unbuilt until something reads its value, and getConfig is
 * the only accessor shown here. Kotlin's default synchronized lazy mode means concurrent first
 * reads still build each component once.
 */
package io.privonor.core.net

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import io.privonor.utils.ActivityTracker

// Holds the application context and lazily creates the SDK components.
object SdkBootstrap {
    @Volatile
    private lateinit var appContext: Context

    /**
     * Built on the first getConfig call and the same instance returned afterwards.
     */
    private val config: Lazy<CampaignApi> = lazy {
        CampaignApiFactory.instance()
    }
    /**
     * Forced by initialize, which calls setup on it.
     */
    private val activityTracker: Lazy<ActivityTracker> = lazy {
        ActivityTrackerFactory.instance()
    }
    /**
     * Forced by initialize and started only after the activity tracker's setup has returned.
     */
    private val startupTask: Lazy<NetworkService> = lazy {
        NetworkServiceFactory()
    }
    private val handlerFactory: Lazy<HandlerFactory> = lazy { HandlerFactory() }
    /**
     * Its builder reads jobManager.value, so the first read here builds the job manager first and
     * then the transaction around it.
     */
    private val networkTransaction: Lazy<NetworkTransaction> = lazy {
        NetworkTransactionFactory.instance(
            jobManager.value,
            JobSchedulerWrapperProvider.instance()
        )
    }
    private val dnsConfigFactory: Lazy<DnsConfigFactory> = lazy { DnsConfigFactory() }
    /**
     * Shared with networkTransaction, so both refer to the same job manager once it exists.
     */
    private val jobManager: Lazy<JobManager> = lazy {
        JobManagerFactory.instance(NetworkRequestHandler.instance())
    }
    private val bootCompletedReceiver: Lazy<BootCompletedReceiver> = lazy { BootCompletedReceiverFactory.instance() }
    private val userFetchResultListener: Lazy<UserFetchResultListener> = lazy { HeadersInterceptorFactory() }
    private val configBundle: Lazy<ConfigBundle> = lazy { HttpClientFactory() }
    private val campaignRepository: Lazy<CampaignRepository> = lazy { PasskeyClientFactory() }
    private val billingTracker: Lazy<BillingTracker> = lazy { LocalStorageFactory() }
    private val appInfoManager: Lazy<AppInfoManager> = lazy { StorageClientFactory() }
    private val permissionsProvider: Lazy<PermissionsProvider> = lazy { ConfigStateHolderFactory() }
    private val idProvider: Lazy<SdkIdProvider> = lazy { SdkIdProviderFactory.instance() }
    private val deviceStorageProvider: Lazy<DeviceStorageProvider> = lazy { LocalizationFactory() }
    private val appInfoRepository: Lazy<AppInfoRepository> = lazy { ConfigStoreFactory() }
    private val reportingQueueManager: Lazy<ReportingQueueManager> = lazy { ReportingQueueManagerFactory.instance() }
    private val playtimeDatabase: Lazy<SqlitePlaytimeDatabase> = lazy { ConfigBundleFactory() }
    private val campaignResponseMapper: Lazy<CampaignResponseMapper> = lazy { CampaignResponseMapperFactory.instance() }
    private val localStorage: Lazy<LocalStorage> = lazy { LocalStorageProviderFactory() }
    private val impressionLogger: Lazy<SqliteImpressionLogger> = lazy { SqliteImpressionLoggerFactory.instance() }
    private val unityProvider: Lazy<UnityProvider> = lazy { SecondaryStorageFactory() }
    private val preAppInstallLogModel: Lazy<PreAppInstallLogModel> = lazy { ImageLoaderFactory.instance() }
    private val storageModel: Lazy<StorageModel> = lazy { StorageModelFactory.instance() }
    private val viewModelFactory: Lazy<ViewModelProvider.Factory> = lazy { NotificationHelperFactory() }
    private val databaseOpenHelper: Lazy<InitDatabaseOpenHelper> = lazy { ServicesSnapshotFactory() }
    private val coroutineDispatcher: Lazy<InitCoroutineDispatcher> = lazy { CommonServiceFactory.instance() }
    private val jsonObjectSerializer: Lazy<JsonObjectSerializer> = lazy { AuthenticatedStateFactory.instance() }
    private val runtimeServices: Lazy<RuntimeServices> = lazy { FlutterModuleProvider() }
    private val serviceStatusFactory: Lazy<ServiceStatusFactory> = lazy { ServiceStatusFactoryProvider.instance() }
    private val configProvider: Lazy<ConfigProvider> = lazy { AuthenticationFinishedHolderFactory.instance() }
    private val appsRepository: Lazy<AppsRepository> = lazy { AppsRepositoryFactory.instance(
        DiUtil.save()) }
    private val appListRepository: Lazy<AppListRepository> = lazy { AppContextFactory() }
    private val manifestProvider: Lazy<ManifestProvider> = lazy { ApplicationInfoProviderFactory() }
    private val executorFactory: Lazy<SdkExecutorFactory> = lazy { ProviderFactory() }
    private val executorCoroutineScope: Lazy<SdkExecutorCoroutineScope> = lazy { CampaignServiceFactory() }
    private val appMonitor: Lazy<AppMonitorInstance> = lazy { SDKMonitorFactory() }
    private val coreDatabaseResource: Lazy<CoreDatabaseResource> = lazy { StorageBoundFactory.instance(DiByte.save()) }
    private val appHeader: Lazy<AppHeader> = lazy { EventSinkFactory() }
    private val providerContextWrapper: Lazy<ProviderContextWrapper> = lazy { ProviderContextWrapperFactory.instance() }
    private val lifecycleObserver: Lazy<LifecycleObserver> = lazy { CoreServiceFactory() }
    private val entitySyncPayloadParser: Lazy<EntitySyncPayloadParser> = lazy { ServiceFactory() }
    private val maintenanceCheckpoint: Lazy<MaintenanceCheckpoint> = lazy { MaintenanceCheckpointFactory.instance() }
    private val baseTracker: Lazy<BaseTracker> = lazy { FullAppListSentStateFactory.instance() }
    private val preloadedCampaignProvider: Lazy<PreloadedCampaignProvider> = lazy { PreloadedCampaignProviderFactory.instance() }
    private val databaseDiagnosticProvider: Lazy<DatabaseDiagnosticProvider> = lazy { DatabaseDiagnosticProviderFactory.instance() }
    private val userSessionProvider: Lazy<UserSessionProvider> = lazy { SessionManagerFactory.instance() }
    private val billingAvailabilityProvider: Lazy<BillingAvailabilityProvider> = lazy { BillingAvailabilityProviderFactory.instance() }
    private val preferencesHelper: Lazy<PreferencesHelper> = lazy { PreferenceStoreFactory.create() }

    /**
     * Once appContext has been assigned, later calls return at once and the passed context is
     * ignored.
     */
    fun initialize(context: Context) {
        // isInitialized on the lateinit property reference serves as the already-initialized flag.
        if (SdkBootstrap::appContext.isInitialized) {
            return
        }

        synchronized(SdkBootstrap) {
            if (SdkBootstrap::appContext.isInitialized) {
                return
            }
            // Stored before setup and start, so getAppContext already returns it while those calls
            // run. Keeping applicationContext stops the singleton from holding a shorter-lived
            // context such as an Activity.
            appContext = context.applicationContext
            activityTracker.value.setup()
            startupTask.value.start()
        }
    }

    /**
     * Throws UninitializedPropertyAccessException if initialize has not yet assigned the lateinit
     * field.
     */
    fun getAppContext(): Context {
        return appContext
    }

    fun getConfig(): CampaignApi {
        return config.value
    }
}
