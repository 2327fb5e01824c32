/*
 * Builds the account page: a user card tinted by service tier, a storage summary, a background
 * image, an ad carousel, badges and a grid of entry rows. onViewCreated sets row visibility from
 * remote config values and routes nearly every click through one listener into onItemClick.
 * refreshContent redraws the page on each resume and each time the tab-index observer reports 3.
 * Every view lookup goes through findViewCached, whose cache is cleared with the view. The static
 * payedIntent fields are compared in checkServiceLevel to force one reload after a purchase, then
 * cleared.
 */
package com.obnevio.mine.fragment

import app.ad.getBannerList as getBannerAds
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import buildinfo.BuildInfo
import com.bumptech.glide.Glide
import com.clj.fastble.utils.EvernoteUtils
import com.evernote.Evernote
import com.evernote.android.multishotcamera.magic.MagicIntent
import com.evernote.android.permission.sharing.dpToPx
import com.evernote.client.Account2
import com.evernote.client.SyncEvent2
import com.evernote.client.SyncService
import com.evernote.client.tracker.Tracker
import com.evernote.task.sync.TaskSyncService
import com.evernote.task.ui.fragment.TaskViewClickListener
import com.evernote.task.util.AndroidUtils
import com.evernote.task.util.MultiCallbackAdapter
import com.evernote.ui.AboutPreferenceFragment
import com.evernote.ui.AccountInfoPreferenceFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.HelpPreferenceFragment
import com.evernote.ui.HomePageActivity
import com.evernote.ui.PromotionListActivity
import com.evernote.ui.PromotionPreferenceFragment
import com.evernote.ui.WebActivity
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.long_image.RedeemBannerObserver
import com.evernote.ui.long_image.StateChangeObserver
import com.evernote.ui.scan.ScanResultReceiver
import com.evernote.util.AccountUtils
import com.evernote.util.BillingCycleUtil
import com.evernote.util.FileSizeFormatter
import com.evernote.util.AppUpdater
import com.evernote.util.UrlUtils
import com.obnevio.R
import com.obnevio.abtest.ABTestId
import com.obnevio.ai.AiFeatureGate
import com.obnevio.ai.talk.ui.FragmentClickListener
import com.obnevio.base.BaseFragment
import com.obnevio.discoveryinxiang.util.UserInfoManager
import com.obnevio.enmigrate.ENMigrateTipDialog
import com.obnevio.freetrail.controller.Redeem7DayProController
import com.obnevio.main.presenter.MainPresenter
import com.obnevio.main.presenter.MainPresenterFactory
import com.obnevio.main.view.MainTabIndexModel
import com.obnevio.material.vip.common.sync.MaterialSyncService
import com.obnevio.membership.MembershipListener
import com.obnevio.membership.MembershipManager
import com.obnevio.membership.model.Membership
import com.obnevio.membership.model.MembershipType
import com.obnevio.mine.activity.ChooseBackgroundActivity
import com.obnevio.mine.activity.MineMessageActivity
import com.obnevio.mine.activity.RecordingReviewActivity
import com.obnevio.mine.ad.AdFrameLayout
import com.obnevio.mine.ad.AdsAdapter
import com.obnevio.mine.adapter.CardRightsIconAdapter
import com.obnevio.mine.view.AccountItemComponent
import com.obnevio.noteReview.ui.NoteReviewActivity
import com.obnevio.jalnolix.sync.NodeGraphSyncService
import com.obnevio.utils.DarkModeUtils as ThemeUtils
import com.obnevio.utils.WithoutAccountPrefs
import com.obnevio.wallet.TranscriptionsPaymentActivity
import com.obnevio.wallet.WalletActivity
import com.obnevio.wallet.WalletManager
import com.obnevio.websocket.db.WebSocketDb
import com.zhpan.indicator.IndicatorView
import app.config2.ConfigManager
import interceptor.AppEventBusHolder as HttpClient
import imageload.AvatarLoader
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.clicklisteners.ViewClickDispatcher
import logging3.Timber as Logger
import ocr.OcrEngine
import org.jetbrains.anko.doAsync
import paywall.PayWallDiscountHelper
import app.library.ui.MimeUtils
import app.image.ServiceLevel
import app.tier.TierCardFactory
import app.rights.UserCardUi
import app.helper.CommonUtils
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Acts as the wallet balance listener, the wallet selection listener and a material-membership
 * listener; onActivityCreated registers all three and onDestroy removes them.
 */
class MineFragment : BaseFragment(), WalletManager.OnBalanceChangedListener,
    WalletManager.OnSelectionListener, MembershipListener {

    /**
     * Scoped to the host activity in onCreateView, so it is the same instance other fragments of
     * that activity get; being lateinit, reading it before onCreateView throws.
     */
    internal lateinit var mainPresenter: MainPresenter

    /**
     * Static helpers take the fragment as an explicit argument, so listener objects outside this
     * class can call into its private methods.
     */
    companion object {
        /** A manual sync's SyncDone event: the sync status (and its progress bar) is refreshed. */
        @JvmStatic
        fun onSyncSuccess(fragment: MineFragment, event: SyncEvent2.SyncDone) = fragment.updateSyncStatus()

        /** A manual sync's error: the sync status (and its progress bar) is refreshed as on success. */
        @JvmStatic
        fun onSyncFailure(fragment: MineFragment, error: Throwable) = fragment.updateSyncStatus()

        /**
         * The service level expected after a payment; while it or payedIntentSuperVip is non-null,
         * checkServiceLevel compares it with the account on every resume, and
         * onServiceLevelChecked resets it to null.
         */
        @JvmField
        var payedIntentServiceLevel: ServiceLevel? = null
        /**
         * Expected super-VIP state after a payment, handled like payedIntentServiceLevel; a null
         * here compares unequal to either Boolean, so setting only the level still triggers a
         * reload.
         */
        @JvmField
        var payedIntentSuperVip: Boolean? = null

        /** The personal account entry's click: switches to the personal account unless it is the current one. */
        fun onPersonalItemClick(fragment: MineFragment, view: View?) = fragment.onSyncPersonal()

        /** The business account entry's click: switches to the business account unless it is the current one. */
        fun onBusinessItemClick(fragment: MineFragment, view: View?) = fragment.onSyncBusiness()

    }

    // 视图缓存，按 id 查找后保存
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()
    /**
     * Cached tier card, rebuilt only when null or when its serviceLevel differs from the default
     * account's level; while null, the more-rights click returns without doing anything.
     */
    private var userCardUi: UserCardUi? = null
    /**
     * Handed to the background chooser as the key_bg_url extra; refreshContent assigns it only on
     * the branch that loads locally, and it is internal so it can be set from outside this class.
     */
    internal var backgroundUrl:String?=null
    /**
     * Created once, the first time the pager gets its adapter with more than one item; the tab
     * observer registers it when index 3 is selected and unregisters it otherwise.
     */
    var adPageCallback: ViewPager2.OnPageChangeCallback? = null
    /**
     * Auto-advance loop: each run moves the pager one page and reposts itself after 4000 ms, but
     * only while the pager has an adapter and more than one ad, so the loop ends by itself once
     * either fails.
     */
    private val adScrollRunnable: Runnable = object : Runnable {
        override fun run() {
            // Looked up through the cache on each tick, so after onDestroyView clears the cache a
            // pending run finds no view and stops without reposting.
            val viewPager =
                findViewCached(R.id.mine_area_ad) as ViewPager2?
            if (viewPager?.adapter != null && adsAdapter.getDataSize() > 1) {
                // While a finger is on the ad frame the page is left alone, but the loop is still
                // reposted below, so scrolling resumes after release.
                if (!(findViewCached(R.id.ad_layout) as AdFrameLayout)
                        .isTouching()
                ) {
                    // The position only grows and is never wrapped here; the page callbacks reduce
                    // it modulo getDataSize to get the data index, for example position 7 with 3
                    // ads gives index 1.
                    viewPager.setCurrentItem(viewPager.currentItem + 1, true)
                }
                // Only removeCallbacks stops a running loop, which is why every place that posts
                // this runnable first removes or reposts it explicitly.
                viewPager.postDelayed(this, 4000L)
            }
        }
    }
    /**
     * Shared by the pager, the scroll loop and the page callback; getDataSize is the number of
     * real ads, which the callbacks use for the modulo.
     */
    val adsAdapter = AdsAdapter()
    /**
     * Data indexes already reported through the show_banner event, so each ad is counted once per
     * visit; onResume and onHiddenChanged clear it.
     */
    val shownBannerIndexes = ArrayList<Int>()
    /**
     * Subscription to the next SyncDone event after a manual sync; it is disposed before a new one
     * replaces it and in onDestroyView, so no callback reaches a destroyed view.
     */
    private var syncDisposable: Disposable? = null

    /**
     * Touches the wallet manager singleton at construction time, before onActivityCreated
     * registers listeners on it.
     */
    init {
        WalletManager.getInstance()
    }

    /**
     * Reported name of this screen.
     */
    override fun getFragmentName(): String {
        return "MineFragment"
    }

    override fun getToolbarTitle() = ""

    /**
     * Returns the cached view for an id, or finds it under the current root and caches it; with no
     * root view or no such id it returns null and caches nothing, so a later call retries.
     */
    fun findViewCached(id: Int): View? {
        var view = viewCache[id]
        // Only hits are cached; entries stay until clearViews or onDestroyView clears them,
        // otherwise views from a destroyed hierarchy would be returned.
        if (view == null) {
            view = getView()?.findViewById(id) ?: return null
            viewCache[id] = view
        }
        return view
    }

    /**
     * Empties the lookup cache so the next lookup searches the current view tree again.
     */
    override fun clearViews() {
        viewCache.clear()
    }

    @SuppressLint("CheckResult")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The super result is discarded; this fragment always inflates its own layout below.
        super.onCreateView(inflater, container, savedInstanceState)
        // The presenter must exist before onViewCreated, which observes its LiveData.
        mainPresenter = ViewModelProviders.of(
            requireActivity(), MainPresenterFactory()
        ).get(MainPresenter::class.java)
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    @SuppressLint("CheckResult", "SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Views exist from here on, so findViewCached can find them.
        super.onViewCreated(view, savedInstanceState)
        (findViewCached(R.id.mine_toolbar) as Toolbar)
            .also {
                // The toolbar is registered with the base class and then hidden with empty titles
                // below.
                setupToolbar(it)
            }.apply {
                // toolbar is the base-class property set by setupToolbar, not the local receiver
                // of apply.
                toolbar.run {
                    visibility = View.GONE
                    title = ""
                    (findViewById<View>(R.id.mine_toolbar_title) as TextView).text = ""
                }
                (findViewCached(R.id.mine_toolbar_title) as TextView)
                    .visibility = View.GONE

                // Starts fully transparent, on top of being GONE.
                toolbar!!.alpha = 0f
            }
        (findViewCached(R.id.mine_scroll_view) as NestedScrollView)
            .setOnScrollChangeListener(MultiCallbackAdapter(this))
        //推广活动图标
        val promotionIcon: String = ConfigManager.getInstance().getValue(
            "promotion_activity_logo", ""
        )
        // The promotion icon needs a non-empty logo URL, a non-business account that can buy an
        // upgrade, the entrance flag and promotion support; every other combination hides it.
        if (TextUtils.isEmpty(promotionIcon).not() &&
            account.accountInfo.isBusinessUser().not() &&
            account.accountInfo.canPurchaseUpgrade()
        ) {
            // The cast throws ClassCastException if the config value is stored as something other
            // than a Boolean; the other config reads below use the same cast.
            val entranceEnabled = ConfigManager.getInstance().getValue(
                "promotion_entrance_enable", false
            ) as Boolean
            if (entranceEnabled && MimeUtils.isPromotionSupported()) {
                (findViewCached(R.id.promotion_icon) as ImageView).visibility = View.VISIBLE
                // Glide is scoped to the icon view itself, so the request is tied to that view's
                // lifecycle.
                Glide.with(findViewCached(R.id.promotion_icon) as ImageView)
                    .load(promotionIcon)
                    .into(findViewCached(R.id.promotion_icon) as ImageView)
                // The show event is sent only on the branch that makes the icon visible.
                Tracker.trackEvent(
                    "2020_double_11_promotion", "show_home_lottery_4", "", null
                )
            } else {
                (findViewCached(R.id.promotion_icon) as ImageView).visibility = View.GONE
            }
        } else {
            (findViewCached(R.id.promotion_icon) as ImageView).visibility = View.GONE
        }

        //推广我的抽奖入口
        val rewardsEntrance =
            ConfigManager.getInstance().getValue(
                "my_rewards_entrance",
                false
            ) as Boolean &&
                    MimeUtils.isPromotionSupported() &&
                    account.accountInfo.isBusinessUser().not() &&
                    account.accountInfo.canPurchaseUpgrade() &&
                    PromotionPreferenceFragment.isRewardsEnabled()
        // The rewards link combines the config flag with the same account checks as the icon, plus
        // the rewards setting of the promotion preference fragment.
        if (rewardsEntrance) {
            (findViewCached(R.id.my_rewards) as TextView).visibility = View.VISIBLE
            Tracker.trackEvent(
                "2020_double_11_promotion", "show_home_lottery_5", "", null
            )
        } else {
            (findViewCached(R.id.my_rewards) as TextView).visibility = View.GONE
        }

        // Wallet and transcriptions rows share one rule; onBalanceChanged can hide the wallet row
        // again once the balance is known.
        if (isWalletVisible()) {
            (findViewCached(R.id.wallet_layout) as RelativeLayout).visibility = View.VISIBLE
            (findViewCached(R.id.transcriptions_layout) as RelativeLayout).visibility = View.VISIBLE
        } else {
            (findViewCached(R.id.wallet_layout) as RelativeLayout).visibility = View.GONE
            (findViewCached(R.id.transcriptions_layout) as RelativeLayout).visibility = View.GONE
        }

        // 我的课程
        if (UserInfoManager.isLoggedIn()) {
            // The discovery flag defaults to true, so a missing config key shows the course and
            // hub links to logged-in users.
            val discoveryFeedVisible =
                ConfigManager.getInstance().getValue(
                    "discovery_feed_visible",
                    true
                ) as Boolean
            // Both links get click listeners only when shown; the argument 9 is passed unchanged
            // to both listener classes.
            if (discoveryFeedVisible) {
                (findViewCached(R.id.my_course) as TextView).visibility = View.VISIBLE
                (findViewCached(R.id.ever_hub) as TextView).visibility = View.VISIBLE
                (findViewCached(R.id.my_course) as TextView).setOnClickListener(TaskViewClickListener(this, 9))
                (findViewCached(R.id.ever_hub) as TextView).setOnClickListener(ViewClickDispatcher(this, 9))
            } else {
                (findViewCached(R.id.my_course) as TextView).visibility = View.GONE
                (findViewCached(R.id.ever_hub) as TextView).visibility = View.GONE
            }
        } else {
            (findViewCached(R.id.my_course) as TextView).visibility = View.GONE
            (findViewCached(R.id.ever_hub) as TextView).visibility = View.GONE
        }
        (findViewCached(R.id.promotion_text) as TextView).visibility =
                if (ConfigManager.getInstance()
                        .getValue(
                            "mine_wallet_promotion_enable", false
                        ) as Boolean
                ) View.VISIBLE else View.GONE
        (findViewCached(R.id.promotion_text) as TextView).text =
                ConfigManager.getInstance()
                    .getValue("mine_wallet_promotion_text", "") as String
        // 云笔记资讯
        val infoCenterUrl =
            ConfigManager.getInstance().getValue(
                "mine_obnevio_info_center_url", ""
            ) as String
        // loggerTag comes from the base class; the isLoggable guard skips building the message
        // when INFO is off for that tag.
        val logTag = loggerTag
        if (Log.isLoggable(logTag, Log.INFO)) {
            Log.i(logTag, "infoCenterUrl = $infoCenterUrl")
        }
        // The information-station row appears only for a URL that UrlUtils accepts, and its
        // listener receives that same URL.
        if (UrlUtils.isValidUrl(infoCenterUrl)) {
            (findViewCached(R.id.product_information_station) as TextView).visibility = View.VISIBLE
            (findViewCached(R.id.product_information_station) as TextView).setOnClickListener(
                FragmentClickListener(this, infoCenterUrl, 1)
            )
        } else {
            (findViewCached(R.id.product_information_station) as TextView).visibility = View.GONE
        }

        // 云笔记号
        (findViewCached(R.id.mine_yx_homepage) as TextView).viewTreeObserver.addOnGlobalLayoutListener(
            ToolbarTitleLayoutListener(this)
        )

        // mainActivityCallback may be null, in which case the content margin is left as laid out.
        mainActivityCallback?.updateContentViewMargin(findViewCached(R.id.mine_content) as ConstraintLayout)

        (findViewCached(R.id.student_certify_layout) as RelativeLayout).visibility =
                if (ConfigManager.getInstance().getValue("show_student_certify", false) as Boolean
                ) View.VISIBLE else View.GONE

        (findViewCached(R.id.mine_user_avatar) as AvatarImageView).setOnClickListener(clickListener)
        (findViewCached(R.id.mine_user_name) as TextView).setOnClickListener(clickListener)
        (findViewCached(R.id.mine_user_start_time) as TextView).setOnClickListener(clickListener)
        (findViewCached(R.id.mine_account_type) as TextView).setOnClickListener(clickListener)
        (findViewCached(R.id.mine_yx_homepage) as TextView).setOnClickListener(clickListener)
        (findViewCached(R.id.mine_scan_container) as FrameLayout).setOnClickListener(clickListener)
        (findViewCached(R.id.mine_msg_container) as ConstraintLayout).setOnClickListener(clickListener)
        (findViewCached(R.id.my_rewards) as TextView).setOnClickListener(clickListener)
        (findViewCached(R.id.mine_btn_account_upgrade) as CardView).setOnClickListener(clickListener)
        (findViewCached(R.id.wallet_layout) as RelativeLayout).setOnClickListener(clickListener)
        (findViewCached(R.id.transcriptions) as TextView).setOnClickListener(clickListener)
        (findViewCached(R.id.mine_activities_layout) as RelativeLayout).setOnClickListener(
            clickListener
        )
        (findViewCached(R.id.mine_note_review_layout) as RelativeLayout).setOnClickListener(clickListener)
        (findViewCached(R.id.mine_recording_review_layout) as RelativeLayout).setOnClickListener(clickListener)
        (findViewCached(R.id.mine_settings) as TextView).setOnClickListener(clickListener)
        (findViewCached(R.id.mine_help) as TextView).setOnClickListener(clickListener)
        (findViewCached(R.id.mine_about) as TextView).setOnClickListener(clickListener)
        (findViewCached(R.id.mine_update_check_layout) as LinearLayout).setOnClickListener(
            clickListener
        )
        (findViewCached(R.id.mine_area_sync) as ConstraintLayout).setOnClickListener(clickListener)
        (findViewCached(R.id.mine_bg_image) as ImageView).setOnClickListener(clickListener)
        (findViewCached(R.id.iv_mine_bg_image_cover) as ImageView).setOnClickListener(
            clickListener
        )
        (findViewCached(R.id.fl_more_rights) as FrameLayout).setOnClickListener(clickListener)
        (findViewCached(R.id.en_migrate_yxbj_layout) as RelativeLayout).setOnClickListener(clickListener)
        (findViewCached(R.id.account_layout) as RelativeLayout).setOnClickListener(clickListener)
        (findViewCached(R.id.banner_redeem_7_day_pro_container) as ConstraintLayout)
            .setOnClickListener(
                clickListener
            )
        (findViewCached(R.id.student_certify_layout) as RelativeLayout).setOnClickListener(
            clickListener
        )

        // Observing with viewLifecycleOwner detaches both observers when the view is destroyed, so
        // they never touch a stale view.
        mainPresenter.getPromotionDot().observe(viewLifecycleOwner,
            StateChangeObserver(this, 5))
        // Drives the redeem-trial banner; the presenter's loadPromotion, called from
        // refreshContent, feeds this LiveData.
        mainPresenter.getPromotionVisible().observe(viewLifecycleOwner,
            RedeemBannerObserver(this, 3))
    }

    /**
     * One dispatcher for every listener set in onViewCreated, switching on the clicked view's id;
     * unknown ids fall into the empty else branch.
     */
    @SuppressLint("CheckResult")
    @Suppress("TooManyFunctions")
    internal fun onItemClick(v: View) {
        when (v.id) {
            R.id.banner_redeem_7_day_pro_container -> {
                // The redeem check receives a result callback bound to this fragment.
                Redeem7DayProController.checkNuxFor7DayFreeTrail2(null, RedeemResultLambda(this))
            }
            R.id.student_certify_layout -> {
                // Wrapped in runCatching so any failure, such as mActivity not being the expected
                // activity type, is logged at level 6 instead of crashing.
                runCatching {
                    val url = account.accountInfo.getWebPrefixUrl() + "/events/student-discount/intro"
                    (mActivity as EvernoteFragmentActivity).startActivity(
                        WebActivity.createFullIntent(
                            mActivity, Uri.parse(url),
                            true, true, false, true
                        )
                    )
                    // Runs only after startActivity returns, and marks the offer as seen, which
                    // makes refreshContent hide the student "new" label.
                    account.accountInfo.setShowStudentCertify(true)
                }.onFailure {
                    if (Logger.isLoggable(6, null)) {
                        Logger.log(6, null, null, "MineFragment launchStudentCertify() onFailure:::$it")
                    }
                }
            }
            // The background image and its cover both open the background chooser with the current
            // URL.
            R.id.iv_mine_bg_image_cover, R.id.mine_bg_image -> {
                Tracker.trackEvent("redesign","my_account","click_background",null)
                // With no context (fragment detached), the click does nothing.
                context?.let {
                    val intent = Intent(it, ChooseBackgroundActivity::class.java)
                    intent.putExtra("key_bg_url", backgroundUrl)
                    it.startActivity(intent)
                }

            }
            // All five profile views open the account-info screen inside the preference activity;
            // ":android:show_fragment" is the PreferenceActivity extra that picks the fragment to
            // show.
            R.id.mine_user_avatar, R.id.mine_user_name, R.id.mine_user_start_time, R.id.account_layout, R.id.mine_account_type -> {
                val intent = Intent()
                intent.setClass(requireContext(), EvernotePreferenceActivity::class.java)
                intent.putExtra(
                    ":android:show_fragment",
                    AccountInfoPreferenceFragment::class.java.name
                )
                // The account travels in the intent, so the settings screen works on the account
                // shown here rather than assuming the default one.
                AccountUtils.accountManager().putAccountInIntent(intent, account)
                Tracker.trackEvent(
                    "internal_android_click", "NoteListFragment", "accountInfo", 0
                )
                // CLEAR_TOP reuses an existing preference activity in the task instead of stacking
                // another one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
            R.id.mine_btn_account_upgrade -> {
                // The source tag is pro_account_button_settings only when the account can buy both
                // an upgrade and Pro; isNew true adds the A/B extra for BASIC users in
                // openAccountSettings.
                openAccountSettings(
                    if (account.accountInfo.canPurchaseUpgrade() && account.accountInfo.canPurchasePro()) "pro_account_button_settings" else "perm_account_button_settings"
                    , showTire = false, isNew = true
                )
            }
            R.id.mine_msg_container -> {
                // mActivity is set in onAttach, so it is available for clicks.
                mActivity.startActivity(MineMessageActivity.newIntent(mActivity))
            }
            R.id.mine_activities_layout -> {
                Tracker.trackEvent(
                    "internal_android_click",
                    "enter_perk_list",
                    "promotions",
                    null
                )
                val intent = Intent()
                intent.setClass(requireActivity(), PromotionListActivity::class.java)
                startActivity(intent)
                // The presenter is told after launching, so the promotion dot LiveData can clear.
                mainPresenter.markPromotionsViewed()
            }
            R.id.mine_note_review_layout -> {
                runCatching {
                    // If mActivity is null nothing is launched, but the hide flag below is still
                    // written.
                    mActivity?.let {
                        it.startActivity(Intent().apply {
                            setClass(it, NoteReviewActivity::class.java)
                        })
                    }
                    // The per-user key userId + "_KEY_HIDE_NOTE_REVIEW" is the same one
                    // refreshContent reads; once true, the badge stays hidden for that user.
                    WithoutAccountPrefs.putBoolean(
                        Evernote.getAppContext(),
                        account.accountInfo.getUserId().toString() + "_KEY_HIDE_NOTE_REVIEW",
                        true
                    )
                    (findViewCached(R.id.iv_note_review_new) as ImageView).visibility =
                        View.GONE
                }.onFailure {
                    if (Logger.isLoggable(6, null)) {
                        Logger.log(6, null, null, "MineFragment launchNoteReview() onFailure:::$it")
                    }
                }
                // Sent whether or not the launch above failed, since it sits outside runCatching.
                Tracker.trackEvent(
                    "review_notes",
                    "click",
                    " ",
                    null
                )
            }
            R.id.mine_recording_review_layout -> {
                // activity is read once so the gate callback launches from the same activity even
                // if the fragment detaches later.
                val noNullActivity = activity
                noNullActivity?.apply {
                    // The recording-review screen is started only from the callback given to the
                    // AI gate dialog.
                    AiFeatureGate.showAiApplyDialog(noNullActivity) {
                        noNullActivity.startActivity(
                            AndroidUtils.newIntentWithExtras(
                                this,
                                RecordingReviewActivity::class.java
                            )
                        )
                    }
                }


            }
            R.id.mine_scan_container -> {
                // The OCR engine instance is obtained before building the scan intent, which
                // registers ScanResultReceiver by class name as its result handler.
                OcrEngine.getInstance().run {
                    mActivity.startActivity(
                        MagicIntent.Builder()
                            .addScanResultHandler(ScanResultReceiver::class.java.name, true)
                            .build()
                            .createIntentForScan(mActivity)
                    )
                }
            }
            R.id.my_rewards -> {
                val jumpUrl =  ConfigManager.getInstance().getValue("my_rewards_url", "") as String
                // An empty my_rewards_url config makes the click do nothing and sends no event.
                if (!TextUtils.isEmpty(jumpUrl)){
                    startActivity(WebActivity.createIntent(mActivity, Uri.parse(jumpUrl), true, true))
                    Tracker.trackEvent("2020_double_11_promotion", "click_home_lottery_5", "", null)
                }
            }
            R.id.wallet_layout -> {
                // The second argument is passed as true.
                WalletActivity.start(mActivity, true)
            }
            R.id.transcriptions -> {
                TranscriptionsPaymentActivity.start(mActivity)
                Tracker.trackEvent("transcriptions", "entrance", "click", null)
            }
            R.id.fl_more_rights -> {
                // Without a tier card there is no rights data to open, so the click is ignored.
                userCardUi ?: return
                // The level check reads the default account, while the source tag reads this
                // fragment's account.
                if(AccountUtils.defaultAccount().accountInfo.getServiceLevel() == ServiceLevel.BASIC){
                    openAccountSettings(if (account.accountInfo.canPurchaseUpgrade() && account.accountInfo.canPurchasePro()) "pro_account_button_settings" else "perm_account_button_settings"
                        ,showTire = false, isNew = false)
                }else{
                    // Non-BASIC users get a titled web page whose URL, title and colours all come
                    // from rightsForMore; the !! operators throw if any of those resource ids is
                    // null.
                    val urlIntent = WebActivity.createTitledIntent(
                        mActivity, Uri.parse(userCardUi?.rightsForMore?.rightsUrl),
                        getString(userCardUi?.rightsForMore?.h5Title!!)
                    )
                    urlIntent.putExtra("EXTRA_BACK_BTN_COLOR", resources.getColor(userCardUi?.rightsForMore?.h5BackBtnColor!!))
                    urlIntent.putExtra("EXTRA_TITLE_TEXT_COLOR", resources.getColor(userCardUi?.rightsForMore?.h5TitleTextColor!!))
                    urlIntent.putExtra("EXTRA_TOOLBAR_BG_COLOR", resources.getColor(userCardUi?.rightsForMore?.h5ToolbarBgColor!!))
                    urlIntent.putExtra("EXTRA_STATUS_BAR_COLOR", resources.getColor(userCardUi?.rightsForMore?.h5StatusBarColor!!))
                    startActivity(urlIntent)
                }
            }
            R.id.mine_settings -> {
                // The paywall helper is called before the settings screen opens.
                PayWallDiscountHelper.openPaywall()
                Tracker.trackEvent(
                    "internal_android_click", "HomeDrawerFragment", "settings", 0
                )
                val intent = Intent()
                intent.setClass(requireActivity(), EvernotePreferenceActivity::class.java)
                startActivity(intent)
            }
            R.id.mine_help -> {
                Tracker.trackEvent("redesign","my_account","help_click",null)
                val intent = Intent()
                intent.setClass(requireContext(), EvernotePreferenceActivity::class.java)
                intent.putExtra(
                    ":android:show_fragment",
                    HelpPreferenceFragment::class.java.name
                )
                AccountUtils.accountManager().putAccountInIntent(intent, account)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
            R.id.mine_about -> {
                Tracker.trackEvent("redesign","my_account","about_click",null)
                val intent = Intent()
                intent.setClass(requireContext(), EvernotePreferenceActivity::class.java)
                intent.putExtra(
                    ":android:show_fragment",
                    AboutPreferenceFragment::class.java.name
                )
                AccountUtils.accountManager().putAccountInIntent(intent, account)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
            // Shows the checking text right away; the callback later replaces it.
            R.id.mine_update_check_layout -> {
                Tracker.trackEvent("update", "click_update", "update_entrance", 1)
                (findViewCached(R.id.mine_current_version) as TextView)
                    .setText(getString(R.string.checking_for_updates))
                // Offline: shows the unreachable message, sends the support event with value 0 and
                // returns without contacting the updater.
                if (DisplayUtils.isNetworkUnreachable(mActivity)) {
                    (findViewCached(R.id.mine_current_version) as TextView)
                        .text = getString(R.string.network_is_unreachable)
                    Tracker.trackEvent(
                        "settings",
                        "support",
                        "check_update",
                        0
                    )
                    return
                }
                // The result comes back asynchronously through UpgradeCheckCallback bound to this
                // fragment.
                AppUpdater.checkForUpdate(
                    mActivity, UpgradeCheckCallback(this)
                )
            }
            // Shows progress, then either pokes a running sync or starts a manual one for the
            // active account; the other sync services start in both cases.
            R.id.mine_area_sync -> {
                //展示同步中状态
                (findViewCached(R.id.mine_btn_sync_pb) as ProgressBar)
                    .visibility = View.VISIBLE
                (findViewCached(R.id.mine_btn_sync_desc) as TextView)
                    .text = getString(R.string.redesign_mine_syncing)
                // When a sync is already running only requestSync is called, so no second run is
                // started.
                if (SyncService.isSyncing(AccountUtils.accountManager().getActiveAccount())) {
                    SyncService.requestSync()
                } else {
                    Log.d("MineFragment", "startManualSync()")
                    SyncService.startSync(
                        context,
                        SyncService.SyncOptions(false, SyncService.SyncOptionSource.MANUAL),
                        "manual sync via redesign mime," + MineFragment::class.java.name
                    )
                }
                // Tasks, materials and the node graph are synced every time this row is tapped,
                // independent of the branch above.
                TaskSyncService.enqueueSync(true, false)
                MaterialSyncService.startSyncAll()
                NodeGraphSyncService.startSync()
                AccountUtils.syncEventSender().notifyManualSync()
                // The previous subscription is dropped first so only one SyncDone callback is
                // pending.
                syncDisposable?.dispose()
                // Observed on io and delivered on the main thread; success and error both run
                // updateSyncStatus, which hides the progress bar.
                syncDisposable = SyncService.observeEvents(SyncEvent2.SyncDone::class.java)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ updateSyncStatus() },
                        { updateSyncStatus() })
            }
            R.id.mine_yx_homepage -> {
                Tracker.trackEvent("redesign","my_account","my_homepage_click",null)
                // Logged-out users only produce the click event.
                if(UserInfoManager.isLoggedIn()){
                    HomePageActivity.startOwnHomePage(requireActivity(),"")
                }
            }
            R.id.en_migrate_yxbj_layout -> {
                // After the dialog, the row is shown again only if shouldShowMigrateTip is true,
                // while refreshContent later decides by isEnUser.
                ENMigrateTipDialog.show(mActivity, "by_mine") {
                    findViewCached(R.id.en_migrate_yxbj_layout)?.apply {
                        visibility = if (ENMigrateTipDialog.shouldShowMigrateTip()) View.VISIBLE else View.GONE
                    }
                }
            }
            else -> {

            }
        }
    }

    /**
     * Tapping the personal item switches accounts only when it isn't already checked, so tapping
     * the current account does nothing.
     */
    private fun onSyncPersonal() {
        (findViewCached(R.id.mine_account_list_item_personal) as AccountItemComponent).let{
            if(!it.isChecked){
                switchAccount()
            }
        }
    }

    /**
     * Same rule for the business item.
     */
    private fun onSyncBusiness() {
        (findViewCached(R.id.mine_account_list_item_business) as AccountItemComponent).let{
            if(!it.isChecked){
                switchAccount()
            }
        }
    }

    /**
     * A property initializer, so it runs at construction and is ready before onViewCreated uses
     * it.
     */
    private val clickListener = View.OnClickListener { onItemClick(it) }

    /**
     * Drops the sync subscription and cached views together, so neither outlives the destroyed
     * hierarchy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        syncDisposable?.dispose()
        syncDisposable = null
        viewCache.clear()
    }

    /**
     * When the fragment becomes visible again, impressions are reset so each ad is reported once
     * more for this visit.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!isHidden) {
            shownBannerIndexes.clear()
        }
    }

    /**
     * Impressions are reset, the page is redrawn, then any pending post-payment check runs.
     */
    override fun onResume() {
        super.onResume()
        shownBannerIndexes.clear()
        refreshContent()
        //刷新数据
        checkServiceLevel()
    }

    /**
     * Runs only while either payedIntent field is set, and reloads only on a mismatch: expected
     * PRO with the account still BASIC reloads the account info on io, then calls
     * onServiceLevelChecked on the main thread.
     */
    @SuppressLint("CheckResult")
    private fun checkServiceLevel() {
        if (payedIntentServiceLevel != null ||
                payedIntentSuperVip != null
        ) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "checkServiceLevel payedIntentServiceLevel $payedIntentServiceLevel account Level ${account.accountInfo.getServiceLevel()}")
            }
            // When both values already match nothing is cleared, so the same comparison repeats on
            // the next resume.
            if (payedIntentServiceLevel != account.accountInfo.getServiceLevel() ||
                payedIntentSuperVip != account.accountInfo.isSuperVip()
            ) {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "checkServiceLevel refresh")
                }
                // FragmentSyncAction bound to this fragment runs on an io thread; only its
                // completion comes back to the main thread.
                Completable.fromAction(
                    FragmentSyncAction(this)
                ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { onServiceLevelChecked() }
            }
        }else{
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "checkServiceLevel null")
            }

        }
    }


    /**
     * Redraws everything that depends on the account or remote state; it runs on resume, on tab
     * index 3 and after a service-level check.
     */
    private fun refreshContent() {
        updateAvatar()
        (findViewCached(R.id.mine_user_name) as TextView).text = UserInfoManager.getInstance().userInfo.nickname
        (findViewCached(R.id.mine_user_start_time) as TextView).text = getString(
            R.string.redesign_mine_start_use_time,
            SimpleDateFormat(
                getString(R.string.expunge_user_account_create_time_format),
                Locale.getDefault()
            ).format(account.accountInfo.getAccountCreatedDate())
        )

        // An account for which isExpired() is true counts the business uploaded size; any other
        // account counts its own uploaded size.
        val used = if (account.isExpired()) account.accountInfo.getBizUploadedSize() else account.accountInfo.getUploaded()
        val limit = account.accountInfo.getUploadLimit()
        BillingCycleUtil.getDaysRemainingInCycle(account)
        // Not clamped: when used exceeds limit the residual is negative and is formatted as such.
        val residual = limit - used
        val endTimes = FileSizeFormatter.format(limit)
        val text =
            mActivity.resources.getString(
                R.string.redesign_mine_remain_summary,
                FileSizeFormatter.format(residual),
                endTimes
            )

        // Colours from the first occurrence of the formatted limit to the end; when nothing is
        // used the residual formats like the limit, so the colour starts at the residual instead.
        val spanText = SpannableString(text)
        val length = text.indexOf(endTimes)
        if (length > -1) {
            spanText.setSpan(
                ForegroundColorSpan(mActivity.resources.getColor(R.color.redesign_color_green)),
                length,
                text.length,
                0
            )
        }
        (findViewCached(R.id.tv_my_account_residual_flow) as TextView).text = spanText

        // With discovery visible and no stored background, the URL is fetched from the user's
        // homepage with the auth token; otherwise the stored URL is kept and loaded right away.
        val backgroundUrl = UserInfoManager.getInstance().userInfo.backgroundImageUrl
        val discoveryFeedVisible = UserInfoManager.isLoggedIn() && ConfigManager.getInstance()
            .getValue("discovery_feed_visible", true) as Boolean
        if (discoveryFeedVisible && TextUtils.isEmpty(backgroundUrl)) {
            val url = account.accountInfo.getServiceUrl() +
                    "/third/discovery/client/restful/public/blog-user/homepage"
            // The request runs asynchronously and UserHomePageCallback receives the response; the
            // local branch is not taken in this case.
            HttpClient.getInstance().get().run {
                url(url)
                addHeader("auth", account.accountInfo.getAuthToken())
                addParam("notePageSize", "10")
                addParam("userId", account.getUserId().toString())
                execute(UserHomePageCallback(this@MineFragment))
            }
        } else {
            this.backgroundUrl = backgroundUrl
            loadBackground(backgroundUrl)
        }

        // Runs before the next line, so that line's visibility rule overrides the one initCardView
        // set from upgradeButtonUi.
        refreshAccountCard()
        (findViewCached(R.id.mine_btn_account_upgrade) as CardView).visibility =
                if (account.accountInfo.canUpgrade() || !account.accountInfo.isSuperVip()) View.VISIBLE else View.GONE

        // Hides any progress left from a manual sync and shows the current status text.
        updateSyncStatus()
        //广告展示区域
        if (getBannerAds() != null && adsAdapter.getItemCount() != 0) {
            (findViewCached(R.id.ad_layout) as AdFrameLayout).setOnUserTouchListener { isTouching ->
                if (isTouching) {
                    (findViewCached(R.id.mine_area_ad) as ViewPager2).removeCallbacks(adScrollRunnable)
                } else {
                    (findViewCached(R.id.mine_area_ad) as ViewPager2).postDelayed(adScrollRunnable, 4000L)
                }
            }
            (findViewCached(R.id.ad_layout) as AdFrameLayout).visibility = View.VISIBLE
            // The adapter, indicator and page callback are set up only the first time, when the
            // pager has no adapter, so later refreshes reuse them.
            val mineAreaAd = findViewCached(R.id.mine_area_ad) as ViewPager2
            // Later changes to the ad count do not update the indicator's page size, because this
            // block is skipped.
            if (mineAreaAd.adapter == null) {
                mineAreaAd.orientation = ViewPager2.ORIENTATION_HORIZONTAL
                mineAreaAd.adapter = adsAdapter
                //针对轮播图数量小于1的情况，隐藏标签dots
                if (adsAdapter.getDataSize() <= 1) {
                    (findViewCached(R.id.indicator_view) as IndicatorView).visibility =
                        View.GONE
                } else {
                    (findViewCached(R.id.indicator_view) as IndicatorView).visibility =
                        View.VISIBLE
                    (findViewCached(R.id.indicator_view) as IndicatorView).let {
                        // Normal and selected slider colours; the selected colour depends on dark
                        // mode.
                        it.setSliderColor(
                            Color.parseColor("#D8D8D8"),
                            Color.parseColor(if (ThemeUtils.isDarkMode()) "#313131" else "#00B548")
                        )
                        // Normal and selected widths of 6 dp and 16 dp, converted to pixels for
                        // this context.
                        it.setSliderWidth(
                            CommonUtils.dpToPx(it.context, 6F).toFloat(),
                            CommonUtils.dpToPx(it.context, 16F).toFloat()
                        )
                        it.setSliderHeight(CommonUtils.dpToPx(it.context, 6F).toFloat())
                        it.setSlideMode(4)
                        it.setIndicatorStyle(4)
                        // The indicator counts real ads, which is why pager positions are reduced
                        // modulo the same count.
                        it.setPageSize(adsAdapter.getDataSize())
                        it.notifyDataChanged()
                    }
                    // Created here but not registered; the tab observer registers it when index 3
                    // is selected.
                    adPageCallback = object : ViewPager2.OnPageChangeCallback() {
                        override fun onPageScrolled(
                            position: Int,
                            positionOffset: Float,
                            positionOffsetPixels: Int
                        ) {
                            // Forwards scroll progress as a data index so the slider follows the
                            // drag.
                            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                            (findViewCached(R.id.indicator_view) as IndicatorView)
                                .onPageScrolled(
                                    position % adsAdapter.getDataSize(),
                                    positionOffset,
                                    positionOffsetPixels
                                )
                        }

                        override fun onPageSelected(position: Int) {
                            super.onPageSelected(position)
                            // For example position 5 with 2 ads gives index 1.
                            val index = position % adsAdapter.getDataSize()
                            (findViewCached(R.id.indicator_view) as IndicatorView)
                                .onPageSelected(index)

                            // Each data index is reported at most once until shownBannerIndexes is
                            // cleared.
                            if (!shownBannerIndexes.contains(index)) {
                                shownBannerIndexes.add(index)
                                val evParams = HashMap<String, String>()
                                // One-based in the event: index 0 is sent as "1".
                                evParams["carousels"] = (index + 1).toString()
                                Tracker.trackEvent(
                                    "my_banner",
                                    "show_banner",
                                    "",
                                    null,
                                    evParams
                                )
                            }
                        }
                    }

                }
            }

        } else {
            (findViewCached(R.id.ad_layout) as AdFrameLayout).visibility = View.GONE
        }
        // The version row is reset here, which also replaces any old update-check message.
        updateVersion()

        // Unread messages are counted asynchronously; the listener sets the message dot.
        WebSocketDb.countUnread(MessageBadgeListener(this))
        // Promotion data is loaded off the main thread through anko's doAsync.
        doAsync(task = PromotionLoadLambda(this))
        // Feeds the promotion LiveData observed in onViewCreated.
        mainPresenter.loadPromotion(account)

        //根据用户info动态展示记笔记红点
        if (WithoutAccountPrefs.getBoolean(
                Evernote.getAppContext(),
                account.accountInfo.getUserId().toString() + "_KEY_HIDE_NOTE_REVIEW",
                false
            )
        ) {
            (findViewCached(R.id.iv_note_review_new) as ImageView).visibility = View.GONE
        } else {
            //记笔记回顾Badge展示，首次展示之后3天之后自动消失
            val lastNoteReviewShowTime =
                WithoutAccountPrefs.getLong(
                    Evernote.getAppContext(),
                    account.accountInfo.getUserId().toString() + "_KEY_LAST_SHOW_NOTE_REVIEW_TIME",
                    System.currentTimeMillis()
                )
            // A missing timestamp defaults to now, so the badge shows; the window is 3 days,
            // 259,200,000 ms, and the tab observer rewrites the timestamp each time index 3 is
            // selected.
            if (System.currentTimeMillis() - lastNoteReviewShowTime <= 3 * 24 * 3600 * 1000) {
                (findViewCached(R.id.iv_note_review_new) as ImageView).visibility =
                    View.VISIBLE
            } else {
                (findViewCached(R.id.iv_note_review_new) as ImageView).visibility =
                    View.GONE
                // Once the window has passed the hide flag is stored, so later refreshes take the
                // first branch without reading the time.
                WithoutAccountPrefs.putBoolean(
                    Evernote.getAppContext(),
                    account.accountInfo.getUserId().toString() + "_KEY_HIDE_NOTE_REVIEW",
                    true
                )
            }
        }

        //查询钱包以及转写数据
        if (!account.accountInfo.isBusinessUser() &&
            account.accountInfo.canPurchaseUpgrade()
        ) {
            // Four wallet loads run under the same condition as isWalletVisible, so business
            // accounts and accounts that can't buy upgrades skip them.
            WalletManager.getInstance().loadBalances()
            WalletManager.getInstance().loadAvailableTime()
            WalletManager.getInstance().loadPasscodeSetting()
            WalletManager.getInstance().loadAccountInfo()
        }

        // The student "new" label shows until the certify click sets the flag.
        findViewCached(R.id.student_certify_text_new)?.apply {
            visibility = if (!account.accountInfo.isShowStudentCertify()) View.VISIBLE else View.GONE
        }

        // Visibility here follows isEnUser, while the dialog callback in onItemClick uses
        // shouldShowMigrateTip.
        findViewCached(R.id.en_migrate_yxbj_layout)?.apply {
            visibility = if (ENMigrateTipDialog.isEnUser()) View.VISIBLE else View.GONE
        }
    }

    /**
     * Public entry point to recount unread messages without a full refresh.
     */
    fun refreshUnreadMessages() {
        WebSocketDb.countUnread(MessageBadgeListener(this))
    }

    /**
     * Shared rule for the wallet and transcriptions rows.
     */
    private fun isWalletVisible(): Boolean {
        return (!account.accountInfo.isBusinessUser() &&
                account.accountInfo.canPurchaseUpgrade())
    }

    /**
     * Builds the tier carousel intent for this account; showTire goes to the builder, and isNew
     * adds the A/B plan extra only for BASIC accounts.
     */
    fun openAccountSettings(from: String, showTire: Boolean, isNew: Boolean = false) {
        var intent = EvernoteUtils.buildTierCarouselIntent(account, mActivity, null, from,showTire)
        if (isNew && ServiceLevel.BASIC == account.accountInfo.getServiceLevel()) {
            intent.putExtra(
                "extra_tire_abtest",
                ABTestId.TIRE_TEST_ID.planType.plan
            )
        }
        startActivity(intent)
    }

    /**
     * Business accounts get a two-item list, business and personal, both filled from this
     * account's info and refreshed; other accounts have the list hidden.
     */
    private fun refreshAccountCard() {
        updateAvatar()
        if (account.accountInfo.isBusinessUser()) {
            (findViewCached(R.id.mine_area_account_list) as ConstraintLayout).visibility =
                    View.VISIBLE

            (findViewCached(R.id.mine_account_list_item_business) as AccountItemComponent).mName = (account.accountInfo.getFullName())
            (findViewCached(R.id.mine_account_list_item_personal) as AccountItemComponent).mName = (account.accountInfo.getFullName())

            (findViewCached(R.id.mine_account_list_item_business) as AccountItemComponent).setMAvatar("")
            (findViewCached(R.id.mine_account_list_item_personal) as AccountItemComponent).setMAvatar("")


            (findViewCached(R.id.mine_account_list_item_business) as AccountItemComponent).mEmail = (
                account.accountInfo.getBusinessName()
            )

            (findViewCached(R.id.mine_account_list_item_personal) as AccountItemComponent).mEmail = (
                account.accountInfo.getEmail()
            )

            (findViewCached(R.id.mine_account_list_item_business) as AccountItemComponent).isChecked = (
                account.isExpired()
            )

            (findViewCached(R.id.mine_account_list_item_personal) as AccountItemComponent).isChecked = (
                account.isPersonal()
            )

            (findViewCached(R.id.mine_account_list_item_business) as AccountItemComponent).setBusiness(
                true
            )

            (findViewCached(R.id.mine_account_list_item_personal) as AccountItemComponent).setBusiness(
                false
            )

            (findViewCached(R.id.mine_account_list_item_business) as AccountItemComponent).refresh()
            (findViewCached(R.id.mine_account_list_item_personal) as AccountItemComponent).refresh()

            (findViewCached(R.id.mine_account_list_item_personal) as AccountItemComponent).setOnClickListener{
                // Click listeners are set again on every refresh; each replaces the previous one
                // on the same view.
                onSyncPersonal()
            }
            (findViewCached(R.id.mine_account_list_item_business) as AccountItemComponent).setOnClickListener {
                // Goes through the same checked test as the companion click helper.
                onSyncBusiness()
            }
        } else {
            (findViewCached(R.id.mine_area_account_list) as ConstraintLayout).visibility =
                    View.GONE
        }
        // 云笔记号
        (findViewCached(R.id.mine_yx_homepage) as TextView).visibility =
                if (UserInfoManager.isLoggedIn() && ConfigManager.getInstance()
                        .getValue("discovery_feed_visible", true) as Boolean
                ) View.VISIBLE else View.GONE

        //展示卡片
        initCardView()
    }

    /**
     * Sets the tier title, icon, card colours, upgrade button and rights list from userCardUi.
     */
    private fun initCardView() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "MineFragment" + ("initCardView userCardUi==null:" + (userCardUi == null) + "  "))
        }
        //生成卡片userCardUi
        if(userCardUi == null || userCardUi!!.serviceLevel!=AccountUtils.defaultAccount()
                .accountInfo.getServiceLevel()){
            // Logged only when the tier card is about to be rebuilt.
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "MineFragment" + "生成userCardUi  serviceLevel = ${AccountUtils.defaultAccount().accountInfo.getServiceLevel()}")
            }
            // The new card comes from TierCardFactory; the check above keeps it cached while the
            // service level is unchanged.
            userCardUi = TierCardFactory.getTierCards()
        }
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "MineFragment" + "initCardView userCardUi=$userCardUi")
        }
        //设置tier主标题
        (findViewCached(R.id.mine_account_type)
                as TextView).text = if (account.accountInfo.isSuperVip()) {
            // Super VIP overrides the level title whatever the service level.
            getString(R.string.master)
        } else {
            // Used as a value without an else branch, so every ServiceLevel constant needs its own
            // branch here.
            when (account.accountInfo.getServiceLevel()) {
                ServiceLevel.BASIC -> getString(R.string.redesign_account_basic)
                ServiceLevel.PLUS -> getString(R.string.redesign_account_plus)
                ServiceLevel.PREMIUM -> {
                    // A business account for which isExpired() is true shows the business name
                    // instead of a level title.
                    if (account.accountInfo.isBusinessUser() && account.isExpired()) {
                        account.accountInfo.getBusinessName()
                    } else {
                        getString(R.string.redesign_account_premium)
                    }
                }
                ServiceLevel.PRO -> getString(R.string.redesign_account_pro)
                ServiceLevel.BUSINESS -> getString(R.string.redesign_account_business)
                // PLUS_MINUS shares the basic title.
                ServiceLevel.PLUS_MINUS -> getString(R.string.redesign_account_basic)
            }
        }
        //设置tier icon
        userCardUi?.userLevelIcon?.let {
            // Business accounts with isExpired() true get no tier icon, which clears any earlier
            // one.
            val tierIcon: Drawable? = if(account.accountInfo.isBusinessUser() && account.isExpired()){
                null
            }else {
                // Bounds are set to the drawable's minimum size.
                resources.getDrawable(it, null).also {
                    it.setBounds(0, 0, it.minimumWidth, it.minimumHeight)
                }
            }
            (findViewCached(R.id.iv_account_premium) as ImageView).setImageDrawable(tierIcon)
        }
        //更新卡片
        userCardUi?.apply {
            //设置卡片背景
            (findViewCached(R.id.iv_user_card_bg) as ImageView)
                    .setImageResource(cardBg)
            //设置用户名
            (findViewCached(R.id.mine_user_name) as TextView)
                    .setTextColor(resources.getColor(userNameTextColor))
            //设置开始使用时间
            (findViewCached(R.id.mine_user_start_time) as TextView)
                    .setTextColor(resources.getColor(userUseTimeTextColor))
            //设置账户等级
            (findViewCached(R.id.mine_account_type) as TextView)
                    .setTextColor(resources.getColor(userLevelDescColor))
            //升级高级会员按钮可见
            (findViewCached(R.id.mine_btn_account_upgrade) as CardView)
                    .visibility = if (upgradeButtonUi!=null) View.VISIBLE else View.GONE
            //设置升级高级会员按钮
            upgradeButtonUi?.apply {
                //设置按钮背景
                (findViewCached(R.id.mine_btn_account_upgrade) as CardView)
                        .setCardBackgroundColor(resources.getColor(backgroundColor))
                //设置按钮图片
                (findViewCached(R.id.iv_upgrade_icon) as ImageView)
                        .setImageResource(iconRes)
                //设置按钮文字
                (findViewCached(R.id.upgrade_text) as TextView)
                        .setTextColor(resources.getColor(textColor))
            }
            //展示卡片权益
            (findViewCached(R.id.rv_card_rights) as RecyclerView)
                    .layoutManager = LinearLayoutManager(
                        mActivity,
                        LinearLayoutManager.HORIZONTAL,
                        false)
            (findViewCached(R.id.rv_card_rights) as RecyclerView)
                    .adapter = CardRightsIconAdapter(mActivity, userCardRightsList).apply {
                // Rights icon clicks go to a listener bound to this fragment.
                itemClickListener = CardRightsClickLambda(this@MineFragment)
            }
            // The spacing needs the list's laid-out width, so it is computed after layout.
            updateCardRightsLayout()
            (findViewCached(R.id.iv_more_rights) as ImageView)
                .imageTintList = ColorStateList.valueOf(resources.getColor(rightsForMore.bottomArrowTintColor))
        }

    }

    /**
     * Hides the sync progress bar and shows the account's current sync status message; it is
     * called after any sync result.
     */
    private fun updateSyncStatus() {
        (findViewCached(R.id.mine_btn_sync_pb) as ProgressBar)
            .visibility = View.GONE
        (findViewCached(R.id.mine_btn_sync_desc) as TextView)
            .text = account.accountInfo.getSyncStatus().statusMsg
    }

    /**
     * Builds the label as versionName plus at most one suffix, the first true flag among camera
     * (CI), trial-expired (Dev) and debug (Beta); camera or debug also append <build/hash>.
     */
    internal fun updateVersion() {
        var updateText = ""
        // Any exception keeps the text assembled so far and prints the trace; the row is still set
        // below.
        try {
            updateText =
                mActivity.packageManager
                    ?.getPackageInfo(mActivity.packageName, 0)
                    ?.versionName
                    ?: ""
            // For a version V with the camera feature on the label becomes "V CI", and the branch
            // below then adds the build info.
            updateText = if (AccountUtils.features().isCameraFeatureEnabled()) {
                "$updateText CI"
            } else if (AccountUtils.features().isTrialExpired()) {
                "$updateText Dev"
            } else if (AccountUtils.features().isDebugFeatureEnabled()) {
                "$updateText Beta"
            } else {
                updateText
            }
            // The trial-expired case gets the Dev suffix but no build info.
            if (AccountUtils.features().isCameraFeatureEnabled() || AccountUtils.features().isDebugFeatureEnabled()) {
                val buildInfo = BuildInfo.getInstance(Evernote.getAppContext())
                val build = mActivity.resources.getString(R.string.build,
                    buildInfo.getValue(
                        BuildInfo.Section.BUILD,
                        BuildInfo.Key.REVISION
                    )
                )
                val gitHash = buildInfo.getValue(
                    BuildInfo.Section.BUILD, BuildInfo.Key.GIT_HASH
                )
                // For example "V CI <build R/H>" when the build string formats as "build R" and
                // the hash is H.
                updateText = "$updateText <$build/$gitHash>"
            }
        } catch (e: Exception) {
            // No rethrow, so the version row always shows whatever was built.
            e.printStackTrace()
        }
        (findViewCached(R.id.mine_current_version) as TextView).text =
                mActivity.resources.getString(
                    R.string.version_number, updateText
                )
    }

    /**
     * Spaces the rights icons evenly across the list width on the next layout pass; it runs on
     * each card refresh and configuration change.
     */
    private fun updateCardRightsLayout(){
        userCardUi?.apply {
            (findViewCached(R.id.rv_card_rights) as RecyclerView)
                .viewTreeObserver.addOnGlobalLayoutListener(object:ViewTreeObserver.OnGlobalLayoutListener{
                // Removes itself on the first call, so the spacing is computed once per call to
                // this method.
                override fun onGlobalLayout() {
                    (findViewCached(R.id.rv_card_rights) as RecyclerView)
                        .viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // Integer arithmetic: width 1000 px, 4 items, 40 dp as 120 px gives (1000 -
                    // 480) / 4 = 130 px to the right of each icon.
                    val interval = ((findViewCached(R.id.rv_card_rights) as RecyclerView).width -
                            40.dpToPx() * userCardRightsList.size)  /  userCardRightsList.size
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "MineFragment" + ("[card] refreshCardRightsListInterval rv_card_rights.width=" +
                                "${(findViewCached(R.id.rv_card_rights) as RecyclerView).width} interval=$interval"))
                    }

                    //为item添加分界线的方式实现item间隔
                    val itemDecoration:RecyclerView.ItemDecoration = object : RecyclerView.ItemDecoration() {
                        override fun getItemOffsets(
                            outRect: Rect,
                            view: View,
                            parent: RecyclerView,
                            state: RecyclerView.State
                        ) {
                            super.getItemOffsets(outRect, view, parent, state)
                            // Only the right edge is offset; left, top and bottom stay zero.
                            outRect.right = interval
                        }
                    }

                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "MineFragment" + ("[card] refreshCardRightsListInterval itemDecorationCount=" +
                                "${(findViewCached(R.id.rv_card_rights) as RecyclerView).itemDecorationCount}"))
                    }
                    (findViewCached(R.id.rv_card_rights) as RecyclerView).apply {
                        // Existing decorations are removed first so repeated calls, such as one
                        // per configuration change, don't stack the offsets.
                        if (itemDecorationCount > 0){
                            for (i in 0 until itemDecorationCount) {
                                removeItemDecorationAt(i)
                            }
                        }
                        // Adding a decoration makes the list lay out again with the new offset.
                        addItemDecoration(itemDecoration)
                    }
                }
            })
        }

    }

    /**
     * A non-empty URL is loaded with the account's auth token as a header and the default card
     * image as placeholder; an empty URL or an exception while starting the load sets the default
     * as the background resource.
     */
    internal fun loadBackground(backgroundUrl: String?){
        if(!backgroundUrl.isNullOrEmpty()){
            try {
                AvatarLoader.loadWithHeaders(
                        (findViewCached(R.id.mine_bg_image) as ImageView),
                        mapOf(Pair(
                            "auth",
                            account.authToken
                        )),
                        backgroundUrl,
                        R.drawable.card_mine_default_bg)
            }catch (e: java.lang.Exception){
                (findViewCached(R.id.mine_bg_image) as ImageView).setBackgroundResource(R.drawable.card_mine_default_bg)
            }

        }else{
            (findViewCached(R.id.mine_bg_image) as ImageView).setBackgroundResource(R.drawable.card_mine_default_bg)
        }
    }

    /**
     * Picks the next account; if it is already active the activity is pointed at it, otherwise it
     * becomes the active account; then MineFragmentRunnable.instance is posted on the handler.
     */
    private fun switchAccount() {
        var a = AccountUtils.accountManager().getNextAccount(account)

        // Compares with the manager's active account, which can differ from the account this
        // fragment shows.
        if (AccountUtils.accountManager().getActiveAccount() == a) {
            mActivity.setAccount(a, true)
        } else {
            AccountUtils.accountManager().setActiveAccount(a)
        }
        mHandler.post(
            MineFragmentRunnable.instance
        )
    }

    /**
     * Logged-in users get their profile avatar; everyone else gets the active account's photo.
     */
    private fun updateAvatar() {
        (findViewCached(R.id.mine_user_avatar) as AvatarImageView)
            .apply {
                loadAvatar(
                    if (UserInfoManager.isLoggedIn())
                        UserInfoManager.getInstance().userInfo.avatarUrl
                    else AccountUtils.accountManager().getActiveAccount().accountInfo.getPhotoUrl()
                )
            }
        (findViewCached(R.id.mine_user_avatar_badge) as ImageView).visibility =
                if (account.accountInfo.isBusinessUser() && account.isExpired()) View.VISIBLE else View.GONE
    }

    /**
     * An account change redraws only the account card, not the whole page.
     */
    override fun onActiveAccountChanged(activeAccount: Account2) {
        updateSyncStatusAndServiceLevel()
    }

    /**
     * Refreshes the account card, including avatar, list and tier card.
     */
    private fun updateSyncStatusAndServiceLevel() {
        refreshAccountCard()
    }

    /**
     * Registers the wallet and membership listeners and watches the tab index; the listeners are
     * removed in onDestroy.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        WalletManager.getInstance().addBalanceListener(this)
        WalletManager.getInstance().addSelectionListener(this)

        MembershipManager.getInstance().addListener(MembershipType.MATERIAL_VIP, this)

        //刷新管理页面数据
        val tabIndexViewModel = activity?.let {
            // Activity-scoped, so it shares the tab index the activity publishes; the !! below
            // throws if there is no activity.
            ViewModelProvider(
                it, ViewModelProvider.AndroidViewModelFactory.getInstance(Evernote.getInstance())
            ).get(MainTabIndexModel::class.java)
        }
        // Runs on tab changes while this view exists. A null index or any index other than 3
        // stops the ad pager: the
        // page callback is unregistered and pending scrolls are removed.
        tabIndexViewModel!!.tabIndex.observe(viewLifecycleOwner) { tabIndex ->
                if (tabIndex == null || tabIndex != 3) {
                    // Unregistering an already removed callback, or removing a runnable that isn't
                    // posted, is harmless, so leaving the tab twice is fine.
                    adPageCallback?.let {
                        (findViewCached(R.id.mine_area_ad) as ViewPager2).unregisterOnPageChangeCallback(
                            it
                        )
                    }
                    (findViewCached(R.id.mine_area_ad) as ViewPager2).removeCallbacks(
                        adScrollRunnable
                    )
                } else {
                    // Refresh runs first because on the first visit it is what creates
                    // adPageCallback and the pager adapter that the next steps rely on.
                    refreshContent()
                    // Null until the carousel has more than one ad, so single-ad pages register no
                    // callback.
                    adPageCallback?.let {
                        (findViewCached(R.id.mine_area_ad) as ViewPager2).registerOnPageChangeCallback(
                            it
                        )
                    }
                    (findViewCached(R.id.mine_area_ad) as ViewPager2).removeCallbacks(
                        adScrollRunnable
                    )
                    (findViewCached(R.id.mine_area_ad) as ViewPager2).postDelayed(
                        adScrollRunnable,
                        4000L
                    )

                    //刷新红点
                    WithoutAccountPrefs.putLong(
                        Evernote.getAppContext(),
                        account.accountInfo.getUserId().toString() + "_KEY_LAST_SHOW_NOTE_REVIEW_TIME",
                        System.currentTimeMillis()
                    )
                }
            }
    }

    /**
     * The cast throws if the host activity is not the expected activity type.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Every mActivity use in this class relies on this assignment.
        mActivity = activity as EvernoteFragmentActivity
    }

    /**
     * A new width, for example after rotation, changes the rights spacing, so it is recomputed.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateCardRightsLayout()
    }

    /**
     * Removes exactly the three listeners added in onActivityCreated.
     */
    override fun onDestroy() {
        super.onDestroy()
        WalletManager.getInstance().removeBalanceListener(this)
        WalletManager.getInstance().removeSelectionListener(this)
        MembershipManager.getInstance().removeMaterialListener(this)
    }

    /**
     * Shows the transcription quota; the balance is inserted into the string resource and rendered
     * as HTML.
     */
    override fun onSelected(index: Int, balance: String?) {
        (findViewCached(R.id.transcriptions_desc) as TextView).text =
                Html.fromHtml(
                    resources.getString(R.string.transcriptions_quota, balance)
                )
    }

    /**
     * The first argument holds the balance amount: the row stays visible only if it parses to a
     * number above zero, so "12.5" can show it while "0", "" or "abc" hide it.
     */
    override fun onBalanceChanged(index: String?, balance: String?) {
        if (runCatching {
                // runCatching turns a parse failure into false, so non-numeric input hides the row
                // instead of throwing.
                index != null && index.length > 0 && index.toDouble() > 0.0
            }.getOrDefault(false).not()
        ) {
            (findViewCached(R.id.wallet_layout) as RelativeLayout).visibility = View.GONE
            return
        }

        (findViewCached(R.id.wallet_layout) as RelativeLayout).visibility =
                if (isWalletVisible()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

        (findViewCached(R.id.wallet_desc) as TextView).text =
                Html.fromHtml(
                    resources.getString(
                        R.string.current_balance,
                        index + resources.getString(R.string.ever_coin)
                    )
                )
    }

    /**
     * Required by MembershipListener; membership changes cause no update here.
     */
    override fun onMembershipChanged(membership: Membership, isExpiredMembership: Boolean) {
    }

    /**
     * Clears both static fields so the post-payment check does not run again, then refreshes only
     * while the fragment is added.
     */
    fun onServiceLevelChecked() {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "account.info().isSuperVip now? ${account.accountInfo.isSuperVip()}")
        }
        payedIntentServiceLevel = null
        payedIntentSuperVip = null
        // The callback can arrive after the fragment was removed, hence the isAdded check.
        if (isAdded) refreshContent()
    }

    /**
     * Does nothing when the banner view can't be found, for example after the view is destroyed.
     */
    fun setBannerRedeemVisible(isPromotionVisible: Boolean) {
        findViewCached(R.id.banner_redeem_7_day_pro_container)?.let {
            it.visibility = if (isPromotionVisible) View.VISIBLE else View.GONE
        }
    }

    @SuppressLint("CheckResult")
    class MessageBadgeListener(private val mineFragment: MineFragment) : WebSocketDb.CountCallback {
        override fun onCount(i: Int) {
            // A detached fragment is skipped; without a view, findViewCached returns null and the
            // safe call does nothing.
            if (mineFragment.isDetached) return
            mineFragment
                .run {
                    findViewCached(R.id.mine_msg_dot)
                        ?.apply {
                             // Any count above zero shows the dot; zero or a negative count hides
                             // it.
                             visibility = if (i > 0) View.VISIBLE else View.GONE
                        }
                }
        }
    }

}
