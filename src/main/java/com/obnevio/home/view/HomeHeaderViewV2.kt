/*
 * Builds the home screen header: a greeting with avatar, a scan button, a promotional banner image
 * and a paged strip of entrance icons. The constructor inflates the layout, wires the click
 * listeners and fills headerIcons in display order. Each icon's visibility comes from account
 * state and remote config keys. It then calls setCardLP, which runs refreshHeader: that sets the
 * name and badge, rebuilds the pager through showPageIndicator, loads the avatar and ends with
 * refreshBanner. headerIcons is shared state, and the update methods change items in it before
 * telling itemAdapter to redraw.
 */
package com.obnevio.home.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.android.collect.ViewUtils
import com.evernote.android.permission.sharing.dpToPx
import com.evernote.client.Account2
import com.evernote.client.SessionManager as AccountListenerRegistry
import com.evernote.client.tracker.Tracker
import com.evernote.ui.AccountInfoPreferenceFragment
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.util.AccountUtils
import com.evernote.util.TabletUtils
import com.obnevio.R
import com.obnevio.abtest.ABTestId
import com.obnevio.abtest.PlanType
import com.obnevio.ai.AiFeatureGate
import com.obnevio.discoveryinxiang.util.UserInfoManager as DiscoveryUserUtils
import com.obnevio.everreccard.helper.EverRecCardUtils
import com.obnevio.home.view.headericon.CourseEntranceItem
import com.obnevio.home.view.headericon.EarphoneEntranceIcon
import com.obnevio.home.view.headericon.RalveRixIcon
import com.obnevio.home.view.headericon.EverRecCardIcon
import com.obnevio.home.view.headericon.EverRecPenIcon
import com.obnevio.home.view.headericon.EverScanIcon
import com.obnevio.home.view.headericon.HeaderIcon
import com.obnevio.home.view.headericon.HeaderIconItem
import com.obnevio.home.view.headericon.HomePromotionIcon
import com.obnevio.home.view.headericon.MarkerEntranceIcon
import com.obnevio.home.view.headericon.RedDotIcon
import com.obnevio.home.view.headericon.SpacesTemplateIcon
import com.obnevio.main.activity.MainFragmentHost as IMainActivity
import com.obnevio.main.activity.MainActivity
import com.obnevio.task.calendar.view.GuidePopupRunnable
import com.obnevio.utils.DarkModeUtils
import com.obnevio.utils.FoldScreenUtils
import app.print.ToastUtils2
import com.obnevio.utils.WithoutAccountPrefs
import com.zhpan.indicator.IndicatorView
import app.config2.ConfigManager as RemoteConfig
import deeplink.DeepLinkHelper
import paywall.PayWallDiscountHelper
import com.evernote.ui.helper.DisplayUtils
import logging3.Timber as Logger
import app.image.ServiceLevel
import ocr.OcrEngine as ScanHelper
import screen.ScreenUtils
import org.json.JSONObject

/**
 * Handles clicks for the four views registered in the constructor. As a session-manager listener,
 * its callback posts a banner refresh back onto this view.
 */
class HomeHeaderViewV2 : RelativeLayout, View.OnClickListener, AccountListenerRegistry.Listener {

    /**
     * Read again on each access, so every use sees whichever account AccountUtils reports as
     * default at that moment.
     */
    private val defaultAccount: Account2
        get() = AccountUtils.defaultAccount()

    /**
     * Set to true once refreshBanner starts loading a remote banner image. updateTireIcon clears
     * it. onClick uses it to choose between the service URL path and the bannerUrl or upgrade
     * path.
     */
    private var bannerLoaded = false
    /**
     * Raw pager position from the last onPageSelected. showPageIndicator restores it after
     * rebuilding the adapter and clamps it to the last page, so a rebuild keeps the user on the
     * same page where possible.
     */
    private var currentPage = DEFAULT_PAGE_INDEX

    /**
     * Read by onClick when no remote banner is loaded: empty or null starts the upgrade flow,
     * otherwise it is opened as a deep link or web page. updateTireIcon resets it to an empty
     * string.
     */
    private var bannerUrl : String? = null

    /**
     * Created on first use without synchronization, so it must only be reached from the UI thread,
     * as all callers here are view methods.
     */
    private val itemAdapter by lazy(LazyThreadSafetyMode.NONE) { ItemActionAdapter() }
    /**
     * Holds every icon, hidden ones included, in the order the constructor adds them. The adapter
     * receives only the filtered visible ones, so toggling an item's visible flag has no effect
     * until updateItems runs again.
     */
    private val headerIcons by lazy(LazyThreadSafetyMode.NONE) { mutableListOf<HeaderIconItem>() }

    /**
     * The guide popup from showHomeGuide, kept so showHomeGuide can refuse a second popup while
     * one is showing, and so isGuideShowing and dismissGuide can reach it.
     */
    private var guideWindow: PopupWindow? = null
    /**
     * Remembers the callback registered on the pager, so each showPageIndicator call removes the
     * previous one first. Without this, every header refresh would add another listener and the
     * indicator would get duplicate updates.
     */
    private var registeredPageCallback: ViewPager2.OnPageChangeCallback? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        // attachToRoot is true, so the layout's children become children of this RelativeLayout;
        // every findViewById below depends on that.
        LayoutInflater.from(context).inflate(R.layout.home_header_view_v2, this, true)

        // 设置点击监听
        listOf<View>(
                findViewById(R.id.icon_home_header_tire),
                findViewById(R.id.icon_home_header_ocr),
                findViewById(R.id.home_header_view_avatar),
                findViewById<View>(R.id.home_header_view_name)
        ).forEach { it.setOnClickListener(this) }

        // Account type rules: 1 when the current account is expired, 2 when any other account is
        // expired, otherwise 3 or 4 depending on the b_2.f check. Only type 3 opens the trial
        // entrances below.
        val accountType: Int = AccountUtils.accountManager().account.isExpired().let {
            // Example: if the current account is not expired, no listed account is expired and
            // isChinaAccount() is true, the result is 3, so openTrialStatus becomes true and the
            // super note and mind map icons are shown.
            if (it) {
                1
            } else {
                // loggedIn turns true if any account from getAccounts() reports expired; a single
                // expired entry is enough to give type 2.
                var loggedIn = false
                AccountUtils.accountManager().getAccounts().forEach {
                    if (it.isExpired()) {
                        loggedIn = true
                    }
                }

                if (loggedIn) {
                    2
                } else {
                    AccountUtils.accountManager().account.accountInfo.isChinaAccount().let {
                        if (it) {
                            3
                        } else {
                            4
                        }
                    }
                }
            }
        }
        // 模版、超级笔记、思维导图入口仅对类型 3 的账号开放
        val openTrialStatus = accountType == 3

        // The add order here is the order in which icons appear across the pager pages. nameRes
        // and configKey are the keys later methods use to find a given item again.
        headerIcons.run {
            add(HeaderIcon().apply {
                nameRes = R.string.super_note
                layoutRes = R.layout.item_header_icon_layout
                // The same AI-writing check is repeated in updatePelteLioIcon, which swaps the
                // drawable if the setting changes after construction.
                iconRes = if (ViewUtils.isAiWritingEnabled()) R.drawable.ic_home_header_peltelio_v2_ai
                else R.drawable.ic_home_header_peltelio_v2
                visible = openTrialStatus
                configKey = "home_super_note_cover_icon"
            })

            add(HeaderIcon().apply {
                // Both branches use the same layout, icon, visibility and configKey; only the
                // label differs. updateMindMapIcon applies the same choice again later through the
                // configKey.
                if (ABTestId.MINDMAP_ENTRANCE_TEST_ID.planType ==
                    PlanType.PLAN_B) {
                    nameRes = R.string.quick_note_skittle_mind_map_outline
                    layoutRes = R.layout.item_header_icon_layout
                    visible = openTrialStatus
                    iconRes = R.drawable.ic_redesign_mindmap_v2
                    configKey = "home_mind_map_cover_icon"
                } else {
                    nameRes = R.string.quick_note_skittle_mind_map_2
                    layoutRes = R.layout.item_header_icon_layout
                    iconRes = R.drawable.ic_redesign_mindmap_v2
                    visible = openTrialStatus
                    configKey = "home_mind_map_cover_icon"
                }
            })

            // Defaults to true, so the clipper icon is shown unless the remote key is explicitly
            // false.
            val clipListVisible = RemoteConfig.getInstance().getValue(
                    "clip_note_list_entrance_enable",
                    true
            )

            // The task entry is a RedDotIcon so updateTaskIcon can bind its red dot. showHomeGuide
            // and updateTaskIcon both find it by its R.string.task label.
            add(RedDotIcon().apply {
                nameRes = R.string.task
                layoutRes = R.layout.item_header_icon_layout
                iconRes = R.drawable.ic_home_header_task_v2
                configKey = "home_task_cover_icon"
            })

            add(HeaderIcon().apply {
                nameRes = R.string.talk_ai_head_title
                layoutRes = R.layout.item_header_icon_layout
                iconRes = R.drawable.ai_header_icon
                configKey = "home_ai_entrance_key"
                visible = AiFeatureGate.shouldShowTalkAi()
                // selected defaults to false when the remote key is missing. visible is
                // re-evaluated later by updateAiEntrance.
                selected = RemoteConfig.getInstance().getValue("entrance_assistant_new_display", false)
            })

            // No configKey or visible flag is assigned here, so this icon keeps whatever defaults
            // its type provides.
            add(EverRecCardIcon().apply {
                nameRes = R.string.everreccard
                iconRes = R.drawable.home_rec_card_icon
                layoutRes = R.layout.item_header_icon_layout
            })

            add(HeaderIcon().apply {
                nameRes = R.string.redesign_library
                layoutRes = R.layout.item_header_icon_layout
                iconRes = R.drawable.ic_home_header_material_v2
                configKey = "home_libary_cover_icon"
            })

            add(HeaderIcon().apply {
                nameRes = R.string.quick_note_skittle_clipper
                layoutRes = R.layout.item_header_icon_layout
                iconRes = R.drawable.ic_redesign_clipper_v2
                visible = clipListVisible

                configKey = "home_clip_note_cover_icon"
            })

            add(HeaderIcon().apply {
                nameRes = R.string.home_header_audio
                layoutRes = R.layout.item_header_icon_layout
                iconRes = R.drawable.ic_home_header_audio_v2
                configKey = "home_audio"
            })

            add(SpacesTemplateIcon().apply {
                nameRes = R.string.spaces
                layoutRes = R.layout.item_header_icon_layout
                iconRes = R.drawable.ic_home_header_space_v2
            })

            // Any non-empty value of home_promotion makes the promotion icon visible; the value's
            // content is not read here.
            val promotionVisible = RemoteConfig.getInstance().getValue(
                    "home_promotion",
                    ""
            ).let {
                !TextUtils.isEmpty(it)
            }


            // Only layout and visibility are set here, with no label or icon resource.
            add(HomePromotionIcon().apply {
                layoutRes = R.layout.item_header_icon_layout
                visible = promotionVisible
            })

            //标记入口是否隐藏，默认隐藏
            val hideMarker  = RemoteConfig.getInstance().getValue(
                    "is_home_marker_hidden_v1",
                    true
            )

            add(MarkerEntranceIcon().apply {
                nameRes = R.string.txt_marker
                iconRes = R.drawable.ic_home_header_cyrilin
                visible = !hideMarker
            })

            add(RalveRixIcon().apply {
                nameRes = R.string.smartpen_entrance
                iconRes = R.drawable.ic_home_header_ralverix_v2
                layoutRes = R.layout.item_header_icon_layout
            })

            add(EverScanIcon().apply {
                nameRes = R.string.everscan
                layoutRes = R.layout.item_header_icon_layout
                iconRes = R.drawable.ic_home_header_everscan_v2

                // isTelmeRoAvailable true hides the icon. That happens when reviewVersion equals
                // 2032064, when is_scan_pen_entrance_hidden is true, or when isChinaAccount() is false or
                // isBusinessAccount() is true.
                var isTelmeRoAvailable = if (
                    RemoteConfig.getInstance().getValue(
                        "reviewVersion",
                        -1
                    ) == 2032064
                ) {
                    true
                } else {
                    RemoteConfig.getInstance().getValue(
                        "is_scan_pen_entrance_hidden",
                        false
                    ).run {
                        // Example: with is_scan_pen_entrance_hidden false, a China account and a
                        // non-business account, the inner expression is true and its negation
                        // false, so the icon is visible. Flipping any one of those three
                        // conditions makes it true and hides the icon.
                        !(!this && com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount()
                                && !com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isBusinessAccount())
                    }
                }

                visible = !isTelmeRoAvailable
            })

            add(EverRecPenIcon().apply {
                nameRes = R.string.calrazo
                layoutRes = R.layout.item_header_icon_layout
                iconRes = R.drawable.ic_home_header_calrazo_v2

                // Same rule as the scan icon above, but gated by is_everrec_entrance_hidden
                // instead of is_scan_pen_entrance_hidden.
                var isTelmeRoAvailable = if (
                    RemoteConfig.getInstance().getValue(
                        "reviewVersion",
                        -1
                    ) == 2032064
                ) {
                    true
                } else {
                    RemoteConfig.getInstance().getValue(
                        "is_everrec_entrance_hidden",
                        false
                    ).run {
                        !(!this && com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount()
                                && !com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isBusinessAccount())
                    }
                }

                visible = !isTelmeRoAvailable
            })

            add(HeaderIcon().apply {
                nameRes = R.string.ever_pods
                layoutRes = R.layout.item_header_icon_layout
                // Visible unless is_everbuds_entrance_hidden is true; a missing key counts as
                // false.
                val everbudsVisible = RemoteConfig.getInstance().getValue(
                        "is_everbuds_entrance_hidden",
                        false
                )
                visible = !everbudsVisible
                iconRes = R.drawable.icon_home_header_soldelio

                configKey = "home_everbuds_cover_icon"
            })

            // 顶部耳机入口默认显示
            var videoVisible = true
            // A malformed JSON string makes JSONObject throw; the catch leaves videoVisible at
            // true. A valid object without an "active" key gives optBoolean false and hides the
            // icon, and {"active":true} shows it.
            try {
                val reviewVersion: Int = RemoteConfig.getInstance().getValue("reviewVersion", -1)
                // 若reviewVersion为这个value则隐藏入口
                if (reviewVersion == 2032064) {
                    videoVisible = false
                } else {
                    val videoInfo: String = RemoteConfig.getInstance()
                            .getValue("home_top_earphone_entrance", "")
                    if (!TextUtils.isEmpty(videoInfo)) {
                        videoVisible = JSONObject(videoInfo).optBoolean("active")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            add(EarphoneEntranceIcon().apply {
                nameRes = R.string.headset
                layoutRes = R.layout.item_header_icon_layout
                iconRes = R.drawable.icon_home_header_headset

                visible = videoVisible
            })

            // 顶部课程入口默认显示
            var courseVisible = true
            // Same decision as the earphone entry: the specific reviewVersion value hides the
            // icon, parse errors leave it visible, and a missing "active" key hides it.
            try {
                val reviewVersion: Int = RemoteConfig.getInstance().getValue("reviewVersion", -1)
                // 若reviewVersion为这个value则隐藏入口
                if (reviewVersion == 2032064) {
                    courseVisible = false
                } else {
                    val courseInfo: String = RemoteConfig.getInstance()
                            .getValue("home_top_course_entrance", "")
                    if (!TextUtils.isEmpty(courseInfo)) {
                        courseVisible = JSONObject(courseInfo).optBoolean("active")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            add(CourseEntranceItem().apply {
                nameRes = R.string.academy
                layoutRes = R.layout.item_header_icon_layout
                iconRes = R.drawable.icon_home_header_academy

                visible = courseVisible
            })
        }

        // Must run after headerIcons is filled, because refreshHeader reaches showPageIndicator,
        // which builds the pager from this list.
        setCardLP()
    }

    /**
     * Shows the local tire image when the account is not business, can upgrade, and either is not
     * paying, or is recurring without an active yearly SKU, or isHidePage is false. Example: a
     * paying user with an active recurring premium whose SKU contains "year" gets false in every
     * clause when isHidePage is true, so the view is hidden.
     */
    private fun updateTireIcon(view: ImageView?, isHidePage: Boolean) {
        //  主页判断试用卡片的显示逻辑判断
        val skuStr = defaultAccount.info.currentSku
        if (!defaultAccount.info.isBusinessAccount
            && defaultAccount.info.canUpgrade() && (!defaultAccount.info.isPayingUser
                    || (defaultAccount.info.isPremiumRecurring
                            && !(defaultAccount.info.isPremiumRecurring
                                    && defaultAccount.info.isPremiumRecurringActive
                                    && !TextUtils.isEmpty(skuStr)
                                    && skuStr.contains("year"))) || !isHidePage)) { // 显示banner
            // Clearing both fields routes a later tap on this image to startUpgrade with an empty
            // code, since onClick then finds neither a loaded banner nor a URL.
            bannerUrl = ""
            bannerLoaded = false
            view?.let {
                // Resets the size to wrap content so the local drawable decides the view's size
                // again after a remote banner may have been shown.
                it.layoutParams = LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                )
                it.setImageResource(R.drawable.icon_home_header_tire)
                it.visibility = View.VISIBLE
            }
        } else {
            view?.visibility = View.GONE
        }
    }

    /**
     * Chooses icons per page. Phone portrait gives 5, phone landscape 7, and tablet or
     * large-screen portrait 7. Tablet landscape gives 4 on a fold device or 5 otherwise when the
     * context is a MainActivity with a main fragment, and 7 otherwise. pageIndex is only compared
     * with View.GONE, which forces the indicator off.
     */
    private fun showPageIndicator(pageIndex: Int) {
        val pageSize = if (ScreenUtils.isLandscape(context)
            || TabletUtils.isTablet()
            || TabletUtils.isLargeScreenLayout()) {
            val isTablet = TabletUtils.isTablet() || TabletUtils.isLargeScreenLayout()
            if (!(isTablet && ScreenUtils.isLandscape(context))
            ) 7
            else when {
                context is MainActivity && (context as MainActivity).getMainFragment()
                    != null -> {
                    if (FoldScreenUtils.isFoldDevice()) {
                        4
                    } else {
                        5
                    }
                }

                else -> 7
            }
        } else 5

        // Only visible icons are paged; itemCount is then used below as the number of pages for
        // the indicator and for clamping.
        itemAdapter.updateItems(pageSize, headerIcons.filter { it.visible })

        // The indicator appears only with at least two pages and when the caller did not pass
        // View.GONE; otherwise it is hidden and no page callback is registered in this call.
        if (itemAdapter.itemCount > 1 && pageIndex != View.GONE) {
            findViewById<IndicatorView>(R.id.indicator_view).run {
                visibility = View.VISIBLE

                setSliderColor(
                    ContextCompat.getColor(
                        context,
                        R.color.home_indicator_color
                    ),
                    ContextCompat.getColor(
                        context,
                        R.color.home_indicator_selected_color
                    )
                )

                setSliderWidth(DisplayUtils.dpToPx(context, 3f).toFloat(), DisplayUtils.dpToPx(context, 12f).toFloat())
                setSliderHeight(DisplayUtils.dpToPx(context, 3f).toFloat())
                setSlideMode(4)
                setIndicatorStyle(4)
                setPageSize(itemAdapter.itemCount)
                notifyDataChanged()
            }

            val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                    // The modulo keeps the reported position within the page count that the
                    // indicator was given.
                    findViewById<IndicatorView>(R.id.indicator_view).onPageScrolled(
                        position % itemAdapter.itemCount,
                        positionOffset,
                        positionOffsetPixels
                    )
                }

                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    findViewById<IndicatorView>(R.id.indicator_view).onPageSelected(
                        position % itemAdapter.itemCount
                    )
                    // Stores the raw position so the next rebuild of the adapter can return to
                    // this page.
                    currentPage = position
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "onPageSelected lastItemPageIndex = $currentPage")
                    }
                }
            }
            // Removes the previous callback before adding the new one, so only one callback feeds
            // the indicator at a time.
            registeredPageCallback?.let { findViewById<ViewPager2>(R.id.view_pager).unregisterOnPageChangeCallback(it) }
            findViewById<ViewPager2>(R.id.view_pager).registerOnPageChangeCallback(pageChangeCallback)
            registeredPageCallback = pageChangeCallback
        } else {
            findViewById<IndicatorView>(R.id.indicator_view).visibility = View.GONE
        }

        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "lastItemPageIndex = $currentPage")
        }

        // Taken before the adapter is reassigned, so the page to restore is the one selected
        // before this rebuild.
        val lastItemPageIndex = currentPage

        findViewById<ViewPager2>(R.id.view_pager).run {
            adapter = itemAdapter

            val viewpager = this
            this.apply {

                // If the pager is already laid out with no layout pending, the page is restored at
                // once; otherwise LayoutPageSelector receives the index and does it after layout.
                // Example: currentPage 3 with only 2 pages now gives lastIndex 1, so page 1 is
                // selected.
                if (ViewCompat.isLaidOut(viewpager) && !viewpager.isLayoutRequested()) {
                    //view has been drawn
                    var h = lastItemPageIndex
                    val lastIndex = itemAdapter.itemCount - 1
                    if (h > lastIndex) {
                        h = lastIndex
                    }
                    var lastItemPageIndex = h

                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "current lastItemPageIndex = $lastItemPageIndex")
                    }

                    this@HomeHeaderViewV2.findViewById<IndicatorView>(R.id.indicator_view)
                        .onPageSelected(lastItemPageIndex)

                    //recover the last selected page
                    setCurrentItem(lastItemPageIndex)
                    // Rebinds the task red dot after the page switch, since the task icon's view
                    // may now be on the shown page.
                    updateTaskIcon()
                } else {
                    //view has not been drawn yet, select the page after layout
                    viewpager.addOnLayoutChangeListener(
                        LayoutPageSelector(
                            lastItemPageIndex,
                            this@HomeHeaderViewV2
                        )
                    )
                }
            }
        }
    }

    /**
     * A logged-in user is tracked and, when the host implements the main-fragment interface, the
     * host is refreshed. Otherwise the preferences screen opens directly on the account info
     * fragment for the default account, clearing activities above it.
     */
    private fun onProfileClick() {
        if (DiscoveryUserUtils.isLoggedIn()) {
            Tracker.trackEvent(
                "redesign", "homepage", "profile_click", null
            )
            if (context is IMainActivity) {
                (context as IMainActivity).refresh()
            }
        } else {
            val intent = Intent()
            intent.setClass(context, EvernotePreferenceActivity::class.java)
            intent.putExtra(
                ":android:show_fragment",
                AccountInfoPreferenceFragment::class.java.name
            )
            AccountUtils.accountManager().putAccountExtra(intent, defaultAccount)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)
        }
    }

    /**
     * An empty promotionCode is replaced by a fixed carousel code; serviceLevel may be null. It
     * requires a current activity from AccountUtils.visibility(), since the !! throws when there
     * is none.
     */
    private fun startUpgrade(promotionCode: String, serviceLevel: ServiceLevel?) {
        Tracker.trackEvent(
            "internal_android_option", "NoteListFragment",
            "upgrade", 0L
        )
        val newIntent = com.clj.fastble.utils.EvernoteUtils.buildTierCarouselIntent(defaultAccount, AccountUtils.visibility().getCurrentActivity()!!, serviceLevel, if (TextUtils.isEmpty(promotionCode))
                "perm_allnotes_toolbar_1B_DRDNOTE-24261_carousel" else promotionCode, false)
        context.startActivity(newIntent)
    }

    /**
     * Decides what the tire image shows. Banner switch off: the local icon with isHidePage true.
     * Super VIP with hiding on: hidden. New-user discount: the discount banner. Hidden for the
     * current sync state: the local icon. Otherwise a remote image when a URL exists, else the
     * local icon.
     */
    private fun refreshBanner() {
        // 广告banner首页显示开关
        if (AppPreferences.getAppPreferences(
                Evernote.getAppContext()
            )
                .getBoolean(
                    "HOME_RECOMMEND_BANNER_ON_OFF",
                    true
                ) == false
        ) {
            updateTireIcon(findViewById(R.id.icon_home_header_tire), true)
            return
        } else {
            // The remote default is true, so super VIP accounts lose the banner unless remote
            // config sets the key to false.
            val isHideBanner = RemoteConfig.getInstance().getValue("hide_home_recommend_banner", true)
            // 设置“隐藏全部广告banner”之后，首页顶部banner一起隐藏
            if (isHideBanner && com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isSuperVip()) {
                findViewById<ImageView>(R.id.icon_home_header_tire).visibility = View.GONE
                return
            } else {
                findViewById<ImageView>(R.id.icon_home_header_tire).visibility = View.VISIBLE

            }
            // The new-user discount banner takes priority over the hide flag and the remote banner
            // image.
            if (PayWallDiscountHelper.isNewUserDiscountAvailable()) {
                PayWallDiscountHelper.showNewUserBanner(findViewById(R.id.icon_home_header_tire))
            } else {
                // The key is per user id, and its value is the sync state string written by
                // onClick after a banner tap. The banner stays hidden only while getSyncState()
                // still gives that same string; once it changes, the banner comes back.
                val isHidePage = WithoutAccountPrefs.getString(Evernote.getAppContext(), "sp_key_hide_home_top_banner" + AccountUtils.accountManager().account.userId)
                if (isHidePage.isNotEmpty() && isHidePage == AccountListenerRegistry.getSynchronizedInstance().getSyncState().toString()) {
                    updateTireIcon(findViewById(R.id.icon_home_header_tire), true)
                } else {
                    findViewById<ImageView>(R.id.icon_home_header_tire)?.let {
                        // Dark mode reads the image URL from getUserStoreUrl(), light mode from
                        // getNoteStoreUrl().
                        val url = if (DarkModeUtils.isDarkMode()) {
                            AccountListenerRegistry.getSynchronizedInstance().getUserStoreUrl()
                        } else {
                            AccountListenerRegistry.getSynchronizedInstance().getNoteStoreUrl()
                        }

                        val isHavePromotionPic = !TextUtils.isEmpty(url)

                        if (isHavePromotionPic) {
                            // Set before Glide finishes loading, so a tap during loading already
                            // follows the loaded-banner path in onClick.
                            bannerLoaded = true
                            it.visibility = View.VISIBLE

                            Glide.with(context).load(url)
                                .into(HeaderBannerTargetV2(this, it))
                        } else {
                            // Reached only when the URL is empty, so isHidePage is always true
                            // here.
                            updateTireIcon(it, !isHavePromotionPic)
                        }
                    }
                }
            }
        }
    }

    /**
     * Listener callbacks are posted onto this view's queue. The refresh is skipped unless the
     * context is an Activity that is not finishing, so a wrapped context never refreshes from
     * here.
     */
    override fun callback() {
        post {
            if (context != null && context is Activity && !(context as Activity).isFinishing) {
                refreshBanner()
            }
        }
    }

    /**
     * Shows the task guide popup once per install: the preference key carries no user id. If the
     * task icon has no view yet, nothing is shown or saved, so a later call can try again.
     */
    fun showHomeGuide(manager: FragmentManager) {
        //show guide
        if (WithoutAccountPrefs.getBoolean(Evernote.getAppContext(), "pref_key_show_home_guide", false)) {
            //already shown
            return
        }

        // Stops a second popup from replacing a guide that is already showing.
        if (guideWindow?.isShowing == true) {
            //guide is already showing
            return
        }

        val taskIcon = headerIcons.find { it.nameRes == R.string.task }

        taskIcon?.view?.let {
            val padding = dpToPx(10)
            val contentView =
                LayoutInflater.from(it.context).inflate(R.layout.guide_calendar_note_view, null)
            val guideWindow = PopupWindow(
                contentView,
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
            // Tapping the guide content dismisses the popup.
            contentView.setOnClickListener { guideWindow.dismiss() }
            // The actual showing is handed to GuidePopupRunnable on the icon view's message queue,
            // together with the icon view, popup, content and a 10dp padding.
            it.post(GuidePopupRunnable(it, guideWindow, contentView, padding))

            this.guideWindow = guideWindow
            // The dismiss listener receives the FragmentManager passed into showHomeGuide.
            guideWindow.setOnDismissListener(PromoPopupDismissListener(manager))

            // Marked as shown as soon as the popup is scheduled, not when the user dismisses it.
            WithoutAccountPrefs.putBoolean(
                Evernote.getAppContext(),
                "pref_key_show_home_guide", true
            )
            Tracker.trackEvent("task", "note_view_guide", "show_home_page", null)
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "【Task】trackEvent: action=note_view_guide, label=show_home_page")
            }
        }
    }

    fun updateTaskIcon() {
        // Any exception during lookup or binding is swallowed by runCatching, so a failed red-dot
        // update never reaches the caller.
        runCatching {
            headerIcons.find { it.nameResId == R.string.task }?.also { item ->
                if (item is RedDotIcon) {
                    //更新小红点状态
                    item.view?.also {
                        item.bindRedDot(it)
                    }
                }
            }
        }
    }

    fun isGuideShowing() = guideWindow?.isShowing == true

    /**
     * Redraws only when the AI-writing setting changed the drawable. findPageOfItem maps the
     * item's label to its page, and only that page is notified.
     */
    fun updatePelteLioIcon() {
        runCatching {
            headerIcons.find { it.nameResId == R.string.super_note }?.also { item ->
                val iconRes = if (ViewUtils.isAiWritingEnabled())
                                  R.drawable.ic_home_header_peltelio_v2_ai
                              else
                                  R.drawable.ic_home_header_peltelio_v2

                if (item.iconRes != iconRes) {
                    item.iconRes = iconRes
                    val position = itemAdapter.findPageOfItem(item.nameRes)
                    itemAdapter.notifyItemChanged(position)
                }
            }
        }
    }

    /**
     * Runs on construction through setCardLP and whenever callers want the header rebuilt. Each
     * step writes shared view state, and refreshBanner runs last.
     */
    fun refreshHeader() {
        // 模版、超级笔记、思维导图入口仅对类型 3 的账号开放
        val accountType: Int = AccountUtils.accountManager().account.isExpired().let {
            // Same classification as in the constructor: 1 means the current account is expired, 2
            // means another listed account is expired, and 3 or 4 depends on isChinaAccount().
            if (it) { 1 } else {
                var loggedIn = false
                AccountUtils.accountManager().getAccounts().forEach {
                    if (it.isExpired()) {
                        loggedIn = true
                    }
                }

                if (loggedIn) {
                    2
                } else {
                    AccountUtils.accountManager().account.accountInfo.isChinaAccount()
                        .let {
                            if (!it) {
                                4
                            } else {
                                3
                            }
                        }
                }
            }
        }

        val openTrial = accountType == 3

        // These flags take effect when showPageIndicator rebuilds the adapter further down. An
        // EverRecCardUtils type outside 1 to 4 skips that call, leaving the pager as it was.
        headerIcons.filter {
            it.nameRes == R.string.template
                    || it.nameRes == R.string.super_note
                    || it.nameRes == R.string.quick_note_skittle_mind_map
        }.forEach {
            it.visible = openTrial
        }

        // The greeting uses the discovery nickname whether or not the user is logged in there.
        val nickName = DiscoveryUserUtils.getInstance().nickname
        findViewById<TextView>(R.id.home_header_view_name)
            .text = "Hi $nickName"

        // This account type comes from EverRecCardUtils and is separate from the local accountType
        // above. Types 3 and 4 show a service-level badge; 4 also hides the indicator and the scan
        // button. Type 1 shows the business avatar. Type 2 clears the badge and keeps the scan
        // button.
        when (EverRecCardUtils.getAccountType()) {
            3, 4 -> {
                // BASIC, PLUS, PREMIUM and PRO each map to a badge drawable; any other level
                // leaves the name's compound drawables unchanged.
                val drawableRes = when(defaultAccount.info.serviceLevel) {
                    ServiceLevel.BASIC -> R.drawable.ic_account_basic
                    ServiceLevel.PLUS -> R.drawable.ic_account_plus
                    ServiceLevel.PREMIUM -> R.drawable.ic_account_premium
                    ServiceLevel.PRO -> R.drawable.ic_account_pro
                    else -> null
                }
                drawableRes?.let {drawableRes ->
                    val drawable = resources.getDrawable(drawableRes, null)
                    // setCompoundDrawables draws nothing for a drawable without bounds, so bounds
                    // are set to its minimum size first.
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    findViewById<TextView>(R.id.home_header_view_name).setCompoundDrawables(null, null, drawable, null)
                    findViewById<TextView>(R.id.home_header_view_name).visibility = View.VISIBLE
                }
                findViewById<ImageView>(R.id.home_header_view_avatar_business).visibility = View.GONE
                if(EverRecCardUtils.getAccountType() == 4) {
                    showPageIndicator(View.GONE)
                    findViewById<ImageView>(R.id.icon_home_header_ocr).visibility = View.GONE
                } else {
                    showPageIndicator(View.VISIBLE)
                    findViewById<ImageView>(R.id.icon_home_header_ocr).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.icon_home_header_ocr).setImageResource(R.drawable.ic_scan)
                }
            }

            1 -> {
                findViewById<TextView>(R.id.home_header_view_name).setCompoundDrawables(null, null, null, null)
                showPageIndicator(View.GONE)
                findViewById<ImageView>(R.id.home_header_view_avatar_business).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.icon_home_header_ocr).visibility = View.VISIBLE
            }

            2 -> {
                findViewById<TextView>(R.id.home_header_view_name).setCompoundDrawables(null, null, null, null)
                showPageIndicator(View.VISIBLE)
                findViewById<ImageView>(R.id.home_header_view_avatar_business).visibility = View.GONE
                findViewById<ImageView>(R.id.icon_home_header_ocr).visibility = View.VISIBLE
            }
        }

        setAvatar()
        refreshBanner()
    }

    override fun onClick(view: View?) {
        // Ignores the tap when ToastUtils2 reports a repeated click, so fast double taps launch
        // only one screen.
        if (ToastUtils2.isRepeatedClick) {
            return
        }

        view?.apply {
            when (id) {
                R.id.home_header_view_avatar, R.id.home_header_view_name -> {
                    onProfileClick()
                }
                R.id.icon_home_header_tire -> {
                    if (AppPreferences.getAppPreferences(
                            Evernote.getAppContext()
                        )
                            .getBoolean(
                                "HOME_RECOMMEND_BANNER_ON_OFF",
                                true
                            )
                    ) {
                        // Discount path: a non-empty promotionCode starts the upgrade at PREMIUM
                        // when targetAccountType is "premium", otherwise at PRO, then returns
                        // before the flash_click event. A missing bean or empty code falls through
                        // to the banner logic.
                        val newUserDiscountBean = PayWallDiscountHelper.getNewUserDiscount()
                        val isPromotionCodeAvailable = newUserDiscountBean?.let {
                            if (newUserDiscountBean?.promotionCode.isNullOrEmpty()) {
                                false
                            } else {
                                val level = if ((it.targetAccountType == "premium")) ServiceLevel.PREMIUM else ServiceLevel.PRO
                                startUpgrade(it.promotionCode, level)
                                Tracker.trackEvent(
                                    "new_user_discount_banner", "click_new_user_discount_banner", " ", null
                                )
                                true
                            }
                        } ?: false

                        if (isPromotionCodeAvailable) {
                            return
                        } else if (bannerLoaded) {
                            // A loaded banner opens getServiceUrl() as a deep link when
                            // DeepLinkHelper supports it, otherwise in WebActivity with
                            // getWebUrl(). NEW_TASK is added because the context may not be an
                            // activity.
                            var jumpIntent: Intent? = null
                            val serviceUrl =
                                AccountListenerRegistry.getSynchronizedInstance().getServiceUrl()
                            if (DeepLinkHelper.isDeepLinkSupported(serviceUrl)) {
                                jumpIntent =
                                    DeepLinkHelper.getIntentForDeepLink(defaultAccount, context, serviceUrl)
                            } else {
                                jumpIntent =
                                    WebActivity.createWebIntent(
                                        context,
                                        Uri.parse(serviceUrl),
                                        AccountListenerRegistry.getSynchronizedInstance()
                                            .getWebUrl()
                                    )
                            }

                            if (jumpIntent != null) {
                                jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                context.startActivity(jumpIntent)
                            }

                            // When hide_home_banner_after_click is true, the image is hidden and
                            // the current sync state string is saved under the per-user key that
                            // refreshBanner checks.
                            if (RemoteConfig.getInstance().getValue(
                                    "hide_home_banner_after_click",
                                    false
                                )
                            ) {
                                findViewById<ImageView>(R.id.icon_home_header_tire).apply {
                                    visibility = View.GONE
                                }
                                AccountListenerRegistry.getSynchronizedInstance().getSyncState()
                                    .apply {
                                        WithoutAccountPrefs.putString(
                                            Evernote.getAppContext(),
                                            "sp_key_hide_home_top_banner" + AccountUtils.accountManager()
                                                .account.userId,
                                            this.toString()
                                        )
                                    }
                            }

                            Tracker.trackEvent(
                                "2020_double_11_promotion", "click_home_promotion_banner",
                                AccountListenerRegistry.getSynchronizedInstance().getSyncState().toString(),
                                null
                            )
                            return
                        } else {
                            // With no remote banner loaded, an empty bannerUrl starts the default
                            // upgrade and a set one is opened as a deep link or web page.
                            if (TextUtils.isEmpty(bannerUrl)) {
                                startUpgrade("", null)
                            } else {
                                val intent: Intent?
                                if (DeepLinkHelper.isDeepLinkSupported(bannerUrl)) {
                                    intent = DeepLinkHelper.getIntentForDeepLink(
                                        AccountUtils.accountManager().account, context, bannerUrl!!
                                    )
                                } else {
                                    intent = WebActivity.createIntent(
                                        context, Uri.parse(bannerUrl)
                                    )
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                }
                                context.startActivity(intent!!)

                                Tracker.trackEvent(
                                    "2020_double_11_promotion", "click_home_promotion_banner",
                                    AccountListenerRegistry.getSynchronizedInstance().getSyncState().toString(),
                                    null
                                )
                            }
                        }
                    } else {
                        // With the banner switch off, a tap always starts the default upgrade.
                        startUpgrade("", null)
                    }

                    // Logged only on paths that did not return early, so taps handled by the
                    // discount or loaded-banner branches do not produce flash_click.
                    Tracker.trackEvent(
                        "redesign", "homepage", "flash_click", null
                    )
                }
                R.id.icon_home_header_ocr -> {
                    var fragmentActivity: Activity? = null
                    var cxt = context
                    // The context is unwrapped through its ContextWrapper chain to find the
                    // hosting Activity. If none is found, no scan starts.
                    while (cxt is ContextWrapper) {
                        if (cxt is Activity) {
                            fragmentActivity = cxt
                            break
                        }
                        cxt = cxt.baseContext
                    }
                    // The elvis return also skips the ocr_click tracking below when no Activity
                    // was found.
                    ScanHelper.getInstance().startOcr(
                        fragmentActivity ?: return,
                        "", "",       // 相机扫描
                        true
                    )
                    Tracker.trackEvent(
                        "redesign", "homepage", "ocr_click", null
                    )
                }
            }
        }
    }

    companion object {
        const val DEFAULT_PAGE_INDEX = 0

        /** A posted banner refresh: runs only while the header is still in a window. */
        @JvmStatic
        fun refreshBannerIfAlive(view: HomeHeaderViewV2) {
            // Skips the refresh once the view has left its window.
            if (view.isAttachedToWindow) {
                view.refreshBanner()
            }
        }
    }

    /**
     * Keeps the adapter's current pageSize and re-filters the visible icons, so only the AI icon's
     * visibility changes and the page layout stays the same.
     */
    fun updateAiEntrance() {
        headerIcons.find { it.configKey == "home_ai_entrance_key" }?.let {
            it.visible = AiFeatureGate.shouldShowTalkAi()
        }
        itemAdapter.updateItems(itemAdapter.pageSize, headerIcons.filter { it.visible })
        itemAdapter.notifyDataSetChanged()
    }

    /**
     * 数据获取获得绑定状态后更新状态
     */
    fun updateRecCard(isConnected: Boolean) {
        // Looks up the item whose configKey is "home_rec_card" and, only when the connection state
        // changes the drawable, notifies the page holding it; errors are swallowed by runCatching.
        runCatching {
            (headerIcons.find { it.configKey == "home_rec_card" } as? HeaderIcon)?.also { item ->
                val iconRes = if(isConnected) R.drawable.home_rec_card_connected_icon else R.drawable.home_rec_card_icon
                if (item.iconRes != iconRes) {
                    item.iconRes = iconRes
                    val position = itemAdapter.findPageOfItem(item.nameRes)
                    itemAdapter.notifyItemChanged(position)
                }
            }
        }
    }

    /**
     * Uses the discovery avatar when that user is logged in, otherwise the account's photo URL.
     */
    fun setAvatar() {
        findViewById<AvatarImageView>(R.id.home_header_view_avatar).apply {
            this.loadAvatar(
                if(DiscoveryUserUtils.isLoggedIn()) {
                    DiscoveryUserUtils.getInstance().avatarUrl
                } else {
                    AccountUtils.accountManager().account.info.photoUrl
                }
            )
        }
    }

    /**
     * Delegates fully to refreshHeader, so calling it triggers the whole header and banner
     * refresh.
     */
    fun setCardLP() {
        refreshHeader()
    }

    /**
     * Reapplies the A/B label choice made in the constructor, found by configKey, then redraws
     * every page. Nothing happens if the icon is not in the list.
     */
    fun updateMindMapIcon() {
        headerIcons.find { it.configKey == "home_mind_map_cover_icon" }?.apply {
            if (ABTestId.MINDMAP_ENTRANCE_TEST_ID.planType == PlanType.PLAN_B) {
                this.nameRes = R.string.quick_note_skittle_mind_map_outline
                this.iconRes = R.drawable.ic_redesign_mindmap_v2
            } else {
                this.nameRes = R.string.quick_note_skittle_mind_map_2
                this.iconRes = R.drawable.ic_redesign_mindmap_v2
            }
            itemAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Dismissing triggers the listener set in showHomeGuide; guideWindow keeps its reference
     * afterwards, so isGuideShowing then reports false.
     */
    fun dismissGuide() {
        if (guideWindow?.isShowing == true) {
            guideWindow?.dismiss()
        }
    }
}
