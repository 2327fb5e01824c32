/*
 * Decides whether to show a full-screen promotional dialog on the home page, then runs it.
 * checkAndShow passes a config gate and a preference gate, skips while an earlier fetch is active,
 * fetches on a computation thread, keeps at most one entry whose pid is not in the stored
 * clicked-id list, and on the main thread shows a HomePromoPopup carrying it as an argument.
 * initData loads the banner and color and wires both buttons; either click dismisses, stores the
 * pid and tracks an event.
 */
package com.obnevio.main.poptip

import app.ai.AiTextHelper
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.help.SpotlightView
import com.evernote.ui.WebActivity
import com.evernote.util.AccountUtils
import com.evernote.util.TabletUtils
import com.obnevio.R
import com.obnevio.databinding.PopupHomePromoBinding
import com.obnevio.utils.DarkModeUtils
import com.obnevio.utils.WithoutAccountPrefs
import app.config2.ConfigManager
import deeplink.DeepLinkHelper
import device.DeviceUtil
import model.LocationConfigType as BridgeNotification
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import rx.android.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import logging3.Timber as AppLogger
import app.marketing.PromotionManager
import rpc.MarketingPromotion as AllDayCheckListener

class HomePromoPopup : DialogFragment() {

    private val binding by lazy {
        PopupHomePromoBinding.inflate(layoutInflater)
    }

    /**
     * Does nothing while the dialog or its window is null; runs from onActivityCreated and again
     * from relayoutPromo, so it must stay repeatable.
     */
    private fun setupFullScreenWindow(){
        dialog?.window?.let { window ->
            window.attributes = window.attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
            }
            // The status bar color only takes effect when the window draws the bar backgrounds and
            // translucent status is off, hence this pair of flag changes.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            val transparent = resources.getColor(R.color.transparent)
            window.navigationBarColor = Color.BLACK
            // The light-status-bar flag exists from API 23; older versions get a solid gray bar
            // instead. The assignment replaces all earlier visibility flags, not just this one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.statusBarColor = transparent
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                window.statusBarColor = resources.getColor(R.color.redesign_color_gray)
            }
        }
    }

    companion object {
        /**
         * Shared by all calls in the process. While it is undisposed, checkAndShow returns early;
         * once the stream completes the subscriber reports disposed and a later call may fetch
         * again.
         */
        private var runningDisposable: Disposable? = null

        /** The click on the promo's image of [popup] (ui.clicklisteners.ActionClickListener). */
        @JvmStatic
        fun onActionClick(popup: HomePromoPopup, promo: AllDayCheckListener, v: View) {
            popup.onActionClick(promo)
        }

        /** A posted relayout after a configuration change: resizes the image and the window again. */
        @JvmStatic
        fun relayoutPromo(popup: HomePromoPopup) = popup.relayoutPromo()

        fun checkAndShow(fragmentManager: FragmentManager) {
            // Both gates default to false, so a missing value stops the fetch.
            val nPPTDMENotion= ConfigManager.getInstance().getValue("allow_request_home_promo_popup", false)
            if (!nPPTDMENotion) {
                return
            }

            val showHomePageGuideDialog =
                WithoutAccountPrefs.getBoolean(Evernote.getAppContext(), SHOW_HOME_GUIDE, false)

            if (!showHomePageGuideDialog) {
                return
            }


            if (runningDisposable?.isDisposed == false) {
                if (AppLogger.isLoggable(Log.INFO, null)) {
                    AppLogger.log(Log.INFO, null, null, "HomePromoPopup checkAndShow already running, skip.")
                }
                return
            }
            // The result is observed on the main thread because fragment transactions must run
            // there.
            runningDisposable =
                Observable.create<List<AllDayCheckListener>> { emitter ->
                    fetchPromoList(emitter)
                }
                    .subscribeOn(
                    Schedulers.computation()
                ).observeOn(AndroidSchedulers.mainThread())
                    .doOnError {
                        if (AppLogger.isLoggable(Log.ERROR, null)) {
                            AppLogger.log(Log.ERROR, null, it, "HomePromoPopup checkAndShow doOnError")
                        }
                    }
                    .subscribe { promoList ->
                        onPromoListReady(fragmentManager, promoList)
                    }
        }

        /**
         * Emits one list of zero or one entry, then completes; any throwable becomes an empty
         * list, so no error leaves this method.
         */
        private fun fetchPromoList(emitter: ObservableEmitter<List<AllDayCheckListener>>) {
            try {
                val marketingCardListBeans = PromotionManager.fetchMarketingCardList(
                    AccountUtils.accountManager().account, BridgeNotification.HOME_PAGE
                )
                val clickedIds = getClickedIds()
                val oneListOrNull = marketingCardListBeans?.takeIf { it.isNotEmpty() }?.let {
                    if (AppLogger.isLoggable(Log.INFO, null)) {
                        val fetchPids = it.joinToString { it.pid.toString() }
                        AppLogger.log(
                            Log.INFO,
                            null,
                            null,
                            "HomePromoPopup fetch ids: $fetchPids, clicked ids: ${clickedIds.joinToString()}"
                        )
                    }
                    // Picks from the end: fetched pids a, b, c with c clicked gives b; with a, b
                    // and c all clicked it gives null.
                    it.lastOrNull { !clickedIds.contains(it.pid) }
                }
                emitter.onNext(oneListOrNull?.let { listOf(it) } ?: emptyList())
            } catch (t: Throwable) {
                if (AppLogger.isLoggable(Log.ERROR, null)) {
                    AppLogger.log(Log.ERROR, null, t, "HomePromoPopup refreshMarketingCard onFailure")
                }
                emitter.onNext(emptyList())
            }
            emitter.onComplete()
        }

        /**
         * Only the first entry is used. A throwable from showing, such as the
         * IllegalStateException a FragmentManager raises after its state is saved, is logged
         * instead of propagating.
         */
        private fun onPromoListReady(
            fragmentManager: FragmentManager,
            list: List<AllDayCheckListener>
        ) {
            try {
                if (list.isEmpty()) {
                    return
                }
                showPromoPopup(fragmentManager, list.first())
            } catch (t: Throwable) {
                if (AppLogger.isLoggable(Log.ERROR, null)) {
                    AppLogger.log(Log.ERROR, null, t, "HomePromoPopup onPromoListReady onFailure")
                }
            }
        }

        private fun showPromoPopup(fragmentManager: FragmentManager, promo: AllDayCheckListener) {
            // The same tag is passed to show below, so this finds an earlier popup; one that is
            // added but not visible does not block a new one.
            val exist =
                fragmentManager.findFragmentByTag(HomePromoPopup::class.java.simpleName) as? HomePromoPopup
            if (exist?.isVisible == true) {
                if (AppLogger.isLoggable(Log.INFO, null)) {
                    AppLogger.log(Log.INFO, null, null, "HomePromoPopup already exists, not showing again.")
                }
                return
            }
            val dialog = HomePromoPopup()
            // initData reads the entry back under this key, also after the fragment is recreated.
            val arguments = Bundle().apply {
                putSerializable(BUNDLE_KEY_PROMO, promo)
            }
            dialog.arguments = arguments
            dialog.show(fragmentManager, HomePromoPopup::class.java.simpleName)
        }

        /**
         * A missing or unreadable list yields an empty one, so every fetched entry then counts as
         * unclicked.
         */
        private fun getClickedIds(): List<String> {
            return try {
                val clickeIds = WithoutAccountPrefs.getSerializableList<String>(CLICKED_IDS)
                clickeIds ?: emptyList()
            } catch (t: Throwable) {
                if (AppLogger.isLoggable(Log.ERROR, null)) {
                    AppLogger.log(Log.ERROR, null, t, "HomePromoPopup getClickedIds onFailure")
                }
                return emptyList()
            }
        }

        /**
         * Duplicates are not added, and nothing here removes entries, so the list grows by one per
         * new pid. A failure is only logged, leaving that entry eligible next time.
         */
        private fun addClickedId(promo: AllDayCheckListener) {
            try {
                val clickeIds = getClickedIds()
                if (!clickeIds.contains(promo.pid)) {
                    val newIds = clickeIds.toMutableList()
                    newIds.add(promo.pid)
                    WithoutAccountPrefs.putList(CLICKED_IDS, newIds)
                }
            } catch (t: Throwable) {
                if (AppLogger.isLoggable(Log.ERROR, null)) {
                    AppLogger.log(Log.ERROR, null, t, "HomePromoPopup addIdToClickedIds onFailure")
                }
            }
        }

        private const val SHOW_HOME_GUIDE = "pref_key_show_home_guide"
        private const val CLICKED_IDS = "HOME_PROMO_CLICKED_IDS"
        private const val BUNDLE_KEY_PROMO = "extra_promo"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is created, hence its place in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.fullscreen_dialog_style)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Posting runs the relayout on a later message, after this callback has returned.
        binding.root.post(this::relayoutPromo)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sizing comes before initData so the image view has its final size before Glide loads
        // into it.
        updateImageSize()
        initData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupFullScreenWindow()
    }

    /**
     * #360x450
     * 手机：全屏布局，图片等比例展示
     * 平板：图片比例不变，图片大小固定 （mWidth = 360 mHeight = 450）
     */
    private fun updateImageSize() {
        val context = context ?: return
        val isTablet = TabletUtils.isTablet()
        val portraitOrientation =
            resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        var dstW = 360
        var dstH = 450
        if (isTablet) {
            val layoutParams = binding.promoteImg.layoutParams
            layoutParams.width = AiTextHelper.dpToPx(context, dstW)
            layoutParams.height = AiTextHelper.dpToPx(context, dstH)
            binding.promoteImg.layoutParams = layoutParams
            return
        } else {
            // Portrait keeps the 360:450 ratio at full screen width: a 1080 px wide screen gives
            // 1080 * 450 / 360 = 1350 px of height. Integer division drops any fraction.
            val screenSize = DeviceUtil.getScreenSize(context, false)
            val screeWidth = screenSize.width
            val screeHeight = screenSize.height
            if (portraitOrientation) {
                dstW = screeWidth
                dstH = screeWidth * 450 / 360
                val layoutParams = binding.promoteImg.layoutParams
                layoutParams.width = dstW
                layoutParams.height = dstH
                binding.promoteImg.layoutParams = layoutParams
            } else {
                // Landscape fits the height instead: screen height less 100 dp and the status bar,
                // then width by the same ratio. If those come to 1080, 300 and 72 px, height is
                // 708 and width 708 * 360 / 450 = 566.
                dstH = screeHeight - AiTextHelper.dpToPx(
                    context,
                    100
                ) - SpotlightView.getStatusBarHeight(activity)
                dstW = dstH * 360 / 450
                val layoutParams = binding.promoteImg.layoutParams
                layoutParams.width = dstW
                layoutParams.height = dstH
                binding.promoteImg.layoutParams = layoutParams
            }
        }
    }

    private fun initData() {
        // Without the argument the method returns before any image, color or click listener is
        // set.
        val promo = arguments?.getSerializable(BUNDLE_KEY_PROMO) as? AllDayCheckListener
        if (promo == null) {
            if (AppLogger.isLoggable(Log.ERROR, null)) {
                AppLogger.log(Log.ERROR, null, null, "HomePromoPopup initData promo is null")
            }
            return
        }
        // Tracked each time the view is created, so a recreated popup records another view.
        trackAction(promo, "saw_pop")

        // Dark mode tries dark X2 then dark plain and, when both are null, the light pair; light
        // mode uses X2 then plain. An empty string ends the chain and reaches the empty check
        // below.
        val showUrl: String? = (if (DarkModeUtils.isDarkMode()) promo.darkModePageBannerX2Url
            ?: promo.darkModePageBannerUrl else promo.pageBannerX2Url ?: promo.pageBannerUrl)
            ?: promo.pageBannerX2Url ?: promo.pageBannerUrl
        if (showUrl.isNullOrEmpty()) {
            if (AppLogger.isLoggable(Log.ERROR, null)) {
                AppLogger.log(Log.ERROR, null, null, "HomePromoPopup initData showUrl is null")
            }
        } else {
            // Both caches are skipped, so each load fetches the image again; the request follows
            // this fragment's lifecycle.
            Glide.with(this).load(showUrl)
                .apply(RequestOptions.skipMemoryCacheOf(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(binding.promoteImg)
        }

        try {
            val backgroundColor: String? =
                (if (DarkModeUtils.isDarkMode()) promo.darkModebackGroundColor else promo.backGroundColor)
                    ?: promo.backGroundColor
            if (!backgroundColor.isNullOrEmpty()) {
                // A missing leading hash is added, so FF8800 becomes #FF8800; a string
                // Color.parseColor cannot read throws and is caught, leaving the background
                // unchanged.
                val colorStr =
                    if (backgroundColor.startsWith("#")) backgroundColor else "#${backgroundColor}"
                binding.promoteImg.setBackgroundColor(Color.parseColor(colorStr))
            }
        } catch (t: Throwable) {
            if (AppLogger.isLoggable(Log.ERROR, null)) {
                AppLogger.log(Log.ERROR, null, t, "HomePromoPopup setColorFromPromo error")
            }
        }
        // Dismissing another way, such as back, records no pid.
        binding.container.setOnClickListener {
            onActionClick(promo)
        }
        binding.closeButton.setOnClickListener {
            onCancelClick(promo)
        }
    }

    /**
     * Supported deep links get their own intent; any other URL opens a web page with the entry's
     * label. A failure is logged and the steps after the try still run.
     */
    private fun onActionClick(promo: AllDayCheckListener) {
        try {
            val url = promo.url
            val intent = if (DeepLinkHelper.isDeepLinkSupported(url)) {
                DeepLinkHelper.getIntentForDeepLink(AccountUtils.accountManager().account, requireContext(), url)
            } else {
                WebActivity.createPromoShareIntent(
                    context,
                    Uri.parse(url),
                    promo.eventLabel,
                    WebActivity.canShare(url)
                )
            }
            startActivity(intent)
        } catch (e: Throwable) {
            if (AppLogger.isLoggable(Log.ERROR, null)) {
                AppLogger.log(Log.ERROR, null, e, "HomePromoPopup initData onClick error")
            }
        }
        // dismissAllowingStateLoss does not throw if the state has already been saved, unlike
        // dismiss.
        dismissAllowingStateLoss()
        addClickedId(promo)
        trackAction(promo, "click_pop")
    }

    /**
     * Closing also records the pid, so a cancelled entry is skipped by later checks just like a
     * clicked one.
     */
    private fun onCancelClick(promo: AllDayCheckListener) {
        dismissAllowingStateLoss()
        addClickedId(promo)
        trackAction(promo, "cancel_pop")
    }

    private fun relayoutPromo() {
        updateImageSize()
        setupFullScreenWindow()
    }

    private fun trackAction(promo: AllDayCheckListener, action: String) {
        // Event category index_pop with action saw_pop, click_pop or cancel_pop and the pid as
        // label.
        Tracker.trackEvent("index_pop", action, promo.pid.toString(), null)
        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(Log.INFO, null, null, "HomePromoPopup track action: $action, pid: ${promo.pid}")
        }
    }
}
