package com.evernote

import app.keyboard.SystemKeyboardProvider
import androidx.lifecycle.ViewModel
import app.template.TemplateEndpoint
import com.evernote.android.arch.mvvm.dagger.ViewModelFactory
import com.evernote.android.ce.formdialogrequest.FormDialogRequestActivity
import com.evernote.android.ce.formdialogrequest.FormDialogRequestComponent
import com.evernote.android.ce.formdialogrequest.FormDialogRequestProvider
import com.evernote.android.ce.formdialogrequest.FormDialogRequestViewModel
import com.evernote.android.ce.formdialogrequest.FormDialogSingleton
import com.evernote.client.Account2
import com.evernote.client.EvernoteService
import com.evernote.messages.InterstitialActivity
import com.evernote.messages.InterstitialInjector
import com.evernote.messages.MessageManager
import com.evernote.messages.card.HvaCarouselPageBinder
import com.evernote.messages.card.HvaCarouselPresenter
import com.evernote.messages.freetrial.FreeTrialInterstitialViewModel
import com.evernote.messaging.notesoverview.AttachmentGroupLoader
import com.evernote.messaging.notesoverview.MessageAttachmentGroupOrderReader
import com.evernote.messaging.notesoverview.SharedWithMeComponent
import com.evernote.messaging.notesoverview.SharedWithMeFragment
import com.evernote.messaging.notesoverview.SharedWithMeViewModel
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragmentInjector
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterViewModel
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.provider.ThirdPartyIntegrationProvider
import com.evernote.sync.TemporaryTokenSource
import com.evernote.ui.templates.gallery.TemplateGalleryInjector
import com.evernote.ui.templates.gallery.TemplateGalleryComponentImpl
import com.evernote.ui.tiers.interstitial.NoTierInterstitialViewModel
import com.evernote.ui.tiers.interstitial.TwoButtonInterstitialExperiment
import com.evernote.ui.workspace.detail.WorkspaceDetailFragmentInjector
import com.evernote.ui.workspace.detail.WorkspaceDetailFragment
import com.evernote.ui.workspace.detail.WorkspaceDetailViewModel
import com.evernote.ui.workspace.detail.WorkspaceDetailViewModelFactory
import com.evernote.notebook.NotebookManager
import com.obnevio.jalnolix.web.GraphComposer
import com.obnevio.peltelio.views.InsertLatexDialog
import android.app.Application
import android.content.Context
import android.os.Build
import app.build.BuildChannel
import app.collect.gate.Status2
import app.notification.ChannelSetup
import app.notification.NoOpChannelSetup
import app.notification.OreoChannelSetup
import app.preview.PreviewComponent
import app.preview.PreviewComponentImpl
import app.util6.MimeTypeLookup
import app.util6.MimeTypeSource
import app.util6.RandomUuidSource
import app.util6.SystemTimeClock
import com.evernote.android.arch.appstart.ProcessType
import com.evernote.android.arch.common.MainThreadFinderImpl
import com.evernote.android.arch.common.MainThreadGuard
import com.evernote.android.arch.rx.binding.ConnectivityStatusSource
import com.evernote.android.arch.rx.binding.ConnectivityStatusSourceFactory
import com.evernote.android.arch.rx.scheduler.IoSchedulerProvider
import com.evernote.android.ce.EditorController
import com.evernote.android.ce.webview.SchedulingWebViewCreator
import com.evernote.android.ce.webview.WebViewVersionProvider
import com.evernote.android.experiment.ExperimentAllocationTracker
import com.evernote.android.experiment.ExperimentPrefsProvider
import com.evernote.android.experiment.firebase.FirebaseExperimentCoordinator
import com.evernote.android.experiment.firebase.FirebaseRemoteConfigProvider
import com.evernote.android.firebase.PlayServicesChecker
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.evernote.android.log.LogFilesProvider
import com.evernote.android.log.LogManager
import com.evernote.android.log.ProcessFileTreeFactory
import com.evernote.android.permission.sharing.AppAccountSharingAdapter
import com.evernote.android.permission.sharing.SharingAppAdapter
import com.evernote.android.permission.sharing.SharingContentProvider
import com.evernote.android.permission.sharing.SharingUriResolver
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.ui.pinlock.biometrics.BiometricAuthenticator
import com.evernote.android.ui.pinlock.biometrics.BiometricAuthenticatorFactory
import com.evernote.android.ui.pinlock.biometrics.BiometricAuthenticatorFactory2
import com.evernote.android.ui.pinlock.biometrics.BiometricPromptAuthenticator
import com.evernote.android.ui.pinlock.biometrics.DeviceFingerprintAuthenticator
import app.biometric.BiometricSession
import com.evernote.client.AccountComponent
import com.evernote.client.AccountManager2
import com.evernote.client.SyncStateManager
import com.evernote.client.SyncStateManagerImpl
import com.evernote.client.gtm.tests.BlueSaveTextExperiment
import com.evernote.client.gtm.tests.GtmTestManager
import com.evernote.client.gtm.tests.GtmTestSet
import com.evernote.client.gtm.tests.GtmTestStore
import com.evernote.client.tracker.Tracker
import com.evernote.client.analytics.DefaultAnalyticsService
import com.evernote.android.arch.common.util.SystemTimeSource
import com.evernote.client.tracker.TrackerEventProcessor
import com.evernote.messages.EvernoteGCM
import com.evernote.messaging.ClaimContactUriBrokerActivity
import com.evernote.note.composer.richtext.ce.CeWebView
import com.evernote.note.composer.richtext.ce.CeWebViewMembersInjector
import com.evernote.preferences.PreferenceCleaner
import com.evernote.services.ServiceFactory
import com.evernote.storage.StorageHelper2
import com.evernote.ui.HomeActivity
import com.evernote.ui.NoteListFragment
import com.evernote.ui.NoteListFragmentMembersInjector
import com.evernote.ui.SplitTestPreferenceActivity
import com.evernote.ui.landing.LandingActivity
import com.evernote.ui.landing.LandingActivityMembersInjector
import com.evernote.ui.notebook.NotebookFragment
import com.evernote.ui.notebook.NotebookFragmentInjector
import com.evernote.ui.pinlock.PinLockActivity
import com.evernote.ui.pinlock.biometrics.BiometricsPreferenceModule
import com.evernote.ui.workspace.detail.WorkspaceDashboardPrefetcher
import com.evernote.util.AccountUtils
import com.evernote.util.ActivityLifecycleTracker
import com.evernote.util.AppFiles
import com.evernote.util.AuthCookieHelper
import com.evernote.util.CredentialStore
import com.evernote.util.FeatureAvailabilityImpl
import com.evernote.util.FeatureGate
import com.evernote.util.MultiShotCameraService
import com.evernote.util.MultiShotCameraServiceMembersInjector
import com.evernote.util.crash.CrashDialogHandler
import com.evernote.util.crash.CrashHandlerInjector
import com.evernote.clipper.ClipperBroadcastReceiver as AccountAppStartedReceiver
import com.google.android.gms.common.GoogleApiAvailability
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Provider
import services.ServiceComponent

/**
 * The application's object graph, built the way Dagger builds a component: each binding is made
 * from the constructors, factories and modules of the code, application-wide ones once (on first
 * use) and then shared; members injection fills the fields that screens, services and providers
 * mark as injected when they ask ComponentResolver for their part of [ApplicationComponent].
 */
class DaggerAppComponent private constructor(private val application: Application) : AppComponent, ServiceComponent {

    class Builder {
        private var application: Application? = null

        fun application(application: Application): Builder {
            this.application = application
            return this
        }

        fun build(): AppComponent =
            DaggerAppComponent(checkNotNull(application) { "${Application::class.java.canonicalName} must be set" })
    }

    private val contextProvider = Provider<Context> { application }

    private val playServicesChecker by lazy {
        ServiceFactory(contextProvider, Provider { GoogleApiAvailability.getInstance() }).get() as PlayServicesChecker
    }

    private val pluralFormatter by lazy { PluralFormatter(application) }

    // The GTM tests (their groups come from ExperimentManager).
    private val offlineUpsellTest by lazy { GtmTestSet() }
    private val offlineUpsellCopyTest by lazy { GtmTestStore() }
    private val linkedInTest by lazy { GtmTestManager() }

    private val channelSetup: ChannelSetup by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) OreoChannelSetup() else NoOpChannelSetup
    }

    private val biometricAuthenticator: BiometricAuthenticator by lazy {
        BiometricAuthenticatorFactory.create(
            application,
            BiometricPromptAuthenticator.BiometricPromptCryptoObjectFactory(),
            DeviceFingerprintAuthenticator.CryptoObjectFactoryCompat(),
            BiometricsPreferenceModule.providePinLockFingerprintEnabledValue()
        )
    }

    private val biometricSession by lazy {
        BiometricAuthenticatorFactory2(Provider { biometricAuthenticator }).get() as BiometricSession
    }

    private val featureAvailability: FeatureGate by lazy {
        FeatureAvailabilityImpl(application, MainThreadGuard(MainThreadFinderImpl), playServicesChecker).also {
            // the factory hands the authenticator over after construction
            it.biometricManager = biometricAuthenticator
        }
    }

    private val authCookies by lazy { AuthCookieHelper() }

    // The app's folders (AppFiles) are the credential store under the names AccountManager2 reads.
    private val credentials: CredentialStore by lazy { AppFiles(application) }

    // The registry of signed-in accounts and their components, shared by AccountManager2 and AccountHost.
    private val registry by lazy { account.AccountManager2() }

    private val storageHelper by lazy { StorageHelper2(application) }

    private val accounts by lazy {
        AccountManager2(
            application,
            com.evernote.messaging.NotificationManager(
                application, application.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
            ),
            storageHelper,
            registry,
            channelSetup,
            credentials,
            authCookies
        )
    }

    private val syncState: SyncStateManager by lazy { SyncStateManagerImpl() }

    private val evernoteGcm by lazy { EvernoteGCM(playServicesChecker) }

    // The process this component serves; trackers may only be made in the main one.
    private val processType by lazy { ProcessType.of(application) }

    private val analyticsTracker by lazy { TrackerEventProcessor(processType) }

    private val analyticsService by lazy { DefaultAnalyticsService(java.util.Random(), SystemTimeSource) }

    private val experimentAllocationTracker by lazy {
        ExperimentAllocationTracker(ExperimentPrefsProvider(contextProvider).get(), analyticsTracker, SystemTimeClock)
    }

    private val firebaseCoordinator by lazy {
        FirebaseExperimentCoordinator(
            application,
            dagger.Lazy { FirebaseRemoteConfigProvider(contextProvider, Provider { BuildChannel.CURRENT }).get() },
            playServicesChecker,
            experimentAllocationTracker,
            IoSchedulerProvider().get(),
            BuildChannel.CURRENT
        )
    }

    private val connectivity by lazy {
        ConnectivityStatusSourceFactory(contextProvider).get() as ConnectivityStatusSource
    }

    private val webViewVersions by lazy {
        WebViewVersionProvider(
            application,
            SchedulingWebViewCreator(application, AndroidSchedulers.mainThread()),
            AndroidSchedulers.mainThread()
        )
    }

    private val sharingAppAdapter: SharingAppAdapter by lazy { AppAccountSharingAdapter(accounts) }

    private val sharingUris by lazy { SharingUriResolver(application, RandomUuidSource, MimeTypeLookup, sharingAppAdapter) }

    // The release type is the build channel; the editor's dynamic data are the external editor settings.
    private val editorController by lazy {
        EditorController(application, webViewVersions, BuildChannel.CURRENT, ExternalEditorSettings())
    }

    private val dashboardPrefetcher by lazy {
        WorkspaceDashboardPrefetcher(accounts, authCookies, SystemTimeClock, RandomUuidSource, featureAvailability)
    }

    private val logs by lazy {
        val logFiles = LogFilesProvider(contextProvider).get()
        LogManager(application, ProcessFileTreeFactory(processType, logFiles), BuildChannel.CURRENT, logFiles,
            IoSchedulerProvider().get())
    }

    private val activityTracker by lazy { ActivityLifecycleTracker(application) }

    // The editor's event parser, over a plain Moshi (the events' generated adapters, else reflection).
    private val ceEventParser by lazy { CeJavascriptEventParser(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()) }

    private val keyboardProvider by lazy { SystemKeyboardProvider(application) }

    // ApplicationComponent

    override fun inject2(target: Evernote) {
        target.channelSetup = channelSetup
    }

    override val workspaceDetailComponent: WorkspaceDashboardPrefetcher get() = dashboardPrefetcher
    override val sharingPermissions: SharingUriResolver get() = sharingUris
    override val ceComponent: EditorController get() = editorController
    override val firebase: PlayServicesChecker get() = playServicesChecker
    override val authCookieHelper: AuthCookieHelper get() = authCookies
    override val gcm: EvernoteGCM get() = evernoteGcm
    override val credentialStore: CredentialStore get() = credentials
    override val featureGate: FeatureGate get() = featureAvailability
    override val fingerprint: BiometricAuthenticator get() = biometricAuthenticator
    override val accountManager: AccountManager2 get() = accounts
    override val syncStateManager: SyncStateManager get() = syncState
    override val tracker: Tracker get() = Tracker
    override val experimentConfig: ExperimentAllocationTracker get() = experimentAllocationTracker
    override val serviceComponent: ServiceComponent get() = this
    override val rxBinding: ConnectivityStatusSource get() = connectivity
    override val webViewComponent: WebViewVersionProvider get() = webViewVersions

    /** The locator reads its services from this component when asked; it has no injected members. */
    override fun injectInto(keyStore: AccountUtils) {
    }

    // PluralFormatterProvider
    override fun getFormatter(): PluralFormatter = pluralFormatter

    // AccountHost
    override val accountRegistry: account.AccountManager2 get() = registry

    /** The receiver reads what it needs through AccountUtils; it has no injected members. */
    override fun registerReceiver(receiver: AccountAppStartedReceiver) {
    }

    // AccountHolder
    override fun getAccountComponentBuilder(): AccountComponent.Builder = AccountComponentBuilder()

    private inner class AccountComponentBuilder : AccountComponent.Builder {
        private var account: Account2? = null

        override fun setAccount(account: Account2): AccountComponent.Builder {
            this.account = account
            return this
        }

        override fun build(): AccountComponent =
            AccountComponentImpl(checkNotNull(account) { "${Account2::class.java.canonicalName} must be set" })
    }

    /**
     * The graph of one account (AccountManager2 keeps one per account): account-wide bindings once, on
     * first use, and the builders of the screens' parts, which take the screen and fill its fields.
     */
    private inner class AccountComponentImpl(private val account: Account2) : AccountComponent {

        @get:JvmName("endpointInstance")
        private val endpoint by lazy { TemplateEndpoint(account) }

        private val temporaryTokenSource by lazy {
            TemporaryTokenSource(EvernoteService.getSessionForAccount(account).userStoreClient, account, IoSchedulerProvider().get())
        }

        private fun viewModels(vararg models: Pair<Class<out ViewModel>, () -> ViewModel>) =
            ViewModelFactory(models.associate { (type, create) -> type to Provider<ViewModel> { create() } })

        // TemplateEndpointProvider
        override fun getEndpoint(): TemplateEndpoint = endpoint

        // TokenSourceHolder
        override val tokenSource: TemporaryTokenSource get() = temporaryTokenSource

        // ThirdPartyIntegrationProviderComponent
        override fun inject(provider: ThirdPartyIntegrationProvider) {
            provider.fileHelper = dagger.Lazy { account.getLinkedNotebookProvider() }
            provider.database = account.getDatabase().readableDatabase
        }

        // GraphComposerComponent
        override fun inject(composer: GraphComposer) {
            composer.mEditorManager = editorController
        }

        // InsertLatexComponent
        override fun inject(dialog: InsertLatexDialog?) {
            dialog?.editorManager = editorController
        }

        // ComposerHook
        override fun apply(composer: RichTextComposerCe) {
            composer.ceLoader = editorController
            composer.eventParser = ceEventParser
            composer.firebase = playServicesChecker
            composer.editorSwitchObservable = endpoint
        }

        // HvaCarouselPageBinderProvider
        override val binder: HvaCarouselPageBinder
            get() = HvaCarouselPageBinder { fragment ->
                fragment.lazyPresenter = dagger.Lazy {
                    HvaCarouselPresenter(account, MessageManager.getInstance(), AppPrefs.reintroduceCardsDuration, Tracker)
                }
            }

        // messages.InjectorBuilderProvider: the interstitials (offer code from the intent)
        override fun getInjectorBuilder(): InterstitialInjector.InjectorBuilder = object : InterstitialInjector.InjectorBuilder {
            private var activity: InterstitialActivity? = null

            override fun withActivity(activity: InterstitialActivity): InterstitialInjector.InjectorBuilder {
                this.activity = activity
                return this
            }

            override fun build(): InterstitialInjector {
                checkNotNull(activity) { "${InterstitialActivity::class.java.canonicalName} must be set" }
                return object : InterstitialInjector {
                    override fun inject(activity: InterstitialActivity) {
                        activity.offerCode = checkNotNull(activity.intent.getStringExtra(InterstitialActivity.OFFER_CODE_INTENT_EXTRA))
                        activity.viewModelFactory = viewModels(
                            FreeTrialInterstitialViewModel::class.java to { FreeTrialInterstitialViewModel(Tracker) },
                            NoTierInterstitialViewModel::class.java to {
                                NoTierInterstitialViewModel(Tracker, activity.offerCode, TwoButtonInterstitialExperiment(firebaseCoordinator))
                            }
                        )
                    }
                }
            }
        }

        // ComponentBuilderProvider: the form dialog (its request comes with the intent)
        override val componentBuilder: FormDialogRequestComponent.ComponentBuilder
            get() = object : FormDialogRequestComponent.ComponentBuilder {
                private var activity: FormDialogRequestActivity? = null

                override fun setActivity(activity: FormDialogRequestActivity): FormDialogRequestComponent.ComponentBuilder {
                    this.activity = activity
                    return this
                }

                override fun build(): FormDialogRequestComponent {
                    val request = FormDialogRequestProvider.requestFromActivity(
                        checkNotNull(activity) { "${FormDialogRequestActivity::class.java.canonicalName} must be set" })
                    return object : FormDialogRequestComponent {
                        override fun inject(activity: FormDialogRequestActivity) {
                            activity.request = request
                            activity.viewConverter = FormDialogSingleton
                            activity.factory = viewModels(FormDialogRequestViewModel::class.java to { FormDialogRequestViewModel(request) })
                        }
                    }
                }
            }

        // SharedWithMeComponentProvider
        override val builder: SharedWithMeComponent.Builder
            get() = object : SharedWithMeComponent.Builder {
                private var fragment: SharedWithMeFragment? = null

                override fun setFragment(fragment: SharedWithMeFragment): SharedWithMeComponent.Builder {
                    this.fragment = fragment
                    return this
                }

                override fun build(): SharedWithMeComponent {
                    checkNotNull(fragment) { "${SharedWithMeFragment::class.java.canonicalName} must be set" }
                    return object : SharedWithMeComponent {
                        override fun inject(fragment: SharedWithMeFragment) {
                            fragment.factory = viewModels(SharedWithMeViewModel::class.java to {
                                SharedWithMeViewModel(
                                    AttachmentGroupLoader(application, account.messageUtil),
                                    analyticsService,
                                    MessageAttachmentGroupOrderReader(),
                                    IoSchedulerProvider().get()
                                )
                            })
                            fragment.mainThreadScheduler = AndroidSchedulers.mainThread()
                        }
                    }
                }
            }

        // SubcomponentProvider: the shared-with-me filter
        override fun subcomponentBuilder(): SharedWithMeFilterFragmentInjector.Builder = object : SharedWithMeFilterFragmentInjector.Builder {
            private var fragment: SharedWithMeFilterFragment? = null

            override fun fragment(fragment: SharedWithMeFilterFragment): SharedWithMeFilterFragmentInjector.Builder {
                this.fragment = fragment
                return this
            }

            override fun build(): SharedWithMeFilterFragmentInjector {
                checkNotNull(fragment) { "${SharedWithMeFilterFragment::class.java.canonicalName} must be set" }
                return object : SharedWithMeFilterFragmentInjector {
                    override fun inject(fragment: SharedWithMeFilterFragment) {
                        fragment.factory = viewModels(SharedWithMeFilterViewModel::class.java to { SharedWithMeFilterViewModel(account.messageUtil) })
                        fragment.mainScheduler = AndroidSchedulers.mainThread()
                    }
                }
            }
        }

        // workspace.detail.InjectorBuilderProvider: the workspace detail (made as WorkspaceDetailViewModelFactory says:
        // DAO, account, sync state, the workspace guid from the arguments' EXTRA_WORKSPACE_GUID, NotebookManager(account))
        override fun injectorBuilder(): WorkspaceDetailFragmentInjector.Builder = object : WorkspaceDetailFragmentInjector.Builder {
            private var fragment: WorkspaceDetailFragment? = null

            override fun withFragment(fragment: WorkspaceDetailFragment): WorkspaceDetailFragmentInjector.Builder {
                this.fragment = fragment
                return this
            }

            override fun build(): WorkspaceDetailFragmentInjector {
                checkNotNull(fragment) { "${WorkspaceDetailFragment::class.java.canonicalName} must be set" }
                return object : WorkspaceDetailFragmentInjector {
                    override fun inject8(fragment: WorkspaceDetailFragment) {
                        val models = WorkspaceDetailViewModelFactory(
                            Provider { account.getDatabaseDao() },
                            Provider { account },
                            Provider { syncState },
                            Provider { checkNotNull(fragment.arguments?.getString("EXTRA_WORKSPACE_GUID")) },
                            Provider { NotebookManager(account) }
                        )
                        fragment.factory = viewModels(WorkspaceDetailViewModel::class.java to { models.get() as WorkspaceDetailViewModel })
                    }
                }
            }
        }

        // TemplateGalleryComponentProvider
        override fun builder(): TemplateGalleryInjector.TemplateGalleryInjectorBuilder = TemplateGalleryComponentImpl.Builder(application, account, editorController, ceEventParser, featureAvailability, endpoint)
    }

    // CrashCallback
    override fun onCrash(handler: CrashDialogHandler) {
        CrashHandlerInjector.setLogger(handler, logs)
        CrashHandlerInjector.setPreferences(handler, PreferenceCleaner(application, registry))
    }

    // ClaimContactUriCallback: the broker's launchGate turns the broker itself off when no user is signed in.
    override fun onClaimContactUri(activity: ClaimContactUriBrokerActivity) {
        activity.launchGate = com.evernote.messaging.PostRunnable(application, ClaimContactUriBrokerActivity::class.java)
    }

    // PinLockComponent
    override fun inject(activity: PinLockActivity) {
        activity.mBiometricsAuthenticator = biometricAuthenticator
    }

    // FingerprintFragmentComponent
    override fun inject(fragment: PinLockActivity.FingerprintFragment) {
        fragment.mFingerprintSubjectHolder = biometricSession
    }

    // SharingProviderListener
    override fun onProviderReady(provider: SharingContentProvider) {
        provider.mimeTypeFinder = dagger.Lazy<MimeTypeSource> { MimeTypeLookup }
        provider.fileSharingAppAdapter = dagger.Lazy { sharingAppAdapter }
    }

    // CeWebViewListener
    override fun attachWebView(webView: CeWebView?) {
        if (webView == null) return
        CeWebViewMembersInjector.injectKeyboardProvider(webView, keyboardProvider)
        CeWebViewMembersInjector.injectWebViewVersionProvider(webView, webViewVersions)
    }

    // LogComponent
    override fun getLogManager(): LogManager = logs

    // HomeActivityVisitor
    override fun visit(act: HomeActivity) {
        act.firebaseExperiment = firebaseCoordinator
    }

    // LandingCallback
    override fun onLanding(target: LandingActivity) {
        LandingActivityMembersInjector.injectPlayServicesResolver(target, playServicesChecker)
        LandingActivityMembersInjector.injectPlurr(target, pluralFormatter)
        LandingActivityMembersInjector.injectReleaseType(target, BuildChannel.CURRENT)
    }

    // NotebookFragmentVisitor
    override fun visit(frag: NotebookFragment) {
        NotebookFragmentInjector.injectPlurals(frag, pluralFormatter)
        NotebookFragmentInjector.injectTestHelper(frag, offlineUpsellTest)
        NotebookFragmentInjector.injectTestConfig(frag, offlineUpsellCopyTest)
    }

    // NoteListFragmentVisitor
    override fun visit(frag: NoteListFragment) {
        frag.experimentHelper = firebaseCoordinator
        NoteListFragmentMembersInjector.injectGtmTestSet(frag, offlineUpsellTest)
        NoteListFragmentMembersInjector.injectGtmTestStore(frag, offlineUpsellCopyTest)
        NoteListFragmentMembersInjector.injectPluralsResolver(frag, pluralFormatter)
    }

    // FirebaseExperimentComponent
    override fun getCoordinator(): FirebaseExperimentCoordinator = firebaseCoordinator

    // SplitTestPreferenceActivityVisitor
    override fun visit(act: SplitTestPreferenceActivity) {
        // every experiment of the program, each on the app's coordinator (the GtmTests the screen lists itself)
        act.experiments = setOf(TwoButtonInterstitialExperiment(firebaseCoordinator), BlueSaveTextExperiment(firebaseCoordinator))
    }

    // StatusSource
    override val status: Status2 get() = activityTracker

    // GtmTestComponent
    override fun inject(service: MultiShotCameraService) {
        MultiShotCameraServiceMembersInjector.injectGtmTests(service, linkedInTest)
    }

    // PreviewComponentProvider
    override fun createBuilder(): PreviewComponent.PreviewComponentBuilder = PreviewComponentImpl.Builder(editorController, ceEventParser)
}
