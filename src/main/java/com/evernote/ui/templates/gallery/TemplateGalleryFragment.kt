/*
 * Shows a template page in a CeWebView and links it to native screens in both directions. onCreate
 * reads the arguments and the open event from the host intent, builds TemplateWebViewParams and
 * injects the dependencies. onViewCreated then takes either the shared web view and bridge from
 * GlobalTemplateCacheHolder (preview mode) or builds a new bridge around its own web view, and
 * sets up JsCallSender on top of it. Page requests flow through the bridge into the view model,
 * and dispatchViewEvent turns each emitted CeAction into an activity, dialog, payment or template
 * apply. Activity results, RxBus apply events, account changes and fold changes are sent back to
 * the page, so anything that uses bridge must run after onViewCreated.
 */
package com.evernote.ui.templates.gallery

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowInfoTracker

import com.alibaba.fastjson.JSON
import com.evernote.Evernote
import com.evernote.android.arch.mvvm.ObservableViewModelInstructor
import com.evernote.android.ce.binding.CeApp
import com.evernote.android.ce.binding.ConfirmAlertResult
import com.evernote.android.ce.binding.OptionsPopupOption
import com.evernote.android.ce.confirmalert.ConfirmAlertDialogFragment
import com.evernote.android.ce.event.ActionNotificationPipeline
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.android.ce.event.FormDialogResponse
import com.evernote.android.ce.event.OpenTemplateWebViewEvent
import com.evernote.android.ce.event.OptionsPopupResponse
import com.evernote.android.ce.event.SnackbarActionNotificationFactory
import com.evernote.android.ce.formdialogrequest.FormDialogRequestActivity
import com.evernote.android.ce.javascript.bridge.CeJsBridgeAdapter
import com.evernote.android.ce.javascript.bridge.TemplateWebViewParams
import com.evernote.android.ce.javascript.initializers.TalroLinSetup
import com.evernote.android.ce.javascript.initializers.NoteData
import com.evernote.android.ce.webview.CeWebView
import com.evernote.android.permission.sharing.openUri
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.ui.cooperation.CooperationSpaceDetailActivity
import com.evernote.ui.cooperation.paywall.CooperationSpacePaywallActivity
import com.evernote.ui.cooperation.paywall.PayWallType
import com.evernote.ui.helper.URIBrokerActivity
import com.evernote.ui.templates.gallery.TemplateGalleryState.CeAction
import com.evernote.ui.templates.gallery.beans.TemplateApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateApplyResultEvent
import com.evernote.ui.templates.gallery.beans.TemplateNoteApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateNotebookApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateSpaceApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateSpaceNotebookApplyResult
import com.evernote.util.AccountUtils
import com.evernote.util.FeatureGate
import com.evernote.util.TabletUtils
import com.google.android.material.appbar.AppBarLayout
import com.obnevio.R
import com.obnevio.base.BaseFragment
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.login.LoginHelper
import com.obnevio.main.activity.MainActivity
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.utils.DarkModeUtils
import com.obnevio.wallet.WalletPaymentActivity
import com.obnevio.wallet.peanuts.ResPackPaymentActivity
import com.obnevio.abtest.ABTestId
import com.obnevio.abtest.PlanType

import app.confirmalert.ConfirmAlertListener
import app.ext.isLandscape
import app.image.ServiceLevel
import app.preview.GlobalTemplateCacheHolder
import app.component.ComponentResolver
import com.obnevio.rxbus.RxBus
import logging3.Timber as AppLogger
import app.util4.withArguments
import com.evernote.ui.phone.ActivityNavigator
import broadcast.BroadcastActions
import ce.bridge.BridgeCommandKind
import ce.bridge.EventCommandKind
import ce.bridge.UnlockTemplateCommand as UnlockTemplateCommandData
import client.CeClientType

import io.reactivex.Observable
import rx.android.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Serves as the listener for the options popup and the confirm alert it shows on
 * childFragmentManager. onOptionSelected and onConfirmAlertResult send those answers back to the
 * page.
 */
class TemplateGalleryFragment : BaseFragment(),
    OptionsPopupListener,
    ConfirmAlertListener,
    PostRunnable {

    /**
     * Built in onCreate. onViewCreated uses its builder again to make a bridge when the web view
     * is not the shared one.
     */
    private lateinit var component: TemplateGalleryInjector

    /**
     * Comes from the arguments and defaults to UNO. PELTELIO changes the toolbar and back
     * handling, and the value goes along with confirm alert and form dialog answers.
     */
    private lateinit var templateType: CeClientType

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    // Creates the view model once and ties it to the fragment lifecycle
    private val viewModel: TemplateGalleryViewModel by object :
        ReadOnlyProperty<Fragment, TemplateGalleryViewModel> {
        // Filled on the first read. Later reads return the same instance, so the lifecycle
        // observer below is added once.
        private var cached: TemplateGalleryViewModel? = null

        override fun getValue(thisRef: Fragment, property: KProperty<*>): TemplateGalleryViewModel {
            if (cached == null) {
                // viewModelFactory is only injected at the end of onCreate, so the first read must
                // come after it. The readers here run from onViewCreated onward.
                val model = ViewModelProviders.of(thisRef, viewModelFactory)
                    .get(TemplateGalleryViewModel::class.java)
                thisRef.lifecycle.addObserver(ObservableViewModelInstructor(model))
                cached = model
            }
            return cached!!
        }
    }

    @Inject
    lateinit var templateApplier: TemplateApplier2

    @Inject
    lateinit var personalTemplateApplier: PersonalTemplateApplier

    private lateinit var noteData: NoteData

    private lateinit var templateJsInfoProvider: TemplateWebViewParams

    /**
     * Holds the two subscriptions made in onStart. onStop clears it, so each start subscribes
     * afresh.
     */
    private val disposables = CompositeDisposable()

    private val viewDisposables = CompositeDisposable()

    /**
     * Set in onViewCreated. onStart, onResume, back presses and activity results all read it, so
     * they rely on the view having been created.
     */
    internal lateinit var bridge: CeJsBridgeAdapter

    /**
     * Wraps bridge and eventParser for typed replies to the page: account type, unlock data,
     * dialog answers and purchase flags.
     */
    internal lateinit var commandDispatcher: JsCallSender

    /**
     * Set to true when a personal or super template apply starts. While it is true, onBackPressed
     * consumes every back press.
     */
    internal var applyInProgress = false

    private var launchFromNote = false

    private var templateNux = false

    private var promo = false

    /**
     * This and the next two ids come from the arguments and are empty when absent. They feed
     * TemplateWebViewParams and are passed again when an OpenTemplateWebView action starts a new
     * gallery activity.
     */
    private var seriesId = ""

    private var subSeriesId = ""

    private var templateId = ""

    /**
     * Request codes matched in onActivityResult. Form dialogs use the literal 521 instead.
     */
    private val walletRequestCode = 1

    private val resPackRequestCode = 2

    /**
     * Maps a wallet product code to the template id that asked for it. The wallet result returns
     * only the product code, so this lookup names the template to unlock. A repeated code keeps
     * the latest id, and an unknown code looks up null.
     */
    private val productTemplateIds = HashMap<String?, Int?>()

    /**
     * -1 means no inset has been applied yet. The first computed value, for example 0 or the bar
     * height, therefore differs and gets applied.
     */
    private var lastBottomInset = -1

    /**
     * Read from the host activity's intent, not the arguments. When it is non-null the fragment is
     * in open-event mode, with a back icon and a dismiss on back, and its isPreview chooses where
     * the web view comes from.
     */
    private var openEvent: OpenTemplateWebViewEvent? = null

    /**
     * Preview mode reuses the globally cached web view. Otherwise a new CeWebView is made with the
     * fragment context, or the application context when detached. openEvent decides the branch, so
     * the first read must follow onCreate.
     */
    internal val webView: CeWebView by lazy {
        if (isPreviewMode()) {
            GlobalTemplateCacheHolder.getWebView()
        } else {
            CeWebView(context ?: Evernote.getAppContext())
        }
    }

    /**
     * Latest folding feature reported for the window, or null when there is none. Non-null means
     * dual screen for reportDualScreenState, and it stops the fixed preview title.
     */
    internal var foldingFeature: FoldingFeature? = null

    /**
     * Configuration last given to the page. onResume compares its darkmode with the system setting
     * to decide whether to resend.
     */
    private var editorSetup: TalroLinSetup? = null

    private lateinit var actionNotificationPipeline: ActionNotificationPipeline

    @Inject
    lateinit var eventParser: CeJavascriptEventParser

    @Inject
    lateinit var featureGate: FeatureGate

    /**
     * Registered in onViewCreated and unregistered in onDestroy.
     */
    private var serviceLevelReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without NOTE_DATA the method returns here. That comes before RxBus registration, the
        // params and injection, so none of that setup happens.
        arguments?.getParcelable<NoteData>("com.evernote.ui.templates.gallery.TemplateGalleryFragment.NOTE_DATA")?.let {
            noteData = it
        } ?: return

        // The extra is cast as a nullable CeClientType, so a missing extra falls back to UNO.
        templateType = arguments?.get("com.evernote.ui.templates.gallery.TemplateGalleryFragment.TEMPLATE_TYPE") as CeClientType?
            ?: CeClientType.UNO
        launchFromNote = arguments?.getBoolean("com.evernote.ui.templates.gallery.TemplateGalleryFragment.LAUNCH_FROM_NOTE") ?: false

        templateNux = arguments?.getBoolean("com.evernote.ui.templates.gallery.TemplateGalleryFragment.ARG_TEMPLATE_NUX") ?: false
        promo = arguments?.getBoolean("com.evernote.ui.templates.gallery.TemplateGalleryActivity.PROMO") ?: false
        seriesId = arguments?.getString("com.evernote.ui.templates.gallery.TemplateGalleryActivity.SERIESID") ?: ""
        subSeriesId = arguments?.getString("com.evernote.ui.templates.gallery.TemplateGalleryActivity.SUBSERIESID") ?: ""
        templateId = arguments?.getString("com.evernote.ui.templates.gallery.TemplateGalleryActivity.TEMPLATEID") ?: ""

        // as? yields null when the extra is missing or of another type, which leaves the fragment
        // out of open-event mode.
        openEvent = activity?.intent?.getSerializableExtra(
            "com.evernote.ui.templates.gallery.TemplateGalleryActivity.LAUNCH_EXTRA_OPEN_EVENT"
        ) as? OpenTemplateWebViewEvent
        // Makes onApplyResultEvent receive TemplateApplyResultEvent posts. onDestroy unregisters.
        RxBus.getDefault().register(this)

        if (AppLogger.isLoggable(4, null))
            AppLogger.log(
                4, null, null,
                "current template type is $templateType, isLaunchedFromNote = $launchFromNote"
            )

        // isMainActivity is checked now, so the params record whether MainActivity was the host at
        // creation time.
        templateJsInfoProvider =
            TemplateWebViewParams(
                templateType, promo, seriesId, subSeriesId, templateId, isMainActivity(), openEvent
            )

        // Injection fills viewModelFactory, both appliers, eventParser and featureGate. The SOURCE
        // argument, or an empty string, is passed as the template id.
        component = ComponentResolver.getFromFragment(this, TemplateGalleryComponentProvider::class.java)
            .builder()
            .apply {
                setFragment(this@TemplateGalleryFragment)
                setNoteData(noteData)
                setTemplateId(arguments?.getString("com.evernote.ui.templates.gallery.TemplateGalleryActivity.SOURCE") ?: "")
            }.build()
            .also { it.inject(this@TemplateGalleryFragment) }
    }

    /**
     * Inflates the layout and adds the web view to its coordinator at full size. The app bar
     * scrolling behaviour lays the view out below the app bar and ties its scrolling to it.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_template_gallery, container, false)
        val web = webView
        val coordinator = root?.findViewById<CoordinatorLayout>(R.id.templates_coordinator_layout)
        val params = CoordinatorLayout.LayoutParams(
            CoordinatorLayout.LayoutParams.MATCH_PARENT,
            CoordinatorLayout.LayoutParams.MATCH_PARENT
        ).apply {
            behavior = AppBarLayout.ScrollingViewBehavior()
        }
        web.id = R.id.templates_web_view_container
        coordinator?.addView(web, params)
        return root
    }

    /**
     * Reverses the RxBus registration from onCreate and the broadcast receiver from onViewCreated.
     */
    override fun onDestroy() {
        RxBus.getDefault().unregister(this)
        // The receiver field is cleared after unregistering, so a second pass does not unregister
        // it again.
        mActivity?.let { activity ->
            serviceLevelReceiver?.let {
                (activity as EvernoteFragmentActivity).unregisterReceiver(it)
                serviceLevelReceiver = null
            }
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        viewDisposables.clear()
        // The web view is detached here. A view can have one parent at a time, so it must leave
        // this layout before a later view or fragment adds it again.
        if (GlobalTemplateCacheHolder.isGlobalWebView(webView)) {
            // The shared view is removed only from this fragment's coordinator. A view owned by
            // this fragment is removed from whatever parent it has.
            view?.findViewById<CoordinatorLayout>(R.id.templates_coordinator_layout)
                ?.removeView(webView)
        } else {
            (webView.parent as? ViewGroup)?.removeView(webView)
        }
        super.onDestroyView()
    }

    /**
     * Resends the configuration only when a setup exists and the system dark mode differs from it.
     * For example, a setup built with darkmode false followed by a switch to dark builds a new
     * setup, caches it if the view is shared, and sends it as fastjson text with
     * UpdateConfigCommand.
     */
    override fun onResume() {
        super.onResume()
        if (editorSetup != null && editorSetup?.darkmode != DarkModeUtils.isDarkMode()) {
            editorSetup = viewModel.buildEditorSetup(
                DarkModeUtils.isDarkMode(),
                templateType,
                templateNux
            )
            // Keeps the cache current, because onViewCreated of a later fragment on the shared
            // view takes its editorSetup from there.
            if (GlobalTemplateCacheHolder.isGlobalWebView(webView)) {
                GlobalTemplateCacheHolder.editorSetup = editorSetup
            }
            editorSetup?.also { setup ->
                bridge.sendCommandWithData(
                    BridgeCommandKind.UpdateConfigCommand, JSON.toJSONString(setup)
                ).subscribe()
            }
            if (AppLogger.isLoggable(4, null))
                AppLogger.log(
                    4, null, null,
                    "【GlobalTemplateCacheHolder】update config dark-mode = ${editorSetup?.darkmode} deviceType=${editorSetup?.deviceType} "
                )
        }
    }

    override fun onStart() {
        super.onStart()

        // Template and build events from the page are merged, wrapped as HandleJsRequest and
        // passed to the view model as its input.
        bridge.run {
            disposables.add(
                Observable.merge(observeTemplateEvents(), observeBuildEvents())
                    .map(JsBridgeEvent::HandleJsRequest)
                    .subscribe(viewModel)
            )
        }

        // State is observed on the main thread because dispatchViewEvent starts activities and
        // shows dialogs. Each emitted state's ceAction is dispatched.
        disposables.add(
            viewModel.observeState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    dispatchViewEvent(it.ceAction)
                }
        )
    }

    /**
     * Between stop and start nothing here subscribes, so page events and state changes in that gap
     * are not handled by this fragment.
     */
    override fun onStop() {
        disposables.clear()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set on every view creation, including when the shared view is reused.
        webView.webViewClient = TemplateGalleryWebClient()
        // The cached bridge is reused only in preview mode and only when the chosen view really is
        // the global one. Its cached editorSetup becomes this fragment's, so onResume has
        // something to compare.
        bridge = if (isPreviewMode() && GlobalTemplateCacheHolder.isGlobalWebView(webView)) {
            GlobalTemplateCacheHolder.getBridgeAdapter().also {
                editorSetup = GlobalTemplateCacheHolder.editorSetup
            }
        } else {
            // Otherwise a bridge is built for this web view from a freshly built editor setup and
            // the params from onCreate. It is added as a lifecycle observer so it follows this
            // fragment.
            component.builder()
                .setWebView(webView)
                .apply {
                    editorSetup = viewModel.buildEditorSetup(
                        DarkModeUtils.isDarkMode(),
                        templateType,
                        templateNux
                    )
                    setEditorSetup(editorSetup!!)
                }
                .setParams(templateJsInfoProvider)
                .build()
                .bridgeAdapter
                .also { lifecycle.addObserver(it) }
        }

        // Created only after bridge is chosen, so the dispatcher wraps whichever bridge is in use.
        commandDispatcher = JsCallSender(bridge, eventParser)

        // A PELTELIO gallery hides the toolbar unless it was opened for an open event. In that
        // case the toolbar stays and shows a back icon.
        if (templateType == CeClientType.PELTELIO && !hasOpenEvent()) {
            view.findViewById<Toolbar>(R.id.template_gallery_toolbar).visibility = View.GONE
        }

        // Every open event gets the back icon, PELTELIO or not.
        if (hasOpenEvent()) {
            view.findViewById<Toolbar>(R.id.template_gallery_toolbar)
                .setNavigationIcon(R.drawable.ic_back_green)
        }

        // Registered here, replacing any earlier one, and unregistered in onDestroy; it pushes the
        // new account type to the page.
        mActivity?.let { activity ->
            serviceLevelReceiver?.let { activity.unregisterReceiver(it) }
            // The receiver calls notifyAccountUpdate, which uses commandDispatcher, so it is
            // registered after that field is set.
            serviceLevelReceiver = ServiceLevelReceiver(this).also {
                activity.registerReceiver(
                    it,
                    IntentFilter("com.obnevio.action.ACTION_SERVICE_LEVEL_CHANGED")
                )
            }
        }

        // Notification requests from CeAction.NotificationRequest show as snackbars anchored to
        // this view.
        actionNotificationPipeline =
            ActionNotificationPipeline(SnackbarActionNotificationFactory(view))

        // Responses to those notifications are only logged at debug level.
        actionNotificationPipeline.observeResponses()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result ->
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.log(3, null, null, "action executed, result = $result")
                }
            }
        // Toolbar navigation goes through the activity's back handling.
        view.findViewById<Toolbar>(R.id.template_gallery_toolbar)?.setNavigationOnClickListener { activity?.onBackPressed() }
        // Applies the bottom inset once the view exists. Outside MainActivity this does nothing.
        updateBottomInset()
        // Only events with non-empty JSON reach the page. The shared view gets the JSON at once
        // and a detach listener bound to this fragment, while a new view's bridge sends it through
        // runOnJsThread.
        if (!openEvent?.originalJson.isNullOrEmpty()) {
            updateToolbarTitle()
            if (GlobalTemplateCacheHolder.isGlobalWebView(webView)) {
                sendOpenEventJson(bridge, openEvent)
                webView.addOnAttachStateChangeListener(GalleryDetachListener(this))
            } else {
                bridge.runOnJsThread {
                    sendOpenEventJson(bridge, openEvent)
                }
            }
        }

        activity?.let {
            val tracker = WindowInfoTracker.getOrCreate(it)
            // This scope follows the view's lifecycle. Every layout change re-reports the
            // dual-screen state and refreshes the title.
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                // find returns the first folding feature or null. For example, a window with no
                // display features gives null, so isDualScreen goes out as false and the title is
                // refreshed.
                tracker.windowLayoutInfo(it).collect { newLayoutInfo ->
                    foldingFeature = newLayoutInfo.displayFeatures
                        .find { displayFeature -> displayFeature is FoldingFeature } as FoldingFeature?

                    reportDualScreenState()
                    updateToolbarTitle()
                }
            }
        }
        // On the shared view, the account type cached by an earlier fragment may be stale. If it
        // differs from the current account, the page is updated and the cache is rewritten.
        if (GlobalTemplateCacheHolder.isGlobalWebView(webView)) {
            val cachedAccountType = GlobalTemplateCacheHolder.accountType
            val currentAccountType = account.accountType
            if (cachedAccountType != currentAccountType) {
                if (AppLogger.isLoggable(4, null))
                    AppLogger.log(
                        4, null, null,
                        "【GlobalTemplateCacheHolder】global update accountType from $cachedAccountType to $currentAccountType"
                    )
                notifyAccountUpdate()
            }
        }
    }

    /**
     * Forwards the service-level broadcast to notifyAccountUpdate. The action check drops any
     * other action delivered to it.
     */
    private inner class ServiceLevelReceiver(private val fragment: TemplateGalleryFragment) :
        BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "com.obnevio.action.ACTION_SERVICE_LEVEL_CHANGED") {
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(
                        4, null, null,
                        "【GlobalTemplateCacheHolder】ACTION_SERVICE_LEVEL_CHANGED to ${fragment.account.accountType}"
                    )
                }
                fragment.notifyAccountUpdate()
            }
        }
    }

    /**
     * Turns one view-model action into a native step. Actions not matched here, and apps other
     * than CE, do nothing.
     */
    private fun dispatchViewEvent(action: CeAction) {
        when (action) {
            is CeAction.OpenLink -> try {
                // Marks the browser intent as launched from this app. If no activity handles
                // ACTION_VIEW, a toast is shown instead.
                val i =
                    Intent(Intent.ACTION_VIEW, action.uri).putExtra(
                        "EXTRA_LAUNCHED_FROM_EVERNOTE",
                        true
                    )

                startActivity(i)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, R.string.browser_unavailable, Toast.LENGTH_LONG).show()
            }
            is CeAction.OptionsPopup -> TemplateOptionsBottomDialogFragment()
                .apply {
                    // The correlation id comes back in onOptionSelected, which lets the page match
                    // the chosen option to its request.
                    withArguments(
                        "SI_CORRELATION_ID_KEY" to action.optionsPopupRequest.correlationId,
                        "SI_OPTIONS_KEY" to action.optionsPopupRequest.options
                    )
                }
                .show(
                    childFragmentManager,
                    "template_options_bottom_dialog"
                )
            is CeAction.DialogRequest -> {
                activity?.let { ac ->
                    val intent =
                        Intent(ac, FormDialogRequestActivity::class.java)
                    intent.putExtra(
                        "EXTRA_FORM_DIALOG_REQUEST",
                        action.formDialogRequest
                    )
                    // Request code 521 is matched in onActivityResult, which sends the form
                    // response back through sendFormDialog.
                    startActivityForResult(
                        intent,
                        521
                    )
                }
            }
            is CeAction.ActivateAppCe -> {
                // For CeApp.CE the app goes into the gallery activity's OK result, and the
                // activity finishes unless MainActivity is the host.
                when (action.app.app) {
                    CeApp.CE -> {
                        (activity as? TemplateGalleryActivity)?.also { ac ->
                            val intent = Intent()
                            intent.putExtra("TemplateGalleryActivity.RESULT_EXTRA_ACTIVATEAPP", action.app)
                            ac.setResult(Activity.RESULT_OK, intent)
                        }
                        finishIfNotMain()
                    }
                    else -> Unit
                }
            }
            is CeAction.NotificationRequest -> actionNotificationPipeline.showRequest(
                action.notificationRequest
            )
            is CeAction.ConfirmAlert -> ConfirmAlertDialogFragment()
                .apply { withArguments("SI_REQUEST_KEY" to action.confirmAlertRequest) }
                .show(childFragmentManager, "confirm_alert_dialog")
            is CeAction.CloseSuperTemplate -> finishIfNotMain()
            is CeAction.SuperTemplatePayWall -> {
                // The level string is matched case-insensitively. For example, "Professional" and
                // "pro" both give PRO, and any unmatched text gives BASIC.
                val accountUtils = AccountUtils.defaultAccount()
                startActivity(
                    NewTierCarouselActivity.createOpaqueIntent(
                        accountUtils,
                        context,
                        true,
                        when {
                            action.payWallEvent.serviceLevel.equals(
                                "plus",
                                ignoreCase = true
                            ) -> ServiceLevel.PLUS

                            action.payWallEvent.serviceLevel.equals(
                                "premium",
                                ignoreCase = true
                            ) -> ServiceLevel.PREMIUM

                            action.payWallEvent.serviceLevel.equals(
                                "professional",
                                ignoreCase = true
                            ) -> ServiceLevel.PRO

                            action.payWallEvent.serviceLevel.equals(
                                "pro",
                                ignoreCase = true
                            ) -> ServiceLevel.PRO

                            action.payWallEvent.serviceLevel.equals(
                                "business",
                                ignoreCase = true
                            ) -> ServiceLevel.BUSINESS

                            else -> ServiceLevel.BASIC
                        },
                        action.payWallEvent.offer
                    )
                )
            }
            is CeAction.ApplyPersonalTemplate -> {
                // Blocks back presses until the apply ends. The finish listener receives this
                // fragment.
                applyInProgress = true
                personalTemplateApplier.applyPersonalTemplate(
                    action.applyPersonalTemplateEvent,
                    noteData,
                    requireContext(),
                    TemplateApplyFinishListener(this@TemplateGalleryFragment)
                )
            }
            is CeAction.PaywallInfo -> {
                // Purchase type 0 opens the tier carousel, 1, 2 and 4 the wallet, 3 the resource pack
                when (action.paywallEvent.purchaseType) {
                    0 -> {
                        // serviceLevel must be non-null and, once upper-cased, match a
                        // ServiceLevel name. For example, "premium" becomes PREMIUM.
                        val accountUtils = AccountUtils.defaultAccount()
                        startActivity(
                            NewTierCarouselActivity.newOpaqueIntent(
                                accountUtils,
                                activity,
                                true,
                                ServiceLevel.valueOf(action.paywallEvent.serviceLevel!!.toUpperCase()),
                                action.paywallEvent.offer
                            )
                        )
                    }
                    // The product code is stored with the template id after the wallet starts, and
                    // the code returned in the wallet result finds it again. An empty code stores
                    // nothing, so its unlock carries a null template id.
                    1, 2, 4 -> {
                        startActivityForResult(
                            WalletPaymentActivity.createIntent(
                                context, action.paywallEvent.productCode, action.paywallEvent.title, ""
                            ),
                            walletRequestCode
                        )
                        if (!action.paywallEvent.productCode.isNullOrEmpty()) {
                            productTemplateIds.put(
                                action.paywallEvent.productCode, action.paywallEvent.templateId
                            )
                        }
                    }
                    3 -> {
                        // PLAN_B of the template library paywall test opens the tier carousel with
                        // no preset level. Any other plan opens the resource pack purchase for its
                        // result.
                        if (ABTestId.TEMPLATE_LIBRARY_PAYWALL_TEST_ID.planType == PlanType.PLAN_B) {
                            startActivity(
                                NewTierCarouselActivity.newOpaqueIntent(
                                    AccountUtils.defaultAccount(),
                                    activity, true,
                                    null,
                                    action.paywallEvent.offer
                                )
                            )
                        } else {
                            val offer = action.paywallEvent.offer
                            val promoCode = ""
                            val intent = Intent(context, ResPackPaymentActivity::class.java)
                            if (!TextUtils.isEmpty(offer)) {
                                // The offer is added only when non-empty, so a missing offer sends
                                // no OFFER_CODE extra.
                                intent.putExtra("OFFER_CODE", offer)
                            }
                            if (!TextUtils.isEmpty(promoCode)) {
                                intent.putExtra("PROMO_CODE", promoCode)
                            }
                            startActivityForResult(intent, resPackRequestCode)
                        }
                    }
                    else -> Unit
                }
            }
            is CeAction.ApplySuperTemplate -> {
                // Blocks back presses while applying. TemplateApplyResultCallback receives this
                // fragment.
                applyInProgress = true
                templateApplier.applyTemplate(
                    action.templateData, noteData, context, TemplateApplyResultCallback(
                        this@TemplateGalleryFragment
                    )
                )
            }
            is CeAction.ShareTemplate -> {
                activity?.let { ac ->
                    val phoneNumber =
                        AccountUtils.accountManager().getAccount().getInfo().getPhoneNumber()
                    // Sharing needs a phone number on the account. Without one, the user goes to
                    // phone number management instead of the share dialog.
                    if (phoneNumber.isNullOrEmpty()) {
                        LoginHelper.startPhoneNumberManagement(ac, "")
                    } else {
                        val shareDialog = TemplateGalleryShareDialog()
                        val bundle = Bundle()
                        bundle.putParcelable("share_data", action.shareTemplateEvent)
                        shareDialog.arguments = bundle
                        shareDialog.show(childFragmentManager, "TemplateGalleryShareDialog")
                    }
                }
            }
            is CeAction.OpenTemplateLink -> {
                // All failures are swallowed. The outer runCatching covers parsing and the
                // activity lookup, and the inner one falls back to openUri when the first launch
                // fails.
                runCatching {
                    activity?.let { ac ->
                        val url = action.openEvent.value ?: return@let
                        val uri = Uri.parse(url).normalizeScheme()
                        runCatching {
                            // Deep links go to URIBrokerActivity with the normalized URI. Other
                            // links, and deep links whose launch fails, go to openUri with the raw
                            // string.
                            if (action.openEvent.isDeeplink()) {
                                ac.startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        uri,
                                        ac,
                                        URIBrokerActivity::class.java
                                    )
                                )
                            } else {
                                openUri(ac, url, false, 0)
                            }
                        }.onFailure {
                            openUri(ac, url, false, 0)
                        }
                    }
                }
            }
            is CeAction.OpenTemplateWebView -> {
                // Starts a new gallery activity with this fragment's arguments plus the open
                // event. Its onCreate reads that event from the intent and enters open-event mode.
                runCatching {
                    activity?.let { ac ->
                        startActivity(
                            TemplateGalleryActivity.createIntent(
                                ac,
                                noteData,
                                templateType,
                                launchFromNote,
                                templateNux,
                                promo,
                                seriesId,
                                subSeriesId,
                                templateId
                            ).apply {
                                setClass(ac, TemplateGalleryActivity::class.java)
                                putExtra(
                                    "com.evernote.ui.templates.gallery.TemplateGalleryActivity.LAUNCH_EXTRA_OPEN_EVENT",
                                    action.openTemplateWebViewEvent
                                )
                            }
                        )
                    }
                }
            }
            is CeAction.CloseTemplateWebView -> {
                activity?.also {
                    it.onBackPressed()
                }
            }
            else -> Unit
        }
    }

    /**
     * Tells the page to resync both stores and re-query the template list with both refresh flags.
     * Script errors are ignored.
     */
    fun refreshTemplateList() {
        runCatching {
            with(webView) {
                evaluateJavascript("window.store.sync()", null)
                evaluateJavascript("window.EN.templateStore.sync()", null)
                // The JSONObject's toString forms the argument, for example
                // window.EN.query('template-list',{"forceRefresh":true,"forcePublicRefresh":true}).
                evaluateJavascript(
                    "window.EN.query('template-list'," + JSONObject().apply {
                        put("forceRefresh", true)
                        put("forcePublicRefresh", true)
                    } + ")", null
                )
            }
        }
    }

    /**
     * Sends the account type to the page. For the shared view it also stores the type in the
     * cache, so a later fragment's onViewCreated can tell whether it changed. Exceptions,
     * including an unset commandDispatcher, are swallowed.
     */
    private fun notifyAccountUpdate() {
        runCatching {
            commandDispatcher.sendStringValue(account.accountType).subscribe()

            if (GlobalTemplateCacheHolder.isGlobalWebView(webView)) {
                GlobalTemplateCacheHolder.accountType = account.accountType
            }
            if (AppLogger.isLoggable(4, null))
                AppLogger.log(
                    4, null, null,
                    "【GlobalTemplateCacheHolder】notifyAccountUpdate to ${account.accountType}"
                )
        }
    }

    /**
     * Sends {"isDualScreen":true} when a folding feature is present and false otherwise. It runs
     * on every window layout change.
     */
    internal fun reportDualScreenState() {
        val bridge = bridge
        val isDualScreen = foldingFeature != null
        bridge.sendCommandWithData(
            command = BridgeCommandKind.OnDualScreenChangeCommand,
            data = JSONObject().apply {
                put("isDualScreen", isDualScreen)
            }.toString()
        ).subscribe()
        if (AppLogger.isLoggable(3, null))
            AppLogger.log(3, null, null, "【GlobalTemplateCacheHolder】isDualScreen:$isDualScreen  ")
    }

    private fun sendOpenEventJson(
        bridge: CeJsBridgeAdapter,
        event: OpenTemplateWebViewEvent?
    ) {
        // Null or empty JSON sends nothing. Otherwise the raw JSON goes to the page as page info.
        if (event?.originalJson.isNullOrEmpty()) return

        bridge.sendCommandWithData(
            command = BridgeCommandKind.SetPageInfoCommand,
            data = event?.originalJson
        ).subscribe()
    }

    private fun sendDismissEvent() {
        // Tells the page its web view is closing. runCatching keeps an unset bridge from throwing
        // out of back or finish handling.
        runCatching {
            bridge.sendCommandWithData(
                command = BridgeCommandKind.WebviewClosedCommand,
                data = null
            ).subscribe()
        }
    }

    override fun onConfirmAlertResult(dialogId: String, result: ConfirmAlertResult) {
        // Sends the dialog's answer to the page along with the current template type.
        commandDispatcher.sendConfirmAlert(dialogId, result, templateType).subscribe()
    }

    override fun onOptionSelected(correlationId: String, option: OptionsPopupOption) {
        // Wraps the popup's correlation id and chosen option id in an OptionsPopupResponse and
        // sends it as an options popup event.
        bridge.sendCommand(
            command = EventCommandKind.OptionsPopupEvent,
            data = eventParser.toMessage(
                OptionsPopupResponse(
                    correlationId,
                    option.id
                )
            )
        ).subscribe()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // The form response is sent whatever the resultCode. A missing response extra sends
            // nothing.
            521 -> {
                data
                    ?.getParcelableExtra<FormDialogResponse>(
                        "EXTRA_FORM_DIALOG_RESPONSE"
                    )?.also {
                        commandDispatcher.sendFormDialog(it, templateType).subscribe()
                    }
            }
            walletRequestCode -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // After a successful wallet payment the page gets the status and the template
                    // id found from the returned product code. The account type is then resent.
                    commandDispatcher.sendJsonValue(
                        UnlockTemplateCommandData(
                            status = data.getStringExtra("result_payment_status"),
                            templateId = productTemplateIds[data.getStringExtra(
                                "result_production_code"
                            )]
                        )
                    ).subscribe()
                    commandDispatcher.sendStringValue(
                        AccountUtils.defaultAccount().accountType
                    ).subscribe()
                }
            }
            resPackRequestCode -> {
                // The default 1 counts a missing PAYMENT_STATE as not paid. Only 0 together with
                // RESULT_OK sends true.
                if (resultCode == Activity.RESULT_OK &&
                    data?.getIntExtra(
                        "PAYMENT_STATE",
                        1
                    ) == 0
                ) {
                    commandDispatcher.sendBoolean(true).subscribe()
                }
            }
            else -> {
                if (AppLogger.isLoggable(3, null))
                    AppLogger.log(3, null, null, "Unrecognized requestCode :: $requestCode")
                // Codes not matched here go to the base class.
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    @Keep
    @RxBusSubscribe
    fun onApplyResultEvent(event: TemplateApplyResultEvent) {
        // Under MainActivity, or in a gallery activity without an open event, the result is
        // handled here. Every other host, such as an open-event gallery, just finishes.
        if (isMainActivity()) {
            handleApplyResultEvent(event.success, event.templateApplyResult)
        } else if (this.activity is TemplateGalleryActivity && !hasOpenEvent()) {
            handleApplyResultEvent(event.success, event.templateApplyResult)
        } else {
            finishIfNotMain()
        }
    }

    private fun handleApplyResultEvent(success: Boolean, applyResult: TemplateApplyResult?) {
        if (success) {
            // On success, handling is posted to mHandler, and applyResult must be non-null. A
            // failed space apply with error code 11035 opens the space-count paywall, and other
            // failures are ignored.
            mHandler.post { handleApplyResult(applyResult!!, this) }
        } else if (applyResult is TemplateSpaceApplyResult
        ) {
            val errorCode = applyResult.errorCode
            if (errorCode == 11035) {
                CooperationSpacePaywallActivity.startPayWall(
                    requireContext(),
                    PayWallType.PAY_WALL_TYPE_SPACE_COUNT,
                    -1
                )
            }
        }
    }

    /**
     * Returning true consumes the back press. Order matters: an apply in progress blocks back
     * first, an open-event page tells the page it is closing but lets back proceed, and PELTELIO
     * hands back to the page.
     */
    override fun onBackPressed(): Boolean {
        if (applyInProgress) {
            if (AppLogger.isLoggable(4, null))
                AppLogger.log(4, null, null, "apply template in process, forbid back ")
            return true
        }
        if (hasOpenEvent()) {
            sendDismissEvent()
            // The page is told it is closing, and false lets the host finish normally.
            return false
        }
        if (templateType == CeClientType.PELTELIO) {
            bridge
                .sendCommandWithData(command = BridgeCommandKind.HandleBackwardCommand, data = null)
                .subscribe()
            return true
        }
        return false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rotation can change the inset. For example, turning a tablet to landscape under
        // MainActivity drops it to 0.
        updateBottomInset()
    }

    /**
     * Opens the note viewer for the guid and tags it as a super note when isPelteLio. Under
     * MainActivity, a non-empty back stack is then popped with onBackPressed. A null guid or a
     * detached fragment does nothing.
     */
    internal fun openNote(result: TemplateNoteApplyResult) {
        if (result.noteGuid != null && context != null) {
            val intent = Intent("com.obnevio.action.VIEW_NOTE")
            intent.setClass(requireContext(), ActivityNavigator.getNoteViewActivity())
            intent.putExtra("note_guid", result.noteGuid)
            if (result.isPelteLio) {
                intent.putExtra("SOURCE", BroadcastActions.SUPER_NOTE)
            }
            startActivity(intent)
            if (isMainActivity()) {
                val mainActivity = activity as? MainActivity ?: return
                if (mainActivity.supportFragmentManager.backStackEntryCount != 0) {
                    mainActivity.onBackPressed()
                }
            }
        }
    }

    /**
     * Returns the note to the gallery activity's caller as a TemplateNoteApplyResult with
     * isSpaceNote true, then finishes unless MainActivity is the host. A null guid or a detached
     * fragment does nothing.
     */
    internal fun finishWithNoteResult(noteGuid: String?, isPelteLio: Boolean) {
        if (noteGuid != null && context != null) {
            (activity as? TemplateGalleryActivity)?.also { ac ->
                val result = TemplateNoteApplyResult(noteGuid, true, isPelteLio)
                val intent = Intent()
                intent.putExtra("TemplateGalleryActivity.TEMPLATE_APPLY_RESULT_EVENT", result)
                ac.setResult(Activity.RESULT_OK, intent)
            }
            finishIfNotMain()
        }
    }

    private fun isMainActivity(): Boolean = activity is MainActivity

    /**
     * The page is told before the activity finishes. Under MainActivity nothing happens.
     */
    private fun finishIfNotMain() {
        if (!isMainActivity()) {
            sendDismissEvent()
            activity?.finish()
        }
    }

    private fun updateBottomInset() {
        if (!isMainActivity()) {
            return
        }
        // The return inside runCatching leaves the whole function when the inset is unchanged. For
        // example, the first call on a phone sees -1 against the bar height, so the margin and
        // page bar height are set and remembered, and a repeat with the same value stops here.
        runCatching {
            val bottom = computeBottomInset()
            if (lastBottomInset == bottom) {
                return
            }

            // The cast relies on the params given in onCreateView. If it fails, runCatching skips
            // the rest.
            webView.layoutParams = (webView.layoutParams as CoordinatorLayout.LayoutParams)
                .apply { setMargins(0, 0, 0, bottom) }

            bridge.sendCommandWithData(
                command = BridgeCommandKind.SetBottomBarHeightCommand,
                data = bottom.toString()
            ).subscribe()
            lastBottomInset = bottom

            if (AppLogger.isLoggable(3, null))
                AppLogger.log(3, null, null, "TemplateGalleryFragment resetBottomWhenMain: $bottom")
        }
    }

    private fun computeBottomInset(): Int {
        // Returns 0 outside MainActivity and 0 for a tablet or large-screen layout in landscape.
        // Otherwise it returns main_bottom_bar_height. Any exception also gives 0.
        return runCatching {
            when {
                isMainActivity() -> {
                    val activity = requireNotNull(activity)
                    val inMultiWindow =
                        TabletUtils.isTablet() || TabletUtils.isLargeScreenLayout()
                    when {
                        inMultiWindow && activity.isLandscape() -> 0
                        else -> resources.getDimensionPixelOffset(R.dimen.main_bottom_bar_height)
                    }
                }
                else -> 0
            }
        }.getOrNull() ?: 0
    }

    private fun isPreviewMode(): Boolean {
        // Without an open event the fragment is never in preview mode.
        return openEvent?.isPreview() ?: false
    }

    private fun hasOpenEvent(): Boolean {
        return openEvent != null
    }

    internal fun updateToolbarTitle() {
        // A preview on a tablet without a fold shows the fixed preview title. Otherwise the open
        // event's title is shown, and it is null when there is no event.
        if (isPreviewMode() && TabletUtils.isTablet() && foldingFeature == null) {
            view?.findViewById<Toolbar>(R.id.template_gallery_toolbar)
                ?.setTitle(R.string.templates_preview)
        } else {
            view?.findViewById<Toolbar>(R.id.template_gallery_toolbar)?.title =
                openEvent?.title
        }
    }

    companion object {

        /**
         * Picks the next screen from the apply result's type. A notebook opens its first note and
         * posts a HomeRxBusBean when there is a notebook guid, and a space-notebook result is
         * handed back as a note result. It takes the fragment as a parameter, as the posted
         * runnable in handleApplyResultEvent supplies it.
         */
        fun handleApplyResult(applyResult: TemplateApplyResult, fragment: TemplateGalleryFragment) {
            when (applyResult) {
                is TemplateNotebookApplyResult -> {
                    fragment.openNote(
                        TemplateNoteApplyResult(
                            applyResult.firstNoteGuid,
                            isSpaceNote = false,
                            isPelteLio = applyResult.isFirstNotePelteLio
                        )
                    )
                    applyResult.notebookGuid?.let { guid ->
                        val accountUtils = AccountUtils.defaultAccount()
                        RxBus.getDefault().post(
                            HomeRxBusBean().apply {
                                notebookGuid = guid
                                // The bean carries both the guid and a personal notebook intent
                                // built from the account's note store provider.
                                intent = accountUtils.noteStoreProvider.createPersonalNotebookIntent(
                                    applyResult.notebookGuid,
                                    applyResult.notebookName
                                )
                            }
                        )
                    }
                }
                is TemplateSpaceApplyResult -> {
                    // When launched from a note, the space result is returned to the caller.
                    // Otherwise the space detail screen opens, and in both cases the activity
                    // finishes unless MainActivity is the host.
                    if (fragment.launchFromNote) {
                        (fragment.activity as? TemplateGalleryActivity)?.also { ac ->
                            val intent = Intent()
                            intent.putExtra("TemplateGalleryActivity.TEMPLATE_APPLY_RESULT_EVENT", applyResult)
                            ac.setResult(Activity.RESULT_OK, intent)
                        }
                    } else {
                        CooperationSpaceDetailActivity.start(
                            fragment.context,
                            applyResult.spaceGuid,
                            applyResult.spaceName,
                            false
                        )
                    }
                    fragment.finishIfNotMain()
                }
                is TemplateNoteApplyResult -> {
                    // Space notes are handed back as a result, and other notes open directly.
                    if (applyResult.isSpaceNote) {
                        fragment.finishWithNoteResult(
                            applyResult.noteGuid,
                            applyResult.isPelteLio
                        )
                    } else {
                        fragment.openNote(applyResult)
                    }
                }
                is TemplateSpaceNotebookApplyResult -> fragment.finishWithNoteResult(
                    applyResult.firstNoteGuid,
                    applyResult.isFirstNotePelteLio
                )
                else -> Unit
            }
        }
    }
}
