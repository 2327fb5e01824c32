/*
 * Hosts the main screen's tabs (home, shortcuts, EverHub, search, templates and mine) and hands
 * each tab its fragment, setting the status bar as it does. A floating promotion is shown only on
 * the home tab, and only under the conditions checked in getHomeFragment. onCreate binds the
 * views, registers with RxBus and lays out the frame and tab bar for the current mode. It then
 * posts handleLaunchIntent, so launch extras are handled after setup; onNewIntent posts the same
 * handler. A timed EverHub popup counter runs through startPopupInterval and stopPopupInterval,
 * driven by login state, config and the lifecycle counters kept in AppPrefs, while the RxBus
 * subscriber methods turn scan-device events into dialogs, toasts and a transcription screen.
 */
package com.obnevio.main.activity

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.ViewModelProviders
import h.z.k.device.isFeatureEnabled
import app.core.lifecycle.helper.AppLifecycleHelper
import ocr.OcrEngine as ImageDownscaler
import app.calrazo.CalraZoClient
import app.session.state.clear as clearSessionStringHolder
import com.obnevio.utils.CurrentActivityHolder as ActivityHolder
import com.obnevio.utils.AccountPrefs as PreferenceUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.evernote.AppPrefs
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.client.Account2
import com.evernote.client.analytics.AnalyticsTracker
import app.config2.ConfigManager as ConfigurationManager
import com.evernote.note.composer.NewNoteActivity
import com.evernote.note.composer.NoteActivity
import broadcast.ContentClass
import app.library.ui.MimeUtils
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.HomeActivity
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.PromotionPreferenceFragment
import com.evernote.util.LocaleUtils2
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.tencent.android.tpush.service.util.SharePrefsUtil
import com.obnevio.R
import com.obnevio.base.BaseActivity
import com.obnevio.discoveryinxiang.EverHubFragment
import com.obnevio.discoveryinxiang.EverhubPromoManager
import com.obnevio.discoveryinxiang.support.DiscoveryHelper
import com.obnevio.discoveryinxiang.util.UserInfoManager
import com.obnevio.discoveryinxiang.ui.FollowersSnackbarHelper
import com.obnevio.everscan.EverTelmeRoManager
import com.obnevio.everscan.NotificationType
import com.obnevio.everscan.bean.BusEvent
import com.obnevio.everscan.bean.RealTimeEvent
import com.obnevio.everscan.bean.RealTimeRecordingEvent
import com.obnevio.everscan.bean.SyncEvent
import com.obnevio.everscan.device.EverScanType
import com.obnevio.everscan.device.EverScanDeviceManager
import com.obnevio.everscan.sync.ScanSyncManager
import com.obnevio.everscan.sync.ScanTextBuffer
import com.obnevio.everscan.ui.EverScanActivity
import com.obnevio.everscan.ui.ScanUiHelper
import com.obnevio.everscan.ui.ScanningActivity
import com.obnevio.everscan.ui.transcription.TranscriptionRealTimeActivity
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.home.fragment.AppBarState
import com.obnevio.home.fragment.HomeFragment
import com.obnevio.home.fragment.SheetState
import com.evernote.ui.templates.gallery.TemplateGalleryFragment
import com.evernote.android.ce.javascript.initializers.NoteData
import app.util4.withArguments
import com.obnevio.main.presenter.MainPresenter
import com.obnevio.main.presenter.MainPresenterFactory
import com.obnevio.main.view.MainTabView
import com.obnevio.mine.activity.MineMessageActivity
import com.obnevio.mine.fragment.MineFragment
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.search.fragment.SearchFragment
import com.obnevio.shortcut.ShortcutListFragment
import app.service.binding.EmptyServiceConnection as RealTimeServiceConnection
import com.obnevio.websocket.service.WebSocketService
import guide.prompt.tap.target.view.PromptBuilder
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import logging3.Timber as Logger
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dip
import org.jetbrains.anko.error
import org.jetbrains.anko.info
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

/**
 * 主页面,包括 主页/快捷方式/Everhub/搜索/我的
 *
 * */
class MainActivity : BaseActivity(), MainFragmentHost, AnkoLogger {

    /**
     * Cached, so the home tab reuses one fragment; getHomeFragment creates it on its first call.
     */
    internal var homeFragment: HomeFragment? = null
    /**
     * Search, EverHub and template fragments are also created once and reused, while the shortcut
     * and mine tabs get a new fragment on each call.
     */
    private var searchFragment: SearchFragment? = null
    private var everHubFragment: EverHubFragment? = null
    private var templateFragment: TemplateGalleryFragment? = null

    /**
     * Bound in onCreate; any method that reads it earlier, getHomeFragment included, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mainTabView: MainTabView

    /** The tab bar, or null before onCreate has set it up. */
    val mMainTabView: MainTabView?
        get() = if (::mainTabView.isInitialized) mainTabView else null
    /**
     * Holds the custom bottom view from showCustomBottomView; while it has a child and is visible,
     * the portrait layout keeps the tab bar hidden.
     */
    private lateinit var mainTabMenuContainer: LinearLayout
    /**
     * The floating promotion: every tab getter sets its container's visibility, only
     * getHomeFragment can show it, and isOverlayShowing reads it.
     */
    private lateinit var promotionFloatingViewContainer: ConstraintLayout
    private lateinit var promotionFloatingView: ImageView
    private lateinit var promotionFloatingClose: ImageView

    private lateinit var presenter: MainPresenter
    /**
     * The running EverHub popup interval, or null when none runs. onResume and
     * onActiveAccountChanged start a new one only while it is null, and stopPopupInterval disposes
     * it and sets it back to null.
     */
    private var popupDisposable: Disposable? = null
    /**
     * Per-instance guards for onCreate's one-time scan and equipment setup; a recreated activity
     * starts with both false and runs that setup again.
     */
    private var scanInitialized: Boolean = false
    private var initialized: Boolean = false
    /**
     * Preference keys for the promotion float: the time it was closed and whether it is enabled.
     * The getters below expose them to other callers.
     */
    private val promotionFloatingTimeKey = "PROMOTION_FLOATING_TIME"
    private val promotionFloatingEnableKey = "PROMOTION_FLOATING_ENABLE"

    /**
     * Disposed in onDestroy; the popup interval is kept apart from it in popupDisposable.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * 主页模块
     */
    override fun getHomeFragment(): HomeFragment {
        // Every call sets the gray status bar and re-evaluates the promotion float, not only tab
        // switches. That includes the calls made by refreshTabIfVisible, updateMainLayout,
        // handleFragmentAction and getHomeFragmentOrNull.
        setStatusBarGrayBg()
        if (null == homeFragment) {
            homeFragment = HomeFragment()
        }
        val promotionFloatingData = ConfigurationManager.getInstance().getValue("promotion_floating", "")
        // All six checks must hold: tab index 0 is selected, the promotion config is non-empty,
        // the account is eligible, the entrance is enabled in config, and both support checks are
        // true. Otherwise the float is hidden.
        if (mainTabView.getSelectedTabIndex() == 0
                && !TextUtils.isEmpty(promotionFloatingData)
                && account.info().isEligibleForPromotion()
                && (ConfigurationManager.getInstance().getValue("promotion_entrance_enable", false) as Boolean)
                && MimeUtils.isPromotionSupported()
                && PromotionPreferenceFragment.isPromotionEnabled()) {
            // The enable flag defaults to true, so the float keeps showing until the user closes
            // it once.
            if (AppPreferences.getDefaultPreferences().getBoolean(promotionFloatingEnableKey, true)) {
                promotionFloatingViewContainer.visibility = View.VISIBLE
                AnalyticsTracker.trackEvent("2020_double_11_promotion", "show_home_lottery_3", "", null)
            } else {
                // After a close the float stays hidden for 1000*60*60*24 = 86,400,000 ms. For
                // example, closed at time T, a call at T+86,400,001 shows it again and sets the
                // flag back to true; with no stored time, the default 0 lets the check pass.
                if (System.currentTimeMillis() - AppPreferences.getDefaultPreferences().getLong(promotionFloatingTimeKey, 0) > 1000 * 60 * 60 * 24) {
                    promotionFloatingViewContainer.visibility = View.VISIBLE
                    AnalyticsTracker.trackEvent("2020_double_11_promotion", "show_home_lottery_3", "", null)
                    AppPreferences.getDefaultPreferences().edit().putBoolean(promotionFloatingEnableKey, true).apply()
                } else {
                    promotionFloatingViewContainer.visibility = View.GONE
                }
            }
            // Reads the config again and parses its icon and deeplink. Both click listeners are
            // set anew on each call, replacing the earlier ones.
            if (promotionFloatingViewContainer.visibility == View.VISIBLE) {
                val data = ConfigurationManager.getInstance().getValue("promotion_floating", "")
                try {
                    val jsonObject = JSONObject(data)
                    val icon = jsonObject.optString("icon")
                    val deeplink = jsonObject.optString("deeplink")
                    Glide.with(promotionFloatingView)
                            .load(icon)
                            .into(promotionFloatingView)
                    promotionFloatingView.setOnClickListener {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(deeplink)))
                    }
                    promotionFloatingClose.setOnClickListener {
                        // The same three steps as the companion's onHidePrivacyMaskClick; the
                        // stored time is what the 24-hour check above measures from.
                        promotionFloatingViewContainer.visibility = View.GONE
                        val sp = AppPreferences.getDefaultPreferences().edit()
                        sp.putBoolean(promotionFloatingEnableKey, false)
                        sp.putLong(promotionFloatingTimeKey, System.currentTimeMillis())
                        sp.apply()
                    }
                } catch (e: JSONException) {
                    // Malformed JSON only prints the stack trace, and the container keeps the
                    // visibility set above.
                    e.printStackTrace()
                }
            }
        } else {
            promotionFloatingViewContainer.visibility = View.GONE
        }
        // Non-null here, because the block at the top assigns it when it is missing.
        return homeFragment!!
    }

    /**
     * 快捷方式模块
     */
    fun showShortcutList(): ShortcutListFragment {
        // Each non-home tab hides the promotion float and switches to the white status bar before
        // returning its fragment.
        promotionFloatingViewContainer.visibility = View.GONE
        setStatusBarWhite()
        return ShortcutListFragment()
    }

    /**
     * EverHub模块
     */
    fun showEverHub(): EverHubFragment {
        promotionFloatingViewContainer.visibility = View.GONE
        setStatusBarWhite()
        if (everHubFragment == null) {
            everHubFragment = EverHubFragment()
        }
        // The fragment is never null at this point, so the followers count loads every time this
        // tab is requested.
        everHubFragment?.let {
            FollowersSnackbarHelper.loadFollowersCount(this)
        }
        return everHubFragment!!
    }

    /**
     * 搜索模块
     */
    override fun getSearchFragment(): SearchFragment {
        promotionFloatingViewContainer.visibility = View.GONE
        setStatusBarWhite()
        if (searchFragment == null) {
            searchFragment = SearchFragment()
        }
        return searchFragment!!
    }

    /**
     * 个人中心
     */
    override fun getMineFragment(): MineFragment {
        promotionFloatingViewContainer.visibility = View.GONE
        setStatusBarWhite()
        return MineFragment()
    }

    /**
     * 模板模块
     */
    override fun getTemplateFragment(): TemplateGalleryFragment {
        promotionFloatingViewContainer.visibility = View.GONE
        setStatusBarWhite()
        // Built once, so its arguments are set before the fragment is ever added.
        if (templateFragment == null) {
            // The tab's gallery applies a template to a new note, as the gallery screen's createPeltelioIntent does.
            templateFragment = TemplateGalleryFragment().apply {
                withArguments("com.evernote.ui.templates.gallery.TemplateGalleryFragment.NOTE_DATA" to NoteData("", "", true, "", ""))
            }
        }
        return templateFragment!!
    }

    /**
     * The home fragment reports each change of its app bar; the state itself is read back through
     * getHomeFragmentOrNull().
     */
    override fun addHomeCallback(sheetState: SheetState) {
        info("home app bar: $sheetState")
    }

    /**
     * Host callback: refreshes the home note list only while the tab bar is visible.
     */
    override fun refresh() {
        refreshTabIfVisible()
    }

    /** The promotion float is the overlay of the home tab. */
    fun isOverlayShowing(): Boolean = promotionFloatingViewContainer.visibility == View.VISIBLE

    /**
     * Hides the float without storing the close flag or time, so the next getHomeFragment call may
     * show it again.
     */
    fun dismissOverlay() {
        promotionFloatingViewContainer.visibility = View.GONE
    }

    /**
     * Does not call super, so the base class writes no fragment or view state into outState.
     */
    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {}

    fun refreshTabIfVisible() {
        // The tab bar's visibility gates the refresh. While a custom bottom view has replaced the
        // tab bar in portrait, no refresh runs.
        if (mainTabView.getVisibility() == View.VISIBLE) {
            getHomeFragment().getNoteListFragment().refreshViews()
        }
    }

    /**
     * 获取首页的 AppBar 状态，失败时返回 null
     */
    fun getHomeFragmentOrNull(): AppBarState? {
        try {
            // Maps the home fragment's own enum to AppBarState by name. A name with no match makes
            // valueOf throw, which the catch logs before the method returns null.
            return AppBarState.valueOf(getHomeFragment().getAppBarState().name)
        } catch (e: Exception) {
            info(e.toString())
        }
        return null
    }

    fun refreshHomeFragment() {
        try {
            // Any exception from the home fragment is logged at info level and swallowed.
            getHomeFragment().expandAppBar()
        } catch (e: Exception) {
            info(e.toString())
        }
    }

    /**
     * 拦截启动笔记详情的 intent
     */
    override fun handleFragmentAction(fragment: Fragment?, intent: Intent, requestCode: Int, activityOptions: Bundle?) {
        // An intent is examined only when isFeatureEnabled is true (the two-pane branch of
        // updateMainLayout) and it names an explicit component. All other intents go straight to
        // the base class.
        if (isFeatureEnabled(this) && intent.component != null) {
            val className = intent.component?.className
            if (className == NoteActivity::class.java.name) {
                // An intent flagged as the pad-landscape edit click still opens as a separate
                // activity through the base class.
                if (intent.hasExtra("intent_param_pad_land_edit_click")
                        && intent.getBooleanExtra("intent_param_pad_land_edit_click", false)) {
                    super.handleFragmentAction(fragment, intent, requestCode, activityOptions)
                    return
                }
                // Re-applies the layout, then shows the note as a NewNoteFragment in the home
                // fragment's land note container instead of starting NoteActivity. The fragment is
                // kept in the inherited mMainFragment.
                updateMainLayout()
                mMainFragment = NewNoteFragment.newInstanceFromIntent(intent, account, ContentClass.fromIntent(intent))
                getHomeFragment().showNoteChildFragment(mMainFragment!!, R.id.mTableLandNoteContainer)
                return
            }

        }
        super.handleFragmentAction(fragment, intent, requestCode, activityOptions)
    }

    fun getMainTabIndex(): Int {
        return mainTabView.getSelectedTabIndex()
    }

    fun getPromotionEnableKey(): String {
        return promotionFloatingEnableKey
    }

    fun getPromotionTimeKey(): String {
        return promotionFloatingTimeKey
    }

    private fun updateMainLayout() {
        // -1 is MATCH_PARENT for width and height. Only the margin differs by mode: dip(50) on the
        // left beside the side tab bar, or dip(50) at the bottom above the bottom tab bar.
        val frameParams = RelativeLayout.LayoutParams(-1, -1)
        if (isFeatureEnabled(this)) { //平板横屏幕左右布局
            frameParams.setMargins(dip(50), 0, 0, 0)
            val mMainFrame = findViewById<FrameLayout>(R.id.main_frame)
            mMainFrame.layoutParams = frameParams
            mainTabView.setVisibility(View.VISIBLE)
            mainTabView.setLandscapeModel()
            getHomeFragment().updateLandscapeLayout()
            try {
                // The menu container takes the width of the home fragment's refresh layout. A null
                // layout or params fails the !!, which is logged at error level, and the container
                // keeps its old params.
                val menuParams = RelativeLayout.LayoutParams(getHomeFragment().getRefreshLayout()?.layoutParams?.width!!, -1)
                menuParams.setMarginStart(dip(50))
                menuParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                menuParams.addRule(RelativeLayout.ALIGN_PARENT_START)
                mainTabMenuContainer.layoutParams = menuParams
            } catch (e: Exception) {
                error(e.toString())
            }

        } else { //手机以及平板竖屏幕布局
            frameParams.setMargins(0, 0, 0, dip(50))
            // A visible bottom container with a view in it takes the tab bar's place, so the tab
            // bar stays hidden.
            if (mainTabMenuContainer.childCount > 0 && mainTabMenuContainer.visibility == View.VISIBLE) {
                mainTabView.setVisibility(View.GONE)
            } else {
                mainTabView.setVisibility(View.VISIBLE)
            }
            mainTabView.setPortraitModel()
            getHomeFragment().resetLayoutParams()
            val menuParams = RelativeLayout.LayoutParams(-1, -1)
            menuParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            menuParams.addRule(RelativeLayout.ALIGN_PARENT_START)
            mainTabMenuContainer.setLayoutParams(menuParams)
        }

        // The frame params apply in both modes, and hideAllMenus closes any open tab menu after
        // each layout change.
        val mMainFrame = findViewById<FrameLayout>(R.id.main_frame)
        mMainFrame.setLayoutParams(frameParams)
        mainTabView.hideAllMenus()
    }

    /**
     * Bottom 添加 view 布局
     */
    fun showCustomBottomView(view: View) {
        // Only one custom view shows at a time; any earlier one is removed first.
        if (mainTabMenuContainer.childCount > 0) {
            mainTabMenuContainer.removeAllViews()
        }
        mainTabMenuContainer.addView(view)
        mainTabMenuContainer.visibility = View.VISIBLE
        // In the isFeatureEnabled mode, the container gets the refresh layout's width and a
        // dip(50) start margin, matching updateMainLayout.
        if (isFeatureEnabled(this)) {
            val frameParams = RelativeLayout.LayoutParams(getHomeFragment().getRefreshLayout()?.layoutParams?.width!!, -1)
            frameParams.setMarginStart(dip(50))
            frameParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            frameParams.addRule(RelativeLayout.ALIGN_PARENT_START)
            mainTabMenuContainer.layoutParams = frameParams
        }
        // The tab bar is hidden unless its landscape container is visible, so in the side layout
        // the tabs stay next to the custom view.
        val landTabContainer = mainTabView.findViewById<ConstraintLayout>(R.id.maintab_container_land)
        if (landTabContainer.visibility != View.VISIBLE) {
            mainTabView.visibility = View.GONE
        }
    }

    /*
     * 清空 Bottom menu 容器并重新显示主 tab
     */
    fun clearMenuContainer() {
        // Undoes showCustomBottomView; the tab bar is shown again whatever the layout mode.
        if (mainTabMenuContainer.childCount > 0) {
            mainTabMenuContainer.removeAllViews()
        }
        mainTabMenuContainer.visibility = View.GONE
        mainTabView.visibility = View.VISIBLE
    }

    /**
     * A note list entered multi-select: the tab's open menus close, so only the selection's
     * bottom view (showCustomBottomView) takes clicks until clearMenuContainer().
     */
    fun onMultiSelectStarted() {
        mainTabView.hideAllMenus()
    }

    fun isMainTabVisible(): Boolean {
        return mainTabView.visibility == View.VISIBLE
    }

    private fun handleWidgetOcrIntent(intent: Intent) {
        // Runs only for the widget OCR action with its flag set, and the flag is cleared on the
        // intent afterwards. When onCreate handles the intent directly and the posted
        // handleLaunchIntent then sees the same intent, the second call does nothing.
        if (intent.action == "com.evernote.widget.action.WIDGET_OCR" &&
                intent.getBooleanExtra("extra_from_widget_ocr", false)) {
            ImageDownscaler.getInstance().handleWidgetIntent(intent, this)
            intent.putExtra("extra_from_widget_ocr", false)
        }
    }

    private fun handleLaunchIntent(intent: Intent) {
        // A shortcut launch goes to the home tab over RxBus with type 0 and the notebook guid from
        // KEY, or an empty guid when KEY is absent. Nothing else in that intent is handled.
        if (intent.getBooleanExtra("shortcut_start_to_note_list", false)) {
            val homeRxBusBean = HomeRxBusBean()
            homeRxBusBean.intent = intent
            homeRxBusBean.type = 0
            homeRxBusBean.notebookGuid = intent.getStringExtra("KEY") ?: ""
            RxBus.getDefault().post(homeRxBusBean)
            return
        }
        // FRAGMENT_ID defaults to 0, which matches neither branch below.
        val fragmentID = intent.getIntExtra("FRAGMENT_ID", 0)
        if (fragmentID == 2100) {
            // Adds the home fragment again and selects tab 0.
            addFragment(getHomeFragment())
            mainTabView.ensureTabState(0)
        }

        handleWidgetOcrIntent(intent)

        // Forwards to MineMessageActivity with the same id; the OCR check above has already run by
        // then.
        if (fragmentID == 3750) {
            val newIntent = Intent()
            newIntent.setClass(this, MineMessageActivity::class.java)
            newIntent.putExtra("FRAGMENT_ID", 3750)
            startActivity(newIntent)
            return
        }
    }

    /**************************************************************************************
     *                                         Life cycle
     **************************************************************************************/
    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout must be set before the findViewById calls. The views must be bound before
        // getHomeFragment, which reads mainTabView and the promotion views.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Registered here and unregistered in onDestroy; the @RxBusSubscribe methods below receive
        // events in between.
        RxBus.getDefault().register(this)
        // Scoped to this activity's ViewModelStore, so the same presenter survives configuration
        // changes.
        presenter = ViewModelProviders.of(this, MainPresenterFactory()).get(MainPresenter::class.java)
        mainTabView = findViewById(R.id.main_tab)
        mainTabMenuContainer = findViewById(R.id.main_tab_bottom_container)
        promotionFloatingViewContainer = findViewById(R.id.floating_container)
        promotionFloatingView = findViewById(R.id.floating_logo)
        promotionFloatingClose = findViewById(R.id.floating_logo_close)

        // Gives the tab bar this activity as its host before the first fragment is added.
        mainTabView.setIMain(this)

        addFragment(getHomeFragment())

        // 推广弹窗相关
        val showPopup = EverhubPromoManager.shouldShowPopup()
        if (Logger.isLoggable(Log.INFO, null)) Logger.log(Log.INFO, null, null, "showPopup = $showPopup")
        // The interval starts here only when shouldShowPopup is true, and startPopupInterval still
        // checks login and the feed config itself.
        if (showPopup) {
            startPopupInterval()
        }

        // Sets up the frame and tab bar for the current mode during onCreate, before the view is
        // first drawn.
        updateMainLayout()
        DiscoveryHelper.initSdk()

        AppLifecycleHelper.register(this)

        // 新建笔记入口的引导提示
        val showPrompt = SharePrefsUtil.getBoolean(this, "sp_home_main_tab_create_note_show_prompt", false)
        info("showPrompt - $showPrompt")

        // The guide keeps showing on each create until its button is clicked once, which stores
        // true under the same key.
        if (!showPrompt) {
            val builder = PromptBuilder(this)
            val target = mainTabView.findViewById<ImageView>(R.id.maintab_menu)
            builder.setTarget(target) //设置目标地点
            builder.setFocalRadius(R.dimen.redesign_main_radius)// 设置高亮区域的圆角
            builder.setBackgroundColor(R.color.new_evernote_green) // 设置高亮区域的背景色
            builder.setTextColor(R.color.white)    // 设置文字的颜色
            builder.setTextSize(R.dimen.create_task_guid_prompt_size) // 设置文字的大小
            builder.setAutoDismiss(true)
            builder.setText(R.string.redesign_prompt_message) //设置文字内容
            builder.setAnimationInterpolator(FastOutSlowInInterpolator()) //Prompt动画的插值器
            builder.setMaxTextWidth(R.dimen.redesign_main_prompt_width)   //提示框横向长度
            builder.setOnButtonClickListener { _, _ ->
                SharePrefsUtil.putBooleanV2(this@MainActivity, "sp_home_main_tab_create_note_show_prompt", true)
            }
            builder.show()  //显示提示框
        }

        //abtest
        AnalyticsTracker.trackEvent("abtest", "redesign", "a", null)

        // 绑定 WebSocket 服务
        val currentAccount = AccountUtils.accountManager().account
        // Binds only when the account is valid, has a non-empty WebSocket URL and is logged in.
        // Each bind passes a newly created RealTimeServiceConnection.
        if (currentAccount.isValid() && !TextUtils.isEmpty(AccountUtils.accountManager().account.info().getWebSocketUrl())) {
            if (AccountUtils.accountManager().isLoggedIn()) {
                bindService(Intent(this, WebSocketService::class.java), RealTimeServiceConnection(), Context.BIND_AUTO_CREATE)
            }
        }

        // The ad link extra is handed over once and then overwritten on the intent.
        HomeActivity.openAdLink(this, intent.getStringExtra("ads_clicked_link"))
        intent.putExtra("ads_clicked_link", "")
        // On a fresh start the widget OCR intent is handled at once; handleLaunchIntent, posted
        // next, checks it again.
        if (savedInstanceState == null) {
            val intent = this.intent
            handleWidgetOcrIntent(intent)
        }

        if (this.intent != null) {
            // Posted to mHandler, so launch handling runs after onCreate returns, once the home
            // fragment and layout are in place.
            mHandler.post(object : Runnable {
                override fun run() {
                    handleLaunchIntent(this@MainActivity.intent)
                }
            })
        }

        // Pulls the pen list once per activity instance, after making sure the shared manager
        // exists.
        if (!scanInitialized) {
            scanInitialized = true
            // Double-checked locking on the class object, so only one EverTelmeRoManager instance
            // is installed even if another thread races here.
            if (EverTelmeRoManager.getInstance() == null) {
                synchronized(EverTelmeRoManager::class.java) {
                    if (EverTelmeRoManager.getInstance() == null) {
                        EverTelmeRoManager.setInstance(EverTelmeRoManager())
                    }
                }
            }
            EverTelmeRoManager.getInstance()!!.pullPenList()
        }

        // Runs on every onCreate, unlike the guarded steps around it.
        EverScanDeviceManager.checkBoundDevices()

        // The equipment search runs once per activity instance.
        if (!initialized) {
            initialized = true
            CalraZoClient.searchEquipments()
        }
    }

    override fun onResume() {
        super.onResume()
        if (AccountUtils.accountManager().isLoggedIn()) { // 已经登录
            // Clears the show flag that onStop set, then restarts the interval that onStop
            // stopped.
            val hasActive = AppPrefs.EVERHUB_POPUP_SHOW.value
            if (hasActive) {
                AppPrefs.EVERHUB_POPUP_SHOW.setValue(false)
            }
            if (popupDisposable == null) {
                if (Logger.isLoggable(Log.INFO, null)) Logger.log(Log.INFO, null, null, "popup: onResume startPopupInterval")
                startPopupInterval()
            }
        }
    }

    override fun onRestart() {
        super.onRestart()

        if (AccountUtils.accountManager().isLoggedIn()) {
            // Undoes onStop's counts, so a stop followed by a restart nets zero. For example,
            // VISIT_COUNT goes 5 to 6 on stop and back to 5 on restart; LAST_DISMISS_TIME stays as
            // onStop set it.
            AppPrefs.EVERHUB_POPUP_VISIT_COUNT.add(-1)
            AppPrefs.EVERHUB_POPUP_SHOW_COUNT.add(-1)
            AppPrefs.EVERHUB_POPUP_SHOW.setValue(false)
        }
    }

    override fun onStop() {
        super.onStop()
        // While logged in, stamps the dismiss time and counts one visit and one show. The interval
        // is stopped whether or not the user is logged in.
        if (AccountUtils.accountManager().isLoggedIn()) {
            AppPrefs.EVERHUB_POPUP_LAST_DISMISS_TIME.setValue(System.currentTimeMillis())
            AppPrefs.EVERHUB_POPUP_VISIT_COUNT.add(1)
            AppPrefs.EVERHUB_POPUP_SHOW_COUNT.add(1)
            AppPrefs.EVERHUB_POPUP_SHOW.setValue(true)
        }
        stopPopupInterval()
    }

    override fun onBackPressed() {
        // Back closes, in order: an open tab menu, then the quick bar, then a non-home tab by
        // switching to tab 0. Only on the home tab with nothing open does it send the launcher's
        // home intent, which leaves this activity without finishing it.
        if (mainTabView.findViewById<LinearLayout>(R.id.maintab_menu_container_parent).visibility == View.VISIBLE
                || mainTabView.findViewById<LinearLayout>(R.id.maintab_menu_container_left_parent).visibility == View.VISIBLE) {
            mainTabView.hideMenuOverlay()
        } else if (mainTabView.isQuickBarShowing()) {
            mainTabView.hideQuickBar()
        } else if (mainTabView.getSelectedTabIndex() != 0) {
            mainTabView.ensureTabState(0)
        } else {
            val home = Intent()
            home.action = Intent.ACTION_MAIN
            home.addCategory(Intent.CATEGORY_HOME)
            startActivity(home)
        }
    }

    override fun onDestroy() {
        // Stops the popup interval, disposes the other subscriptions and leaves RxBus before
        // calling super.
        stopPopupInterval()
        compositeDisposable.dispose()
        RxBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onActiveAccountChanged(account: Account2) {
        super.onActiveAccountChanged(account)
        // On an account switch, the session holder is cleared, the template tab is rebuilt for the
        // new account, and the popup interval is started or stopped to match the new feed
        // visibility.
        clearSessionStringHolder()
        mainTabView.setupTemplateTab(account)
        val feedVisible = UserInfoManager.isLoggedIn() && ConfigurationManager.getInstance().getValue("discovery_feed_visible", false) as Boolean
        if (feedVisible) {
            if (popupDisposable == null) {
                if (Logger.isLoggable(Log.INFO, null)) Logger.log(Log.INFO, null, null, "onActiveAccountChanged startPopupInterval")
                startPopupInterval()
            }
        } else {
            stopPopupInterval()
        }
        // Scan sync is stopped, and the two stored EverScan preferences are removed for the new
        // account.
        ScanSyncManager.instance.stopSync(true)
        PreferenceUtils.remove(Evernote.getAppContext(), "EVERSCAN_AUTO_DELETE_SYNCED_DATA")
        PreferenceUtils.remove(Evernote.getAppContext(), "EVERSCAN_DEVICE_INFO")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null intent is ignored; otherwise handling is posted as in onCreate.
        intent ?: return
        mHandler.post(object : Runnable {
            override fun run() {
                handleLaunchIntent(intent)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for request codes 401, 404 and 1001 go only to ImageDownscaler; the base class
        // never sees them.
        if (requestCode == 401
                || requestCode == 404
                || requestCode == 1001) {
            ImageDownscaler.getInstance().onActivityResult(this, null, requestCode, data)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebuilds the frame and tab layout for the new mode on each configuration change
        // delivered here.
        updateMainLayout()
    }

    @Keep
    @RxBusSubscribe
    fun receiveRecordingEvent(recordingEvent: RealTimeRecordingEvent) {
        if (Logger.isLoggable(Log.INFO, null)) Logger.log(Log.INFO, null, null, "recordingEvent = ${recordingEvent.cmd}")
        // Branches on the enum ordinal, so the branch taken depends on the declaration order of
        // the command enum.
        when (recordingEvent.cmd.ordinal) {
            1 -> {
                // The data bytes are read as a JSON string. Null data throws NullPointerException,
                // a missing fileName throws JSONException, and a non-string fileName throws
                // ClassCastException.
                val jsonObject = JSONObject(String(recordingEvent.data!!))
                val fileName = jsonObject.get("fileName")
                if (Logger.isLoggable(Log.INFO, null)) Logger.log(Log.INFO, null, null, "receiveRecordingEvent fileName = $fileName")
                val realTimeFileName = fileName as String
                AnalyticsTracker.trackEventWithValue("EverSCAN", "real_time_recording", "show_recording_page", 0L)
                startActivity(Intent(this@MainActivity, TranscriptionRealTimeActivity::class.java).apply {
                    putExtra("REAL_TIME_FILE_NAME", realTimeFileName)
                })
            }
            else -> {
            }
        }
    }

    @Keep
    @RxBusSubscribe
    fun syncRealTimeNote(realTimeEvent: RealTimeEvent) {
        if (Logger.isLoggable(Log.INFO, null)) Logger.log(Log.INFO, null, null, "realTimeNote before ${realTimeEvent.cmd}")
        // The buffer state is updated for every command, even when a NewNoteActivity is current
        // and the rest is skipped. A command name with no matching NotificationType makes valueOf
        // throw.
        ScanTextBuffer.getInstance().state = NotificationType.valueOf(realTimeEvent.cmd.name)
        if (ActivityHolder.getInstance().getActivity() is NewNoteActivity) return
        if (Logger.isLoggable(Log.INFO, null)) Logger.log(Log.INFO, null, null, "realTimeNote after ${realTimeEvent.cmd}")
        when (realTimeEvent.cmd.ordinal) {
            8 -> {
                ScanTextBuffer.getInstance().clear()
                // This dialog check looks at this activity, while the dialog is then shown on the
                // current activity.
                if (betterHasDialogsShowing()) return
                if (ActivityHolder.getInstance().getActivity() is EvernoteFragmentActivity) {
                    val activity = ActivityHolder.getInstance().getActivity() as EvernoteFragmentActivity
                    activity.betterShowDialog(6610)
                }
            }
            9 -> {
                // The data is appended even when the current activity cannot show the dialog.
                realTimeEvent.data?.let {
                    ScanTextBuffer.getInstance().append(it)
                }
                if (ActivityHolder.getInstance().getActivity() !is EvernoteFragmentActivity) {
                    return
                }
                val activity = ActivityHolder.getInstance().getActivity() as EvernoteFragmentActivity
                if (activity.betterHasDialogsShowing()) return
                activity.betterShowDialog(6610)
            }
            10 -> {
                ScanTextBuffer.getInstance().clear()
            }
            else -> {
            }
        }
    }

    @Keep
    @RxBusSubscribe
    fun syncProgress(event: BusEvent) {
        if (Logger.isLoggable(Log.INFO, null)) Logger.log(Log.INFO, null, null, "syncProgress type = ${event.type}, progress = ${event.progress}")
        // Toasts only when some activity is current and it is neither EverScanActivity nor
        // ScanningActivity.
        if (event.type.ordinal == 1) {
            val activity = AccountUtils.visibility().getCurrentActivity()
            if (activity != null && activity !is EverScanActivity && activity !is ScanningActivity) {
                ToastUtils.show(R.string.everscan_tip_syncing_not_in_detail)
            }
        }
    }

    @Keep
    @RxBusSubscribe
    fun syncCompleteRefresh(syncEvent: SyncEvent) {
        if (Logger.isLoggable(Log.INFO, null)) Logger.log(Log.INFO, null, null, "syncResult ${syncEvent.syncResult}")
        // Branch 3 reports what was synced, branch 4 shows a no-data toast, and all other results
        // are ignored.
        when (syncEvent.syncResult.ordinal) {
            3 -> {
                val syncResult = syncEvent.syncedData
                // Nothing is shown when there is no result or nothing needed syncing.
                if (syncResult == null || !syncResult.isAnythingNeedSync) {
                    return
                }
                // For an incomplete sync the toast lists counts. For example, 2 excerpts and 1
                // recording in English give the prefix, a space, the excerpt plural, "," and the
                // recording plural; in Chinese "、" joins the items and no space follows the
                // prefix.
                if (!syncResult.isSyncCompleted) {
                    val prefix = getString(R.string.everscan_synchronized_msg)
                    val mid = if (LocaleUtils2.isChinese()) "、" else ","
                    val builder = StringBuilder(prefix)
                    if (!LocaleUtils2.isChinese()) builder.append(" ")
                    var hasPrefix = false
                    var hasMatter = false
                    if (syncResult.excerptSynced) {
                        builder.append(resources.getQuantityString(R.plurals.everscan_excerpt_count_name,
                                syncResult.excerptSyncedCount, syncResult.excerptSyncedCount))
                        hasPrefix = true
                        hasMatter = true
                    }

                    if (syncResult.vocabularySynced) {
                        if (hasPrefix) {
                            builder.append(mid)
                        }
                        builder.append(resources.getQuantityString(R.plurals.everscan_vocabulary_count_name,
                                syncResult.vocabularySyncedCount, syncResult.vocabularySyncedCount))
                        hasPrefix = true
                        hasMatter = true
                    }

                    if (syncResult.recordingSynced) {
                        if (hasPrefix) {
                            builder.append(mid)
                        }
                        builder.append(resources.getQuantityString(R.plurals.everscan_recording_count_name,
                                syncResult.recordingSyncedCount, syncResult.recordingSyncedCount))
                        hasMatter = true
                    }

                    // If none of the three synced, control falls through to the category message
                    // below, which then takes its else branch.
                    if (hasMatter) {
                        ToastUtils.show(builder.toString(), Toast.LENGTH_LONG)
                        return
                    }
                }

                // At least one flag is true here, so matter is never empty and reduceIndexed never
                // throws for an empty list.
                if (syncResult.excerptSynced ||
                        syncResult.vocabularySynced ||
                        syncResult.recordingSynced) {
                    val matter = ArrayList<String>()

                    val app: Application = Evernote.getInstance()!!
                    if (syncResult.excerptSynced) matter.add(app.getString(R.string.everscan_sync_tip_cate_all_note))
                    if (syncResult.recordingSynced) {
                        // Recordings are named audio files for a PRO device, and library
                        // otherwise, including when no device is current.
                        val curDevice = EverScanDeviceManager.getCurrentDevice()
                        matter.add(app.getString(
                                if (curDevice != null && curDevice.everScanType == EverScanType.PRO)
                                    R.string.everscan_sync_tip_cate_audio_file else
                                    R.string.everscan_sync_tip_cate_library))
                    }
                    if (syncResult.vocabularySynced) matter.add(app.getString(R.string.everscan_sync_tip_cate_vocabulary))

                    val comma = app.getString(R.string.everscan_sync_tip_and_0)
                    val and = app.getString(R.string.everscan_sync_tip_and_1)
                    // 最后一项以及只有两项时用“和”连接，其余用逗号
                    val reduceItem = matter.reduceIndexed { index, acc, s ->
                        if (index == matter.size - 1 || matter.size <= 2) {
                            // With three items A, B and C: index 1 gives A+comma+B, and index 2 is
                            // the last, so it appends and+C. Two items give A+and+B, and a single
                            // item is returned unchanged.
                            acc + and + s
                        } else {
                            acc + comma + s
                        }
                    }

                    ToastUtils.show(app.getString(R.string.everscan_sync_tip, reduceItem), Toast.LENGTH_LONG)
                } else {
                    // With nothing synced, an EverScanActivity is told over RxBus to update its
                    // UI. Any other current activity gets a failure toast.
                    val activity = AccountUtils.visibility().getCurrentActivity()
                    if (activity != null) {
                        if (activity is EverScanActivity) {
                            RxBus.getDefault().post(ScanUiHelper())
                        } else {
                            ToastUtils.show(R.string.everscan_sync_failed_tip)
                        }
                    }
                }
            }
            4 -> {
                ToastUtils.show(R.string.everscan_sync_tip_no_data)
            }
            else -> {
            }
        }
    }

    private fun startPopupInterval() {
        // Starts nothing unless the user is logged in and the discovery feed is enabled in config,
        // whatever the caller already checked.
        val feedVis = UserInfoManager.isLoggedIn() && ConfigurationManager.getInstance().getValue("discovery_feed_visible", false) as Boolean
        if (!feedVis) return

        if (Logger.isLoggable(Log.INFO, null)) Logger.log(Log.INFO, null, null, "popup: startPopupInterval")
        // Both the first delay and the period are getPopupInterval minutes, read once at start.
        // Ticks arrive on a background scheduler, not on the main thread.
        popupDisposable = Observable.interval(EverhubPromoManager.getPopupInterval(), EverhubPromoManager.getPopupInterval(), TimeUnit.MINUTES)
                .subscribeOn(Schedulers.io())
                .subscribe {
                    // Each tick counts one show when the manager allows it. Once the count reaches
                    // getPopupTotalCount (for example 3 shows against a total of 3), the interval
                    // stops itself.
                    if (EverhubPromoManager.shouldShowPopup()) {
                        AppPrefs.EVERHUB_POPUP_SHOW_COUNT.add(1)
                    }
                    val hasShowCount = AppPrefs.EVERHUB_POPUP_SHOW_COUNT.value
                    if (Logger.isLoggable(Log.INFO, null)) Logger.log(Log.INFO, null, null, "popup: startPopupInterval hasShowCount $hasShowCount")
                    if (hasShowCount >= EverhubPromoManager.getPopupTotalCount()) {
                        stopPopupInterval()
                    }
                }
    }

    private fun stopPopupInterval() {
        // With no interval running, only the reset to null happens. Called from onStop, onDestroy,
        // account changes and the tick itself.
        popupDisposable?.run {
            if (Logger.isLoggable(Log.INFO, null)) Logger.log(Log.INFO, null, null, "popup: stop interval")
            if (!isDisposed) {
                dispose()
                if (Logger.isLoggable(Log.INFO, null)) Logger.log(Log.INFO, null, null, "popup: dispose interval")
            }
        }
        popupDisposable = null
    }

    companion object {
        /** What the promotionFloatingClose button's own listener does: hides the floating promotion for a day. */
        /**
         * The create-note guide's dismiss click, as the prompt's own button listener handles it:
         * stores that the guide was seen, so it does not show again.
         */
        @JvmStatic
        fun onGuideMenuDismissClick(activity: MainActivity, v: View) {
            SharePrefsUtil.putBooleanV2(activity, "sp_home_main_tab_create_note_show_prompt", true)
        }

        /** A posted launch: handles the intent the activity holds now, as onCreate's posted runnable does. */
        @JvmStatic
        fun handleCurrentIntent(activity: MainActivity) = activity.handleLaunchIntent(activity.intent)

        /** Covers the locked notebooks' lists again: with the private lock on, the lists get PrivateLockMaskEvent(true). */
        @JvmStatic
        fun showPrivacyLockMask(activity: MainActivity) {
            if (com.obnevio.privatelock.util.isPrivateLockEnabled()) {
                RxBus.getDefault().post(com.obnevio.privatelock.bean.PrivateLockMaskEvent(true))
            }
        }

        /**
         * The privacy lock's close (padlock) tap: locks the private notebooks again at once, as the
         * screen-off lock does; opening them again goes through the lock's own check.
         */
        @JvmStatic
        fun onPrivacyLockCloseClick(activity: MainActivity, v: View?) = showPrivacyLockMask(activity)

        /** A new-message signal (true): the mine page on screen counts its unread messages again. */
        @JvmStatic
        fun updateUnreadMessagesCount(activity: MainActivity, hasNewMessages: Boolean?) {
            if (hasNewMessages != true) return
            activity.supportFragmentManager.fragments.filterIsInstance<MineFragment>()
                .forEach { it.refreshUnreadMessages() }
        }

        /** An unread-message count: the message dot of the mine page on screen shows for a count above 0. */
        @JvmStatic
        fun onUnreadCountChanged(activity: MainActivity, count: Int?) {
            // A null count is passed on as 0; only MineFragments currently in the fragment manager
            // are updated.
            activity.supportFragmentManager.fragments.filterIsInstance<MineFragment>()
                .forEach { MineFragment.MessageBadgeListener(it).onCount(count ?: 0) }
        }

        /**
         * The scan-text dialog's key (dialog 6610, as the real-time scan commands open it): true shows it on this
         * activity unless a dialog already shows, false or null takes it away.
         */
        @JvmStatic
        fun onDialogKeyChanged(activity: MainActivity, show: Boolean?) {
            if (show == true) {
                if (!activity.betterHasDialogsShowing()) activity.betterShowDialog(6610)
            } else {
                activity.betterRemoveDialog(6610)
            }
        }

        /**
         * Does what the promotion close listener in getHomeFragment does: hides the float, marks
         * it disabled and stores the close time. The home tab then shows the float again only
         * after 24 hours.
         */
        @JvmStatic
        fun onHidePrivacyMaskClick(activity: MainActivity, v: View) {
            activity.promotionFloatingViewContainer.visibility = View.GONE
            val sp = AppPreferences.getDefaultPreferences().edit()
            sp.putBoolean(activity.promotionFloatingEnableKey, false)
            sp.putLong(activity.promotionFloatingTimeKey, System.currentTimeMillis())
            sp.apply()
        }
    }
}
