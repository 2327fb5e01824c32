/*
 * Runs the launch screen: it shows a splash image and possibly an ad, then forwards to the main or
 * guide activity once the ad flow and the launch tasks allow it. onCreate binds the views and
 * starts either AdsController or a fixed delay. It then calls resumeMainLaunchFlow at once unless
 * the launch must be extended. onStart builds the Rx launch tasks: a Firebase refresh, an optional
 * OEM/network check and a provider update. Every ad outcome (download, cached display, no ad,
 * failure, skip, not interested) ends in notifyMainActivity. That sets mainNotified and calls
 * notifyAll on the shared ADS_LOCK. resumeMainLaunchFlow runs at most once, guarded by
 * launchFlowStarted, and either opens the main page directly or hands off to a background
 * HomeActivityWaiter.
 */
package com.evernote.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.evernote.Evernote
import com.evernote.Pref
import com.evernote.android.experiment.firebase.FirebaseExperimentCoordinator
import com.evernote.client.BootstrapConfig as ServerConfig
import com.evernote.client.analytics.AnalyticsTracker
import com.evernote.client.gtm.ExperimentManager as ExperimentHelper
import com.evernote.client.gtm.ExperimentKey
import com.evernote.client.gtm.tests.RegAllocationTimeoutExperiment
import app.config2.ConfigManager as AppPreferences
import com.evernote.engine.comm.CommEngine
import com.evernote.engine.gnome.GnomeEngine
import com.evernote.engine.oem.JalriDex as OemBlocker
import deeplink.DeepLinkHelper as DeepLinkHandler
import com.evernote.messages.EvernoteEmployeeDialogActivity
import app.component.ComponentResolver
import logging2.Logger2 as Logger
import com.evernote.android.ce.javascript.bridge.EventDispatcher
import com.evernote.lifecycle.LifecycleCache
import com.evernote.lifecycle.LifecycleTransformers
import com.evernote.ui.ads.AdsController
import com.evernote.ui.ads.AdsData
import com.evernote.ui.ads.MediaDownloader
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.splash.SplashCallback
import com.evernote.ui.splash.SplashLayoutUtil
import com.evernote.ui.splash.SplashPresenter
import com.evernote.util.AccountTracker
import com.evernote.util.AccountUtils
import com.evernote.util.ErrorReporter
import com.evernote.util.StringUtils2
import com.evernote.util.ThreadUtil
import com.evernote.util.WidgetTracker
import com.evernote.util.launch.StartupTimer
import com.obnevio.R
import com.obnevio.main.activity.MainActivity
import com.obnevio.guide.WelComeActivity
import com.obnevio.utils.WithoutAccountPrefs
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Starting activity.
 *
 */
class HomeActivity : EvernoteActivity(), SplashCallback, View.OnClickListener, AdsController.Host {

    /**
     * Set when the main activity was started for result in multi-window mode.
     */
    protected var createdInMultiWindow = false

    var startupListener: EventDispatcher? = null

    /**
     * Lateinit and read by createTasksBlockingLaunch, so it must be assigned before the first
     * onStart.
     */
    lateinit var firebaseExperiment: FirebaseExperimentCoordinator

    /**
     * One view shows the splash bitmap, the image ad and the GIF ad in turn. It also serves as the
     * handler for the delayed notify and timeout callbacks. Its click listener starts as analytics
     * only and is replaced by setAdClickListener once an ad is displayed.
     */
    lateinit var adImageView: ImageView

    private lateinit var logoView: ImageView
    lateinit var skipButton: TextView
    lateinit var notInterestButton: TextView
    lateinit var adsViewGroup: Group

    /**
     * Set only by the two ad display tasks. showSplashImage checks it so that a late splash bitmap
     * does not overwrite an ad that is already on screen.
     */
    var adDisplayed = false
    /**
     * Receives this activity as its callback in onCreate and is detached in onDestroy.
     */
    private var adPresenter: SplashPresenter? = null

    private var adManager: AdsController? = null
    /**
     * Holds the timer from startAdDisplayTimer so that skip or not-interested clicks can cancel
     * it.
     */
    private var adCountdownTimer: CountDownTimer? = null
    /**
     * Remembered together with cachedAdType so that onConfigurationChanged can reload and refit
     * the ad for the new orientation. It stays null while no ad has been shown.
     */
    var cachedAdFile: File? = null
    var cachedAdType: Int = 0

    private var splashAnimator: AnimatorSet? = null

    //是否点击了广告
    @JvmField
    var adClickedLink: String? = null
    /**
     * Set by AdDownloadCallback.onSuccess before anything else. The timeout check scheduled in
     * downloadAd reads it to decide whether the download came too late.
     */
    var adDownloadDone = false;
    /**
     * Once true, a successful download that arrives later is dropped without being displayed.
     */
    var adFailed = false;
    /**
     * True after leaving multi-window mode. It stops showSplashImage from replaying the intro
     * animation.
     */
    private var exitedMultiWindow = false

    @JvmField
    var pendingNotify = false

    /**
     * Atomic guard that lets resumeMainLaunchFlow run its body only on the first call, whichever
     * thread calls it.
     */
    private val launchFlowStarted = AtomicBoolean(false)

    /**
     * Once true, resumeMainLaunchFlow skips the background wait and goes straight to
     * goToMainActivity.
     */
    private var mainNotified = false

    /**
     * Shared holder that the OEM and network mapping functions fill. A null field means that
     * source has not reported yet.
     */
    internal class LaunchResults {
        @JvmField var oemResult: Boolean? = null
        @JvmField var networkResult: Boolean? = null
    }

    /**
     * The splash must run before any login, so this activity never demands one.
     */
    override fun isLoginRequired(): Boolean {
        return false
    }

    /**
     * Sets up the splash before and after super.onCreate. It chooses between the ad flow and a
     * fixed delay, then either resumes the launch flow now or leaves it waiting when usage is
     * blocked or the launch is extended.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so whatever the visitor sets up is ready before the base
        // class initialises.
        ComponentResolver.resolve(this, HomeActivityVisitor::class.java).visit(this)
        val intent = intent
        if (intent != null) {
            if (Intent.ACTION_MAIN == intent.action) {
                // Only launcher starts (ACTION_MAIN) start the startup timer; other entry intents
                // do not.
                StartupTimer.getInstance().start()
            }
            val category = intent.getStringExtra("category")
            val action = intent.getStringExtra("action")
            val label = intent.getLongExtra("label", 0L)
            // The tap is tracked only when both category and action extras are present. A missing
            // label counts as 0.
            if (!TextUtils.isEmpty(category) && !TextUtils.isEmpty(action)) {
                AnalyticsTracker.trackEventWithValue(category!!, action, "tapped", label)
            }
        }
        // Phones are locked to portrait before super.onCreate, so the first layout already uses
        // that orientation. Tablets keep free rotation.
        if (!DisplayUtils.isTablet()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        super.onCreate(savedInstanceState)
        // When the intent only brought an existing task to the front, the splash closes without
        // showing anything.
        if (getIntent() != null && (getIntent().flags
                        and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0)) {
            finish()
            return
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.splash_layout)


        adImageView = findViewById(R.id.res_img)
        adImageView.setOnClickListener { AnalyticsTracker.trackEvent("launch_screen", "click_launch_screen", "", null) }
        logoView = findViewById(R.id.logo)
        skipButton = findViewById(R.id.skip_btn)
        notInterestButton = findViewById(R.id.not_interest)
        skipButton.setOnClickListener(this)
        notInterestButton.setOnClickListener(this)
        adsViewGroup = findViewById(R.id.ads_view_group)
        // False only on Nougat or higher while in multi-window mode; every other case shows the
        // splash and the ad.
        val enableSplash = !(ErrorReporter.isNougatOrHigher() && isInMultiWindowMode)
        if (enableSplash) {
            // INVISIBLE keeps the view laid out so the fade-in can reveal it later; GONE removes
            // it in multi-window mode.
            adImageView.visibility = View.INVISIBLE
        } else {
            adImageView.visibility = View.GONE
        }
        adPresenter = SplashPresenter().apply { setCallback(this@HomeActivity) }

        if (enableSplash) {
            logoView.visibility = View.INVISIBLE
            adsViewGroup.visibility = View.VISIBLE
            adPresenter?.loadBitmap()
        } else {
            logoView.visibility = View.VISIBLE
            adsViewGroup.visibility = View.INVISIBLE
        }
        // The not-interested button stays hidden until an ad display task enables it according to
        // showClose.
        notInterestButton.visibility = View.GONE

        adManager = AdsController(this)
        adManager?.setEnabled(enableSplash)

        // Ad-free logged-in accounts skip the ad and go straight to the main page
        if (!SplashPresenter.enabled
                && (!AccountUtils.accountManager().isLoggedIn() || !AccountUtils.accountManager().getAccount().getAccountInfo().isAdFree())) {
            // The ad flow starts only when SplashPresenter.enabled is false and the user is logged
            // out or not ad-free. Otherwise the ad group is hidden and the main page is notified
            // after splash_stay_dur.
            adManager?.start()
        } else {
            adsViewGroup.visibility = View.GONE
            // With the default splash_stay_dur of 1000 ms, notifyMainActivity runs one second
            // after onCreate.
            adImageView.postDelayed({ notifyMainActivity() }, AppPreferences.getInstance().getValue("splash_stay_dur", 1000L).toLong())
        }



        WidgetTracker.trackLaunch(getIntent())
        // A fresh launch, or any launch with the server config not yet configured, goes through
        // the usage checks. A recreated activity with config present resumes at once with its
        // saved state.
        if (savedInstanceState == null || !ServerConfig.isConfigured()) {
            val blockUsage: Boolean = AccountUtils.shouldBlockUsage(this)
            val shouldExtend: Boolean = OemBlocker.getInstance().shouldExtendLaunch(applicationContext)
            // The landing is extended when any of three holds: usage is blocked, OemBlocker asks
            // to extend, or the user is local only (logged out and unconfigured).
            val use_timer: Boolean = blockUsage || shouldExtend || isLocalOnlyUser
            // Engine initialisation is deferred by 1500 ms whether or not the landing is extended.
            ThreadUtil.runDelayed(1500L) {
                LOG.debug("onCreate - calling fireUpEngines", null)
                val activity = this@HomeActivity
                CommEngine.getInstance().initialize(activity)
                GnomeEngine.getInstance().initialize(activity)
                OemBlocker.getInstance()
            }
            if (DEBUG) {
                LOG.debug(
                        "onCreate - blockUsage = " + blockUsage + "; shouldExtend = " + shouldExtend
                                + "; extendLanding = " + use_timer, null)
            }
            // Without an extension the flow resumes immediately. With one, onCreate only tints the
            // progress bar white and does not call resumeMainLaunchFlow.
            if (!use_timer) {
                resumeMainLaunchFlow(null)
            } else {
                // Any exception while tinting is logged and swallowed so the splash still appears.
                try {
                    val progressBar: ProgressBar? = findViewById(
                            R.id.splash_loading_progress)
                    if (progressBar != null) {
                        progressBar.indeterminateDrawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN)
                    }
                } catch (e: Exception) {
                    LOG.error("onCreate - exception thrown changing progress color: ", e)
                }
            }
        } else {
            // Passing the saved state lets resumeMainLaunchFlow see the multi-window flag stored
            // in onSaveInstanceState.
            resumeMainLaunchFlow(savedInstanceState)
        }
    }

    /**
     * Records that the ad side is done, then wakes every thread waiting on ADS_LOCK unless
     * pendingNotify defers it. mainNotified is set before that check, so a deferred call still
     * lets a later resumeMainLaunchFlow skip the wait. Repeated calls are allowed and each one
     * notifies again.
     */
    fun notifyMainActivity() {
        LOG.info("ads_flow start to notifyMainActivityLock", null)
        mainNotified = true
        if (pendingNotify) {
            LOG.info("ads_flow notifyMainActivityLock return", null)
            return
        }
        // notifyAll must be called while holding the ADS_LOCK monitor, or it throws
        // IllegalMonitorStateException.
        synchronized(ADS_LOCK) {
            LOG.info("ads_flow notifyMainActivityLock notify", null)
            (ADS_LOCK as Object).notifyAll()
        }
    }

    /**
     * Keeps the portrait lock on phones and reloads any displayed ad for the new configuration.
     * Images are decoded and fitted again. GIFs use CENTER_CROP in portrait and FIT_START
     * otherwise, and play once.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!DisplayUtils.isTablet()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        if (cachedAdFile != null) {
            if (AdsData.AdModel.isImage(cachedAdType)) {
                // decodeFile yields null when the file cannot be decoded, and that null is handed
                // to fitBitmapToView.
                val adBitmap: Bitmap? = BitmapFactory.decodeFile(cachedAdFile?.path);
                Glide.with(adImageView).load(SplashLayoutUtil.fitBitmapToView(adImageView, adBitmap)).into(adImageView);
            } else {
                if (Evernote.getAppContext().resources.configuration.orientation
                        == Configuration.ORIENTATION_PORTRAIT) {
                    adImageView.scaleType = ImageView.ScaleType.CENTER_CROP
                } else {
                    adImageView.scaleType = ImageView.ScaleType.FIT_START
                }
                Glide.with(adImageView).asGif().load(cachedAdFile).addListener(object : RequestListener<GifDrawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GifDrawable>?, isFirstResource: Boolean): Boolean {
                        return false
                    }

                    override fun onResourceReady(resource: GifDrawable?, model: Any?, target: Target<GifDrawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        // A loop count of 1 makes the GIF play once instead of repeating.
                        // Returning false lets Glide set the drawable on the view as usual.
                        resource?.setLoopCount(1)
                        return false
                    }
                }).into(adImageView)
            }
        }
    }

    /**
     * Builds and subscribes the tasks that gate the launch. The Firebase refresh and the optional
     * OEM/network check run together, and the provider update runs after both finish. Every error
     * is swallowed at the end, so this chain never crashes the activity. It is called from onStart
     * and from the OK button of dialog 5401.
     */
    private fun createTasksBlockingLaunch() {
        val firebaseTask: io.reactivex.Single<Boolean> = firebaseExperiment.refresh(false)
        val timeoutSeconds: Long
        // The control group gets a 0-second timeout, which leaves the refresh practically no
        // waiting time. All other groups wait up to 5 seconds.
        timeoutSeconds = if (ExperimentHelper.getGroup(ExperimentKey.REGISTRATION_ALLOCATION_TIMEOUT) == RegAllocationTimeoutExperiment.Group.A_CONTROL) {
            0
        } else {
            5
        }
        // onErrorReturn turns a timeout or a failure into a value, so the Completable completes
        // instead of failing.
        var rxTasks: io.reactivex.Completable = firebaseTask
                .timeout(timeoutSeconds, TimeUnit.SECONDS)
                .onErrorReturn(FirebaseConfigErrorHandler(this) as io.reactivex.functions.Function<Throwable, Boolean>)
                .ignoreElement()
        // Recomputed here without blockUsage, because onStart reaches this method only when usage
        // is not blocked or after the user has allowed it.
        val useTimer: Boolean = OemBlocker.getInstance().shouldExtendLaunch(Evernote.getAppContext()) || isLocalOnlyUser
        LOG.debug("createTasksBlockingLaunch - shouldExtend = $useTimer", null)
        if (!useTimer) {
            LOG.debug("createTasksBlockingLaunch - JalriDex - shouldExtend is false so resuming launch flow now", null)
        } else {
            // Looked up by SPLASH_LC_CACHE_KEY so that a cached chain is reused when onStart runs
            // again, instead of starting a new check.
            var syncObservable: io.reactivex.Completable? = LifecycleCache.getCompletable(SPLASH_LC_CACHE_KEY)
            if (syncObservable == null) {
                LOG.debug("jalriDexObservable(): start", null)
                val results = LaunchResults()
                val oemBlocker = OemBlocker.getInstance()
                val context = Evernote.getAppContext()
                // The refresh call is made while holding the OemBlocker instance monitor, so
                // concurrent callers cannot start it at the same moment.
                val oemCheck = synchronized(oemBlocker) {
                    oemBlocker.refresh(context, "HomeActivity", false)
                }
                // The OEM result is filtered before RefreshSuccessConsumer records it. The network
                // result is recorded by MessageCheckApplyFunction before MessageCheckFilter runs,
                // so it reaches LaunchResults even when filtered out.
                val oemResult = oemCheck
                        .filter(RefreshFilterPredicate())
                        .map(RefreshSuccessConsumer(results) as io.reactivex.functions.Function<Boolean, Boolean>)
                val networkResult = OemBlocker.getInstance().createNetworkCheck(Evernote.getAppContext())
                        .map(MessageCheckApplyFunction(results) as io.reactivex.functions.Function<Boolean, Boolean>)
                        .filter(MessageCheckFilter() as io.reactivex.functions.Predicate<Boolean>)
                LOG.debug("jalriDexObservable(): observables constructed", null)
                // The first item from either source wins. For example, if the network check passes
                // at 2 s and the OEM check never does, the network item ends the Maybe.
                val merged = io.reactivex.Observable.merge(oemResult, networkResult)
                // Takes element 0 as a Maybe with a 5000 ms limit. If neither source passes its
                // filter within 5 s, a TimeoutException goes down the chain.
                val latestOems = io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.observable.ObservableElementAtMaybe(merged, 0L))
                        .timeout(5000L, TimeUnit.MILLISECONDS)
                // Runs when the Maybe completes empty, meaning both sources ended without an item
                // passing its filter.
                val onComplete = OemCompleteAction()
                val onSubscribe: io.reactivex.functions.Consumer<Any> = io.reactivex.internal.functions.Functions.emptyConsumer()
                val onSuccess: io.reactivex.functions.Consumer<Any> = io.reactivex.internal.functions.Functions.emptyConsumer()
                val onError: io.reactivex.functions.Consumer<Any> = io.reactivex.internal.functions.Functions.emptyConsumer()
                io.reactivex.internal.functions.ObjectHelper.requireNonNull(onComplete, "onComplete is null")
                val emptyAction: io.reactivex.functions.Action = io.reactivex.internal.functions.Functions.EMPTY_ACTION
                // peek the Maybe so that onComplete runs when it completes without a value
                val errorsOnTimeout = io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.maybe.MaybePeek(latestOems, onSubscribe, onSuccess, onError,
                        onComplete, emptyAction, emptyAction))
                        .map(LaunchResultsMapper(results))
                        .ignoreElement()
                        .onErrorComplete(HomeTasksErrorPredicate(this) as io.reactivex.functions.Predicate<Throwable>)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .toObservable<Any>()
                // cache() shares a single run among every subscriber. bindWithRemoval ties the
                // cached chain to this activity under the cache key.
                syncObservable = errorsOnTimeout.cache().ignoreElements()
                        .compose(LifecycleTransformers.bindWithRemoval(SPLASH_LC_CACHE_KEY, this, true))
            } // if - need to create it and attach to lifecycle
            // mergeArray subscribes both at once and completes only after the sync check and the
            // Firebase task have both completed.
            rxTasks = io.reactivex.Completable.mergeArray(syncObservable, rxTasks)
        } // else shouldExtend == true
        // Bound to the activity lifecycle so the joined tasks stop with the activity.
        val rxTasksJoined = rxTasks.compose(LifecycleTransformers.bindActivity(this))
        val providerTask: io.reactivex.Completable
        // ProviderInstaller is attempted only when all four checks pass: play services is present,
        // openPlayServicesStore returns true, the provider settings are not updatable, and an
        // account is logged in.
        if (Evernote.hasPlayServices(this) && Evernote.openPlayServicesStore(this)
                && !Pref.ProviderSettings.isUpdatable() && AccountUtils.accountManager().isLoggedIn()) {
            LOG.debug("getProviderUpdateCompletable(): attempt to install ProviderInstaller", null)
            // The install is limited to 5000 ms. A timeout or failure is replaced by the
            // Completable that ProviderErrorMapper returns.
            val installTask = io.reactivex.Completable.fromAction(ProviderInstallTask(this))
                    .timeout(5000L, TimeUnit.MILLISECONDS)
            val errorMapper = ProviderErrorMapper(this)
            io.reactivex.internal.functions.ObjectHelper.requireNonNull(errorMapper, "errorMapper is null")
            providerTask = io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.completable.CompletableResumeNext(installTask, errorMapper))
        } else {
            LOG.debug("getProviderUpdateCompletable(): don't need to update provider " +
                    "because play services is not available and/or play services is not updatable!!", null)
            // Every other case runs ProviderUpdateAction on the main thread.
            providerTask = io.reactivex.Completable.fromAction(ProviderUpdateAction(this))
                    .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        }
        // andThen starts the provider task only after the joined tasks complete. Errors are
        // dropped and the subscription is not kept.
        rxTasksJoined.andThen(providerTask).onErrorComplete().subscribe()
    }

    private val isLocalOnlyUser: Boolean
        private get() = !AccountUtils.accountManager().isLoggedIn() && !ServerConfig.isConfigured()

    /**
     * Runs the launch decision at most once. It finishes when redirects are suppressed, otherwise
     * goes to the main page now or waits in the background for the ad flow. The employee dialog is
     * requested in every branch.
     */
    protected fun resumeMainLaunchFlow(savedInstanceState: Bundle?) {
        // The thread check is enforced only when the trial has expired. Off the main thread with
        // an active trial, the call proceeds.
        if (!DisplayUtils.isMainThread() && AccountUtils.features().isTrialExpired()) {
            throw RuntimeException("resumeMainLaunchFlow must be called on UI thread")
        }
        // getAndSet makes the first call win even across threads; every later call only logs and
        // returns.
        if (launchFlowStarted.getAndSet(true)) {
            LOG.debug("resumeMainLaunchFlow - already called so ignoring call", null)
            return
        }
        LOG.debug("resumeMainLaunchFlow - running", null)
        // Here && binds tighter than ||. Either the extra is set, or a saved state exists whose
        // multi-window flag is true.
        val forceNoResumeMain = getIntent()
                .getBooleanExtra("EXTRA_FORCE_NO_REDIRECT_TO_MAIN", false) || savedInstanceState != null && savedInstanceState.getBoolean("CREATED_IN_MULTIWINDOW_SI")
        if (forceNoResumeMain) {
            finish()
        } else {
            // Waits only while the ad flow is still running, that is, when it was not yet notified
            // and the presenter is disabled. Otherwise it opens the main page at once.
            if (!mainNotified && !SplashPresenter.enabled) {
                LOG.info("ads_flow 等待广告处理逻辑完成", null)
                ThreadUtil.runInBackground(HomeActivityWaiter(this))
            } else {
                LOG.info("ads_flow 初始化完毕，开始尝试跳主页", null)
                goToMainActivity()
                LOG.info("ads_flow 直接跳主页", null)
            }
        }
        // Also runs after finish() in the suppressed branch.
        EvernoteEmployeeDialogActivity.showUpdateDialogIfEmployee(this)
    }

    /**
     * Starts the guide or the main page and passes adClickedLink as the ads_clicked_link extra,
     * null if no link was stored. The explicit class overrides the placeholder action for
     * resolution.
     */
    fun goToMainActivity() {
        LOG.info("splash_time : 开始跳转主页 " + System.currentTimeMillis(), null)
        val intent = Intent("com.obnevio.action.DUMMY_ACTION");
        intent.putExtra("ads_clicked_link", adClickedLink);
        // The new-user guide comes first until it has been shown once; it forwards the extras.
        intent.setClass(this, if (WithoutAccountPrefs.getBoolean(this, "WelComeActivity_has_show", false)) MainActivity::class.java else WelComeActivity::class.java);

        // In multi-window mode the target is started for result 2000 and this activity stays.
        // onActivityResult finishes it, and the flag is saved for recreation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode) {
            createdInMultiWindow = true
            startActivityForResult(intent, 2000)
        } else {
            startActivity(intent)
            finish()
        }
    }

    /**
     * Dialog 5401 cannot be cancelled. OK allows usage and runs the launch tasks; Exit finishes
     * the activity. Every other id is left to the base class.
     */
    override fun buildDialog(id: Int): Dialog? {
        if (id == 5401) {
            return AlertDialog.Builder(this).setMessage(R.string.china_network_dialog)
                    .setPositiveButton(R.string.ok
                    ) { _, _ ->
                        AccountUtils.setUsageAllowed(this@HomeActivity, true)
                        createTasksBlockingLaunch()
                    }
                    .setNegativeButton(R.string.exit
                    ) { _, _ -> finish() }
                    .setCancelable(false).create()
        }
        return super.buildDialog(id)
    }

    /**
     * On each resume it restores immersive full screen, records the current account, asks the
     * presenter for the splash again, and replays a deferred notify.
     */
    override fun onResume() {
        super.onResume()
        // Keep immersive mode active.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        AccountTracker.getInstance().setCurrentAccount(account)
        if (adPresenter != null) {
            adPresenter?.requestSplash()
        }

        // Clearing the flag first lets notifyMainActivity get past its pendingNotify check and
        // wake the waiters.
        if (pendingNotify) {
            pendingNotify = false
            notifyMainActivity()
        }
    }

    /**
     * Any result, whatever the request code, ends the splash that stayed behind in multi-window
     * mode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        finish()
    }

    /**
     * Runs on every start. Blocked usage shows dialog 5401, whose OK button later runs the tasks;
     * otherwise the tasks run now.
     */
    override fun onStart() {
        super.onStart()
        if (AccountUtils.shouldBlockUsage(this)) {
            if (DEBUG) {
                LOG.debug("onStart - showing DATA_LAUNCH dialog", null)
            }
            betterShowDialog(5401)
        } else {
            createTasksBlockingLaunch()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back by resumeMainLaunchFlow so a recreated splash finishes instead of opening the
        // main page a second time.
        outState.putBoolean("CREATED_IN_MULTIWINDOW_SI", createdInMultiWindow)
    }

    /**
     * Hides the image in multi-window mode. On leaving it, the flag stops showSplashImage from
     * animating again and the splash bitmap is reloaded.
     */
    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        super.onMultiWindowModeChanged(isInMultiWindowMode)
        adImageView.visibility = if (isInMultiWindowMode) View.GONE else View.VISIBLE
        if (!isInMultiWindowMode) {
            exitedMultiWindow = true;
            adPresenter?.loadBitmap()
        } else {
            exitedMultiWindow = false;
        }
    }

    /**
     * Shows the splash bitmap, plays the intro animation once, and then either keeps a displayed
     * ad in front or fits the bitmap into the image view.
     */
    override fun showSplashImage(bitmap: Bitmap?) {
        // A null bitmap or one with zero width or height hides the image and returns before any
        // tracking event.
        if (bitmap == null
                || bitmap.width == 0
                || bitmap.height == 0) {
            adImageView.visibility = View.GONE
            return
        }

        // Animates only once, since splashAnimator is non-null afterwards. It is skipped after
        // leaving multi-window mode and while in it on Nougat or higher.
        if (!exitedMultiWindow && splashAnimator == null && (!ErrorReporter.isNougatOrHigher() || !isInMultiWindowMode)) {
            logoView.alpha = 0f

            val logoFadeIn = ObjectAnimator.ofFloat(logoView, View.ALPHA, 0f, 1f)
            val logoScaleX = ObjectAnimator.ofFloat(logoView, View.SCALE_X, 0.8f, 1f)
            val logoScaleY = ObjectAnimator.ofFloat(logoView, View.SCALE_Y, 0.8f, 1f)

            // The logo fades in and scales from 0.8 to 1 over 300 ms. When that ends, the image
            // fades in over another 300 ms, so the whole sequence takes 600 ms.
            splashAnimator = AnimatorSet().apply {
                val imageFadeIn = ObjectAnimator.ofFloat(adImageView, View.ALPHA, 0f, 1f)

                duration = 300L
                playTogether(logoFadeIn, logoScaleX, logoScaleY)
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator?) {
                        super.onAnimationStart(animation)
                        logoView.visibility = View.VISIBLE

                    }

                    // Cancelling the set also cancels the image fade, so a shown ad is not faded
                    // over.
                    override fun onAnimationCancel(animation: Animator?) {
                        super.onAnimationCancel(animation)
                        imageFadeIn.cancel()
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        super.onAnimationEnd(animation)
                        imageFadeIn.duration = 300L
                        imageFadeIn.addListener(object : AnimatorListenerAdapter() {

                            override fun onAnimationStart(animation: Animator?) {
                                super.onAnimationStart(animation)
                                adImageView.visibility = View.VISIBLE
                            }

                            override fun onAnimationEnd(animation: Animator?) {
                                super.onAnimationEnd(animation)
                                LOG.info("splash_time : 动画播放完成 " + System.currentTimeMillis(), null)
                            }
                        })
                        imageFadeIn.start()
                    }
                })
            }

            splashAnimator?.start()
            LOG.info("splash_time : 闪屏动画开始 " + System.currentTimeMillis(), null)

        }
        LOG.info("ads_flow 设置原开屏资源", null)
        // With an ad on screen, the ad group stays visible, the animation is cancelled, and the
        // logo is forced opaque. Without one, the fitted bitmap is loaded and the ad group hidden.
        if (adDisplayed) {
            adsViewGroup.visibility = View.VISIBLE
            splashAnimator?.cancel()
            logoView.alpha = 1f
            LOG.info("ads_flow 展示广告的时候，取消动画效果", null)
        } else {
            Glide.with(adImageView)
                    .load(SplashLayoutUtil.fitBitmapToView(adImageView, bitmap))
                    .into(adImageView)
            adsViewGroup.visibility = View.GONE
        }
        // Tracked for every usable bitmap, whether or not an ad is showing.
        AnalyticsTracker.trackEvent("launch_screen", "show_launch_screen", "", null)
    }

    /**
     * Carries the ad's type, link, close option and display callback from downloadAd into the
     * download result.
     */
    class AdDownloadCallback(
        private val activity: HomeActivity,
        private val adType: Int,
        private val adLink: String,
        private val showClose: Boolean,
        private val displayCallback: AdsController.DisplayCallback?
    ) : MediaDownloader.DownloadCallback {

        override fun onFailure() {
            activity.onAdFailed()
        }

        /**
         * The done flag is set first so the pending timeout check sees it. A result that arrives
         * after the ad has already failed is discarded.
         */
        override fun onSuccess(file: File?) {
            activity.adDownloadDone = true;
            if (activity.adFailed)
                return;

            // runOnUiThread keeps the view changes on the main thread, whichever thread reports
            // success.
            activity.runOnUiThread(AdDownloadSuccessTask(this, file))
        }

        class AdDownloadSuccessTask(
            private val callback: AdDownloadCallback,
            private val file: File?
        ) : Runnable {

            /**
             * Stores the file for orientation reloads, installs the link click, and marks the ad
             * displayed. It shows the close button per showClose, loads the image or a one-play
             * GIF, reports display, and starts the countdown.
             */
            override fun run() {
                LOG.info("ads_flow 下载广告资源成功", null)
                callback.activity.cachedAdFile = file
                callback.activity.cachedAdType = callback.adType;
                setAdClickListener(callback.activity, callback.adLink)
                callback.activity.adDisplayed = true
                callback.activity.adsViewGroup.visibility = View.VISIBLE
                AnalyticsTracker.trackEvent("YX_Ads", "show_Ads",  "", null)
                callback.activity.notInterestButton.visibility = if (callback.showClose) View.VISIBLE else View.GONE
                if (AdsData.AdModel.isImage(callback.adType)) {
                    val adBitmap = BitmapFactory.decodeFile(file?.path)
                    Glide.with(callback.activity.adImageView).load(SplashLayoutUtil.fitBitmapToView(callback.activity.adImageView, adBitmap))
                            .into(callback.activity.adImageView)
                } else {
                    if (Evernote.getAppContext().resources.configuration.orientation
                            == Configuration.ORIENTATION_PORTRAIT) {
                        callback.activity.adImageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    } else {
                        callback.activity.adImageView.scaleType = ImageView.ScaleType.FIT_START
                    }
                    Glide.with(callback.activity.adImageView).asGif().load(file).addListener(GifLoadListener())
                            .into(callback.activity.adImageView)
                }
                // Called right after the load is requested, not when Glide finishes loading.
                callback.displayCallback?.onDisplayed()
                startAdDisplayTimer(callback.activity)
            }

            /**
             * Plays the GIF once and lets Glide handle both success and failure as usual.
             */
            class GifLoadListener : RequestListener<GifDrawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GifDrawable>?, isFirstResource: Boolean): Boolean {
                    return false
                }

                override fun onResourceReady(resource: GifDrawable?, model: Any?, target: Target<GifDrawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    resource?.setLoopCount(1)
                    return false
                }

            }

        }
    }

    /**
     * Hides the ad group, then notifies the main page after no_ad_display_waiting_time, which
     * defaults to 500 ms.
     */
    override fun noAdToShow() {
        LOG.info("ads_flow noAdToShow", null)
        // Posted to the view's queue so the visibility change runs on the main thread.
        adImageView.post { adsViewGroup.visibility = View.GONE }
        LOG.info("ads_flow noAdToShow 等待时长 "
                + AppPreferences.getInstance().getValue("no_ad_display_waiting_time", 500L), null)
        runOnUiThread {
            adImageView.postDelayed({
                LOG.info("ads_flow noAdToShow post delay ", null)
                notifyMainActivity()
            }, AppPreferences.getInstance().getValue("no_ad_display_waiting_time", 500L).toLong())
        }
    }

    /**
     * Marks the ad failed so a late download is ignored, hides the ad group, and notifies after
     * the same waiting time. It can run twice, once from the download failure and once from the
     * timeout, and each run schedules a notify.
     */
    override fun onAdFailed() {
        LOG.info("ads_flow adFailed", null)
        adFailed = true;
        adImageView.post { adsViewGroup.visibility = View.GONE }
        adImageView.postDelayed({
            notifyMainActivity()
        }, AppPreferences.getInstance().getValue("no_ad_display_waiting_time", 500L).toLong())
    }

    /**
     * Starts the download and schedules a timeout check after ads_download_timeout, default 3000
     * ms. With the default, a file arriving at 3.5 s finds adFailed already set and is dropped.
     */
    override fun downloadAd(adType: Int, url: String, adLink: String, showClose: Boolean, displayCallback: AdsController.DisplayCallback?) {
        MediaDownloader.getInstance().download(url, AdDownloadCallback(this, adType, adLink, showClose, displayCallback));
        adImageView.postDelayed({
            if(!adDownloadDone){
                LOG.info("ads_flow 下载超时，终止展示广告", null)
                onAdFailed()
            }
        }, AppPreferences.getInstance().getValue("ads_download_timeout", 3000L).toLong())
    }

    override fun displayCachedAd(adType: Int, file: File, adLink: String, showClose: Boolean) {
        runOnUiThread(DisplayCachedAdTask(this, adType, file, adLink, showClose));
    }

    /**
     * Does the same work as AdDownloadSuccessTask for a file already on disk, except that there is
     * no display callback to report and GIF load results are logged.
     */
    class DisplayCachedAdTask(
        private val activity: HomeActivity,
        private val adType: Int,
        private val file: File,
        private val adLink: String,
        private val showClose: Boolean
    ) : Runnable {

        override fun run() {
            LOG.info("ads_flow displayCachedAd", null)
            activity.cachedAdFile = file
            activity.cachedAdType = adType
            setAdClickListener(activity, adLink)
            activity.adDisplayed = true
            activity.adsViewGroup.visibility = View.VISIBLE
            AnalyticsTracker.trackEvent("YX_Ads", "show_Ads",  "", null)
            activity.notInterestButton.visibility = if (showClose) View.VISIBLE else View.GONE
            if (AdsData.AdModel.isImage(adType)) {
                val adBitmap = BitmapFactory.decodeFile(file.path)
                Glide.with(activity.adImageView).load(SplashLayoutUtil.fitBitmapToView(activity.adImageView, adBitmap)).into(activity.adImageView)
            } else {
                if (Evernote.getAppContext().resources.configuration.orientation
                        == Configuration.ORIENTATION_PORTRAIT) {
                    activity.adImageView.scaleType = ImageView.ScaleType.CENTER_CROP
                } else {
                    activity.adImageView.scaleType = ImageView.ScaleType.FIT_START
                }
                LOG.info("ads_flow displayCachedAd 开始加载有缓存的gif", null)
                Glide.with(activity.adImageView).asGif().load(file).addListener(object : RequestListener<GifDrawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GifDrawable>?, isFirstResource: Boolean): Boolean {
                        LOG.info("ads_flow displayCachedAd 加载gif失败 " + e?.message, null)
                        return false
                    }

                    override fun onResourceReady(resource: GifDrawable?, model: Any?, target: Target<GifDrawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        LOG.info("ads_flow displayCachedAd 加载gif成功", null)
                        resource?.setLoopCount(1)
                        return false
                    }

                }).into(activity.adImageView)
            }
            // The countdown starts as soon as the load is requested.
            startAdDisplayTimer(activity)
        }
    }

    /**
     * Both buttons cancel the countdown and notify the main page. Not interested also tells the
     * controller never to show the ad again.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.skip_btn -> {
                adCountdownTimer?.cancel()
                notifyMainActivity()
                AnalyticsTracker.trackEvent("YX_Ads", "click_Ads_pass", "", null)
            }
            R.id.not_interest -> {
                adManager?.markNeverShow()
                adCountdownTimer?.cancel()
                notifyMainActivity()
                AnalyticsTracker.trackEvent("YX_Ads", "click_Ads_nomore", "", null)
            }
        }
    }

    /**
     * Stops the animation and detaches the presenter so no callbacks reach a destroyed activity.
     * It then saves the ad data and calls downloadAll on the shared downloader.
     */
    override fun onDestroy() {
        super.onDestroy()
        splashAnimator?.cancel()
        adPresenter?.clearCallback()
        adManager?.saveAdsData()
        MediaDownloader.getInstance().downloadAll()
    }

    companion object {
        @JvmField
        protected val LOG: Logger = Logger.forClass(HomeActivity::class.java)

        /**
         * Enables verbose startup logging.
         */
        protected val DEBUG: Boolean = !Evernote.isOfflineMode()
        @JvmField
        val ADS_LOCK = java.lang.Object()

        /**
         * Key under which the OEM/network check is cached and bound to the lifecycle.
         */
        private const val SPLASH_LC_CACHE_KEY = "SplashScreenNetworkObservable"

        @JvmStatic
        fun openAdLink(context: Context, adLink: String?) {
            // A missing or blank link does nothing. Internal links open as deep links only for a logged-in
            // account; anything else opens in WebActivity.
            if (adLink == null || StringUtils2.isBlank(adLink)) {
                return
            }
            val adIntent: Intent?
            if (DeepLinkHandler.isDeepLinkSupported(adLink) && AccountUtils.accountManager().isLoggedIn()) {
                adIntent = DeepLinkHandler.getIntentForDeepLink(AccountUtils.accountManager().getAccount(), context, adLink)
            } else {
                adIntent = WebActivity.createIntent(context, Uri.parse(adLink))
            }
            // A deep link that yields no intent starts nothing.
            if (adIntent != null)
                context.startActivity(adIntent)
        }

        /**
         * Starts a countdown of ads_display_time, default 3000 ms, ticking every 500 ms, which
         * gives about six ticks with the defaults. The timer is stored so the buttons can cancel
         * it.
         */
        @JvmStatic
        fun startAdDisplayTimer(activity: HomeActivity) {
            val displayTime = AppPreferences.getInstance().getValue("ads_display_time", 3000L).toLong();
            activity.adCountdownTimer = AdCountDownTimer(activity, displayTime, 500L).start()
        }

        /**
         * Replaces the analytics-only listener set in onCreate with one that carries the ad link.
         */
        @JvmStatic
        fun setAdClickListener(activity: HomeActivity, adLink: String) {
            activity.adImageView.setOnClickListener(AdClickListener(activity, adLink))
        }
    }
}
