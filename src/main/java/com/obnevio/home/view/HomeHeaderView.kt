/*
 * Builds the home screen header: it inflates one layout, gives every entry card in both the
 * scrolling row and the landscape row the same click handler, and shows or hides entries from
 * remote config values and the state of the current account. Each constructor runs initViews,
 * which applies the fixed config rules and then calls setCardLP. setCardLP sizes the cards, picks
 * which row is shown, sets the name, avatar and top banner, and loads remote cover images with
 * Glide. onClick routes each view id to an activity, deep link or web page and logs Tracker
 * events. The fields cardWidth, hasBanner and bannerDeepLink carry state between layout, banner
 * refresh and clicks, and a pre-draw listener plays a slide-in at most once every 24 hours.
 */
package com.obnevio.home.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.client.Account2
import com.evernote.client.SessionManager as AccountListenerRegistry
import com.evernote.client.tracker.Tracker
import com.evernote.task.ui.activity.TaskHomeActivity
import com.evernote.task.util.AndroidUtils
import com.evernote.ui.AccountInfoPreferenceFragment
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.HomePageActivity
import com.evernote.ui.PromotionPreferenceFragment
import com.evernote.ui.WebActivity
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.skittles.Skittle
import com.evernote.ui.templates.gallery.TemplateGalleryActivity
import com.evernote.util.ActivityUtils
import com.evernote.util.AccountUtils
import com.evernote.util.TabletUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.clipper.ClipperNoteActivity
import com.obnevio.common.views.ReboundHorizontalScrollView
import com.obnevio.discoveryinxiang.util.UserInfoManager
import com.obnevio.everheadset.SoldeLioManager
import com.obnevio.everheadset.ui.SoldeLioCoreActivity
import com.obnevio.everheadset.ui.SoldeLioEntranceActivity
import com.obnevio.ralverix.RalveRixActivity
import com.obnevio.ralverix.notebook.NotebookDispatchRunnable
import com.obnevio.calrazo.helper.CalraZoLauncher
import com.obnevio.everreccard.helper.EverRecCardUtils
import com.obnevio.everscan.ui.EverScanActivity
import com.obnevio.library.LibraryActivity
import com.obnevio.main.activity.MainActivity
import com.obnevio.space.VelviTraActivity
import com.obnevio.task.builtin.bindTaskCountViews
import com.obnevio.utils.DarkModeUtils
import com.obnevio.utils.QuickNoteHelper
import app.print.ToastUtils2
import com.obnevio.utils.WithoutAccountPrefs
import ocr.OcrEngine
import app.ai.AiTextHelper
import app.util5.getWindowManager
import screen.ScreenUtils
import app.config2.ConfigManager
import app.image.ServiceLevel
import deeplink.DeepLinkHelper
import paywall.PayWallDiscountHelper
import org.json.JSONObject

/**
 * Acts as its own click listener for all entries and as an account registry listener. callback()
 * posts a NotebookDispatchRunnable to this view's message queue, so that work runs on the UI
 * thread after the current message finishes.
 */
@SuppressLint("SetTextI18n")
class HomeHeaderView : RelativeLayout, View.OnClickListener, AccountListenerRegistry.Listener {
    /**
     * Read only by the tire click when hasBanner is false. A null or empty value sends the user to
     * the upgrade carousel, and any other value is opened as a deep link or ad web page.
     * setTireIcon resets it to an empty string each time it shows the local fallback icon.
     */
    private var bannerDeepLink: String? = null
    /**
     * Card width in pixels, computed in setCardLP and 0 before that runs. setGridVisibility also
     * reads it to estimate the row width, and the slide animation uses it as its starting offset.
     */
    private var cardWidth: Int = 0
    /**
     * Preference key that holds the epoch milliseconds of the last slide animation.
     * PreDrawSlideListener writes it and initViews compares against it.
     */
    val animTimeKey = "HOME_HEADER_ANIM_TIME"
    /**
     * Becomes true only when refreshTireBanner finds a non-empty remote banner URL. The tire click
     * then opens the registry's userStoreUrl instead of bannerDeepLink. Nothing in this class sets
     * it back to false.
     */
    private var hasBanner: Boolean = false
    private val audioKey = "home_audio"

    /**
     * Resolved again on every access rather than cached, so each use sees whatever account
     * AccountUtils reports at that moment.
     */
    private val defaultAccount: Account2
        get() = AccountUtils.defaultAccount()

    /**
     * All three constructors call initViews, so the header is inflated, sized and filled during
     * construction, before it is attached to a window.
     */
    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    /**
     * The order matters. Inflation must come before any findViewById call, and the config-driven
     * visibility is applied before setCardLP. setCardLP can then change some of those results
     * again; for example, loadPromotionBanner hides promotion cards that are set visible here when
     * promotions are disabled or the account is not eligible.
     */
    private fun initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.home_header_view, this, true)
        // Every id below must exist in the layout as the cast type, or construction throws. The
        // portrait and landscape variants of one entry are not always the same widget type
        // (calrazo is a FrameLayout, calrazo_land a LinearLayout).
        for (view in arrayOf(
            findViewById(R.id.icon_home_header_tire) as ImageView,
            findViewById(R.id.icon_home_header_ocr) as ImageView,
            findViewById(R.id.home_header_view_avatar) as AvatarImageView,
            findViewById(R.id.home_header_view_name) as TextView,
            findViewById(R.id.home_header_view_velvitra) as LinearLayout,
            findViewById(R.id.home_header_view_task) as FrameLayout,
            findViewById(R.id.home_header_view_material) as FrameLayout,
            findViewById(R.id.home_header_view_ralverix) as FrameLayout,
            findViewById(R.id.home_header_view_everscan) as FrameLayout,
            findViewById(R.id.home_header_view_headset) as FrameLayout,
            findViewById(R.id.home_header_view_academy) as FrameLayout,
            findViewById(R.id.home_header_view_peltelio) as FrameLayout,
            findViewById(R.id.home_header_view_template) as LinearLayout,
            findViewById(R.id.home_header_view_mindmap) as FrameLayout,
            findViewById(R.id.home_header_view_clipper) as FrameLayout,
            findViewById(R.id.home_header_view_promotion) as LinearLayout,
            findViewById(R.id.home_header_view_calrazo) as FrameLayout,
            findViewById(R.id.home_header_view_ever_headphone) as FrameLayout,
            findViewById(R.id.home_header_view_audio) as FrameLayout,
            findViewById(R.id.home_header_view_velvitra_land) as LinearLayout,
            findViewById(R.id.home_header_view_task_land) as FrameLayout,
            findViewById(R.id.home_header_view_material_land) as FrameLayout,
            findViewById(R.id.home_header_view_ralverix_land) as FrameLayout,
            findViewById(R.id.home_header_view_everscan_land) as FrameLayout,
            findViewById(R.id.home_header_view_headset_land) as FrameLayout,
            findViewById(R.id.home_header_view_academy_land) as FrameLayout,
            findViewById(R.id.home_header_view_peltelio_land) as FrameLayout,
            findViewById(R.id.home_header_view_template_land) as LinearLayout,
            findViewById(R.id.home_header_view_mindmap_land) as FrameLayout,
            findViewById(R.id.home_header_view_clipper_land) as FrameLayout,
            findViewById(R.id.home_header_view_promotion_land) as LinearLayout,
            findViewById(R.id.home_header_view_calrazo_land) as LinearLayout,
            findViewById(R.id.home_header_view_audio_land) as FrameLayout,
            findViewById(R.id.home_header_view_ever_headphone_land) as LinearLayout
        )) {
            // One listener serves every entry, and onClick tells them apart by view id, so a new
            // entry needs both an entry in this array and a branch there.
            view.setOnClickListener(this)
        }
        val showEverScanByConfig: Boolean
        // Despite its name, true here means hide the scan entries. That happens when reviewVersion
        // equals the fixed value, when the hidden flag is set, or when the current account is not
        // a China account or is a business account. For example, a China personal account with the
        // flag false gives false, so the entries stay VISIBLE.
        showEverScanByConfig = if (ConfigManager.getInstance().getValue("reviewVersion", -1) == 2032064) {
            true
        } else {
            var isEmpty = ConfigManager.getInstance().getValue("is_scan_pen_entrance_hidden", false)
            isEmpty = isEmpty || !com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount() || com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isBusinessAccount()
            isEmpty
        }
        val needHiddenScan = if (showEverScanByConfig) View.GONE else View.VISIBLE
        findViewById<FrameLayout>(R.id.home_header_view_everscan)!!.visibility = needHiddenScan
        findViewById<FrameLayout>(R.id.home_header_view_everscan_land)!!.visibility = needHiddenScan
        // The landscape row has a separate holder view for this entry, and it takes the same
        // visibility as the entry.
        val everScanLandHodlerId = findViewById<View>(R.id.home_header_view_everscan_land_holder)
        everScanLandHodlerId!!.visibility = needHiddenScan

        // The result is false on the fixed reviewVersion value. With non-empty config it is the
        // "active" field, and optBoolean returns false if that field is absent. Empty config gives
        // true, and so does any exception. For example, {"active":false} hides both headset cards,
        // while unparsable text throws JSONException and falls back to true, which shows them.
        val showHeadSet = try {
            val isReviewVersion = ConfigManager.getInstance().getValue("reviewVersion", -1) == 2032064
            if (isReviewVersion) {
                false
            } else {
                val headSetConfig = ConfigManager.getInstance().getValue("home_top_earphone_entrance", "")
                if (!TextUtils.isEmpty(headSetConfig)) {
                    val headsetJson = JSONObject(headSetConfig)
                    headsetJson.optBoolean("active")
                } else {
                    true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            true
        }
        val showHeadPhones = if (showHeadSet) View.VISIBLE else View.GONE
        findViewById<FrameLayout>(R.id.home_header_view_headset)!!.visibility = showHeadPhones
        findViewById<FrameLayout>(R.id.home_header_view_headset_land)!!.visibility = showHeadPhones

        // Uses the same rule as the headset entry, read from home_top_course_entrance: false on
        // the fixed reviewVersion value, the "active" field when config is present, and true when
        // config is empty or fails to parse.
        val showCourse = try {
            val isReviewVersion = ConfigManager.getInstance().getValue("reviewVersion", -1) == 2032064
            if (isReviewVersion) {
                false
            } else {
                val courseConfig = ConfigManager.getInstance().getValue("home_top_course_entrance", "")
                if (!TextUtils.isEmpty(courseConfig)) {
                    val courseJson = JSONObject(courseConfig)
                    courseJson.optBoolean("active")
                } else {
                    true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            true
        }
        val showCouses = if (showCourse) View.VISIBLE else View.GONE
        findViewById<FrameLayout>(R.id.home_header_view_academy)!!.visibility = showCouses
        findViewById<FrameLayout>(R.id.home_header_view_academy_land)!!.visibility = showCouses

        // Only the presence of the config decides visibility here. loadPromotionBanner, called
        // later from setCardLP, can still hide these cards based on the promotion switch and the
        // account's eligibility.
        val promotionConfig = ConfigManager.getInstance().getValue("home_promotion", "")
        if (TextUtils.isEmpty(promotionConfig)) {
            findViewById<LinearLayout>(R.id.home_header_view_promotion)!!.visibility = View.GONE
            findViewById<LinearLayout>(R.id.home_header_view_promotion_land)!!.visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.home_header_view_promotion)!!.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.home_header_view_promotion_land)!!.visibility = View.VISIBLE
        }
        val showEverRecByConfig: Boolean
        // Same inverted rule as the scan entry above, but keyed on is_everrec_entrance_hidden and
        // applied to the calrazo cards and their landscape holder.
        showEverRecByConfig = if (ConfigManager.getInstance().getValue("reviewVersion", -1) == 2032064) {
            true
        } else {
            var isEmpty = ConfigManager.getInstance().getValue("is_everrec_entrance_hidden", false)
            isEmpty = isEmpty || !com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount() || com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isBusinessAccount()
            isEmpty
        }
        val needHiddenEverRec = if (showEverRecByConfig) View.GONE else View.VISIBLE
        findViewById<FrameLayout>(R.id.home_header_view_calrazo)!!.visibility = needHiddenEverRec
        findViewById<LinearLayout>(R.id.home_header_view_calrazo_land)!!.visibility = needHiddenEverRec
        val everRecLandHodlerId = findViewById<View>(R.id.home_header_view_calrazo_land_holder)
        everRecLandHodlerId!!.visibility = needHiddenEverRec
        // Defaults to false, so the ever_headphone entries and their holder stay visible unless
        // config explicitly hides them.
        val hiddenOnConifg = ConfigManager.getInstance().getValue("is_everbuds_entrance_hidden", false)
        val visibilitySoldeLio = if (hiddenOnConifg) View.GONE else View.VISIBLE
        findViewById<FrameLayout>(R.id.home_header_view_ever_headphone)!!.visibility = visibilitySoldeLio
        findViewById<LinearLayout>(R.id.home_header_view_ever_headphone_land)!!.visibility = visibilitySoldeLio
        val soldeLioLandHodlerId = findViewById<View>(R.id.home_header_view_ever_headphone_land_holder)
        soldeLioLandHodlerId!!.visibility = visibilitySoldeLio
        // Defaults to true, so the clipper entries show unless config turns them off.
        val enable = ConfigManager.getInstance().getValue("clip_note_list_entrance_enable", true)
        findViewById<FrameLayout>(R.id.home_header_view_clipper_land)!!.visibility = if (enable) View.VISIBLE else View.GONE
        findViewById<FrameLayout>(R.id.home_header_view_clipper)!!.visibility = if (enable) View.VISIBLE else View.GONE
        // setCardLP must run after inflation because it looks up and resizes the inflated cards.
        // It also fills cardWidth, which the slide animation below reads when it fires.
        setCardLP()
        //一天内最多播放一次滑动动画
        if (System.currentTimeMillis() - AppPreferences.getDefaultPreferences().getLong(animTimeKey, 0L) > 86400000) {
            val view = findViewById<LinearLayout>(R.id.home_header_container)
            // The listener runs just before the first draw, so the container is moved up before
            // the user ever sees it in its resting place.
            view?.viewTreeObserver?.addOnPreDrawListener(PreDrawSlideListener(view, this))
        }
    }

    /**
     * Hides the icon and returns when promotions are off or the account is not eligible. For
     * paying users with hidden true, it also hides the icon for non-pro users, and for pro users
     * only when they are premium recurring and their SKU contains "year". Every other case falls
     * through to the local drawable. For example, a pro user on a monthly SKU with hidden true
     * still sees the icon, and hidden false always reaches the show path once the eligibility
     * check passes.
     */
    private fun setTireIcon(icon_home_header_tire: ImageView?, hidden: Boolean) {
        val service = defaultAccount.accountInfo.currentSku
        if (!PromotionPreferenceFragment.isPromotionEnabled() || !defaultAccount.accountInfo.isEligibleForPromotion) {
            icon_home_header_tire?.visibility = View.GONE
            return
        }
        if (defaultAccount.accountInfo.isPayingUser) {
            if (defaultAccount.accountInfo.isPro) {
                if (defaultAccount.accountInfo.isPro && defaultAccount.accountInfo.isPremiumRecurring && !TextUtils.isEmpty(service)) {
                    if (service.contains("year")) {
                        if (hidden) {
                            icon_home_header_tire?.visibility = View.GONE
                            return
                        }
                    }
                }
            } else if (hidden) {
                icon_home_header_tire?.visibility = View.GONE
                return
            }
        }
        bannerDeepLink = ""
        icon_home_header_tire?.let {
            // Replaces any layout params from the XML with new wrap_content LinearLayout params,
            // so margins or fixed sizes set on this view are lost here.
            it.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            it.setImageResource(R.drawable.icon_home_header_tire)
            it.visibility = View.VISIBLE
        }
    }

    /**
     * Shows the icon only when course config is present, promotions are enabled and the account is
     * eligible. It then loads the dark or light URL from the "3x" object. If "3x" is missing,
     * optJSONObject returns null and the next call throws; the catch prints the error and leaves
     * the icon visible with no new image.
     */
    private fun loadCourseIcon(icon: ImageView?) {
        if (icon == null) {
            return
        }
        val config = ConfigManager.getInstance().getValue("home_top_course_entrance", "")
        if (!TextUtils.isEmpty(config) && PromotionPreferenceFragment.isPromotionEnabled()) {
            if (defaultAccount.accountInfo.isEligibleForPromotion) {
                icon.visibility = View.VISIBLE
            } else {
                icon.visibility = View.GONE
                return
            }
        } else {
            icon.visibility = View.GONE
            return
        }
        try {
            val courseJson = JSONObject(config)
            val picJson = courseJson.optJSONObject("3x")
            val darkUrl = picJson.optString("dark")
            val lightUrl = picJson.optString("light")
            // In dark mode an empty dark URL falls back to the light URL. An empty light URL is
            // still passed to Glide.
            if (DarkModeUtils.isDarkMode()) {
                if (darkUrl.isNotEmpty()) {
                    Glide.with(context).load(darkUrl).into(icon)
                    return
                }
            }
            Glide.with(context).load(lightUrl).into(icon)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The parameter is a config key. The local val of the same name shadows it and holds the JSON
     * text read with that key. Visibility is set before parsing, so malformed JSON leaves the icon
     * visible with whatever image it already had.
     */
    private fun loadCoverIcon(icon: ImageView?, config: String) {
        if (icon == null) {
            return
        }
        val config = ConfigManager.getInstance().getValue(config, "")
        if (!TextUtils.isEmpty(config)) {
            icon.visibility = View.VISIBLE
        } else {
            icon.visibility = View.GONE
            return
        }
        try {
            val courseJson = JSONObject(config)
            val picJson = courseJson.optJSONObject("3x")
            // The current theme name is the key inside "3x". A missing "3x" object gives a null
            // URL, which is passed to Glide as is.
            val url = picJson?.optString(DarkModeUtils.getThemeName())
            Glide.with(context).load(url).into(icon)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same steps as loadCoverIcon with the fixed key home_ever_pen_cover_icon.
     */
    private fun loadRalveRixIcon(icon: ImageView?) {
        if (icon == null) {
            return
        }
        val config = ConfigManager.getInstance().getValue("home_ever_pen_cover_icon", "")
        if (!TextUtils.isEmpty(config)) {
            icon.visibility = View.VISIBLE
        } else {
            icon.visibility = View.GONE
            return
        }
        try {
            val courseJson = JSONObject(config)
            val picJson = courseJson.optJSONObject("3x")
            val url = picJson?.optString(DarkModeUtils.getThemeName())
            Glide.with(context).load(url).into(icon)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same steps as loadCoverIcon with the fixed key home_everrec_pen_cover_icon, used for the
     * calrazo cards.
     */
    private fun loadEverRecPenIcon(icon: ImageView?) {
        if (icon == null) {
            return
        }
        val config = ConfigManager.getInstance().getValue("home_everrec_pen_cover_icon", "")
        if (!TextUtils.isEmpty(config)) {
            icon.visibility = View.VISIBLE
        } else {
            icon.visibility = View.GONE
            return
        }
        try {
            val courseJson = JSONObject(config)
            val picJson = courseJson.optJSONObject("3x")
            val url = picJson?.optString(DarkModeUtils.getThemeName())
            Glide.with(context).load(url).into(icon)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same steps as loadCoverIcon with the fixed key home_scan_pen_cover_icon, used for the
     * everscan cards.
     */
    private fun loadTelmeRoIcon(icon: ImageView?) {
        if (icon == null) {
            return
        }
        val config = ConfigManager.getInstance().getValue("home_scan_pen_cover_icon", "")
        if (!TextUtils.isEmpty(config)) {
            icon.visibility = View.VISIBLE
        } else {
            icon.visibility = View.GONE
            return
        }
        try {
            val courseJson = JSONObject(config)
            val picJson = courseJson.optJSONObject("3x")
            val url = picJson?.optString(DarkModeUtils.getThemeName())
            Glide.with(context).load(url).into(icon)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike the other loaders, both eligibility branches leave the icon GONE. It turns VISIBLE
     * only further down, and only if a URL exists for the current mode.
     */
    private fun loadEarphoneIcon(icon: ImageView?) {
        if (icon == null) {
            return
        }
        val config = ConfigManager.getInstance().getValue("home_top_earphone_entrance", "")
        if (!TextUtils.isEmpty(config) && PromotionPreferenceFragment.isPromotionEnabled()) {
            if (defaultAccount.accountInfo.isEligibleForPromotion) {
                icon.visibility = View.GONE
            } else {
                icon.visibility = View.GONE
                return
            }
        } else {
            icon.visibility = View.GONE
            return
        }

        try {
            val earPhonrJson = JSONObject(config)
            // A missing "3x" object returns with the icon still GONE.
            val picJson = earPhonrJson.optJSONObject("3x") ?: return
            val darkUrl = picJson.optString("dark")
            val lightUrl = picJson.optString("light")

            // In light mode, or in dark mode with an empty dark URL, only a non-empty light URL
            // shows the icon. For example, in light mode with an empty light URL the icon stays
            // hidden.
            if (DarkModeUtils.isDarkMode()) {
                if (darkUrl.isNotEmpty()) {
                    icon.visibility = View.VISIBLE
                    Glide.with(context).load(darkUrl).into(icon)
                    return
                }
            }

            if (!TextUtils.isEmpty(lightUrl)) {
                icon.visibility = View.VISIBLE
                Glide.with(context).load(lightUrl).into(icon)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Controls the visibility of the container card, not the image. The show event is logged every
     * time the card is shown. setCardLP calls this for the portrait and the landscape card, so
     * each setCardLP run logs two show events when eligible.
     */
    private fun loadPromotionBanner(icon: ImageView?, banner: LinearLayout?) {
        if (icon == null || banner == null) {
            return
        }
        val promotionConfig = ConfigManager.getInstance().getValue("home_promotion", "")
        if (!TextUtils.isEmpty(promotionConfig) && PromotionPreferenceFragment.isPromotionEnabled()) {
            if (defaultAccount.accountInfo.isEligibleForPromotion) {
                Tracker.trackEvent("2020_double_11_promotion", "show_home_ad_cube", "", null)
                banner.visibility = View.VISIBLE
            } else {
                banner.visibility = View.GONE
                return
            }
        } else {
            banner.visibility = View.GONE
            return
        }
        try {
            // The image URLs are the top-level "icon" and "icon_dark" fields, not a "3x" object.
            // Visibility is already set by this point, so a parse failure leaves the banner
            // visible.
            val earPhonrJson = JSONObject(promotionConfig)
            val urlLight = earPhonrJson.optString("icon")
            val urlDark = earPhonrJson.optString("icon_dark")
            if (DarkModeUtils.isDarkMode()) {
                if (urlDark.isNotEmpty()) {
                    Glide.with(context).load(urlDark).into(icon)
                    return
                }
            }
            Glide.with(context).load(urlLight).into(icon)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Shows exactly one of the two rows: the argument goes to the chosen row and the other row is
     * always set GONE. A phone in portrait uses the scrolling grid. A large screen in landscape
     * inside MainActivity whose main fragment has a view also uses the scrolling grid. Every other
     * case compares an estimated row width to the display height.
     */
    private fun setGridVisibility(visibility: Int) {
        if (!ScreenUtils.isLandscape(context) && !(TabletUtils.isTablet() || TabletUtils.isLargeScreenLayout())) {
            findViewById<ReboundHorizontalScrollView>(R.id.home_header_grid).visibility = visibility
            findViewById<LinearLayout>(R.id.home_header_grid_land).visibility = View.GONE
            return
        }
        if ((TabletUtils.isTablet() || TabletUtils.isLargeScreenLayout()) && ScreenUtils.isLandscape(context) && context is MainActivity) {
            val mainFragment = (context as MainActivity).getMainFragment()
            val noteListView = mainFragment?.view
            if (noteListView != null) {
                findViewById<ReboundHorizontalScrollView>(R.id.home_header_grid).visibility = visibility
                findViewById<LinearLayout>(R.id.home_header_grid_land).visibility = View.GONE
                return
            }
        }
        // Six cards plus 20 dp. For example, with cardWidth 200 px at density 2 this gives
        // 200*6+40 = 1240. On a display 1080 px high, 1240 > 1080, so the landscape row is shown
        // and the scrolling grid is hidden.
        val widthWithoutPadding = cardWidth * 6 + AiTextHelper.dpToPx(context, 20)
        if (widthWithoutPadding > getWindowManager(context).defaultDisplay.height) {
            findViewById<ReboundHorizontalScrollView>(R.id.home_header_grid).visibility = View.GONE
            findViewById<LinearLayout>(R.id.home_header_grid_land).visibility = visibility
        } else {
            findViewById<ReboundHorizontalScrollView>(R.id.home_header_grid).visibility = visibility
            findViewById<LinearLayout>(R.id.home_header_grid_land).visibility = View.GONE
        }

    }

    /**
     * A user logged in through UserInfoManager goes to their own home page. Anyone else gets the
     * preference activity opened on the account info fragment through the standard
     * PreferenceActivity show-fragment extra, with the default account attached and CLEAR_TOP set.
     */
    private fun openAccountPage() {
        if (UserInfoManager.isLoggedIn()) {
            Tracker.trackEvent("redesign", "homepage", "profile_click", null)
            HomePageActivity.startOwnHomePage(context, "")
            return
        }
        val accountPage = Intent()
        accountPage.setClass(context, EvernotePreferenceActivity::class.java)
        accountPage.putExtra(":android:show_fragment", AccountInfoPreferenceFragment::class.java.name)
        AccountUtils.accountManager().attachAccount(accountPage, defaultAccount)
        accountPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        context.startActivity(accountPage)
    }


    /**
     * A null or empty promotion code is replaced by the fixed default code, and a null target
     * level is passed through unchanged. The !! requires a current activity to exist; without one
     * the call throws before anything starts.
     */
    private fun startUpgrade(promotionCode: String?, targetServiceLevel: ServiceLevel?) {
        Tracker.trackEvent("internal_android_option", "NoteListFragment", "upgrade", 0L)
        val code = if (promotionCode.isNullOrEmpty()) "perm_allnotes_toolbar_1B_DRDNOTE-24261_carousel" else promotionCode
        val tierIntent = com.clj.fastble.utils.EvernoteUtils.buildTierCarouselIntent(defaultAccount, AccountUtils.visibility().getCurrentActivity()!!, targetServiceLevel, code, false)
        context.startActivity(tierIntent)
    }

    /**
     * Listener callback from the account registry; posting it keeps the runnable's work on the UI
     * thread.
     */
    override fun callback() {
        post(NotebookDispatchRunnable(this, 1))
    }

    /**
     * Works through a fixed order of checks. First, the user's banner preference being off hides
     * the icon through setTireIcon. Next, config plus super-VIP status hides it. Then a new-user
     * discount hands the icon to PayWallDiscountHelper. After that, a stored suppression for the
     * current sync state hides it. If none of these apply, a remote banner is loaded, or
     * setTireIcon is used when no URL exists.
     */
    fun refreshTireBanner() {
        if (!AppPreferences.getAppPreferences(Evernote.appContext).getBoolean
                ("HOME_RECOMMEND_BANNER_ON_OFF", true)) {
            setTireIcon(findViewById<ImageView>(R.id.icon_home_header_tire), true)
            return
        }
        if (ConfigManager.getInstance().getValue("hide_home_recommend_banner", true)) {
            if (com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isSuperVip()) {
                findViewById<ImageView>(R.id.icon_home_header_tire)!!.visibility = View.GONE
                return
            }
        }
        // Made visible before the remaining checks, so each later branch starts from a visible
        // icon and only needs to hide or fill it.
        findViewById<ImageView>(R.id.icon_home_header_tire)!!.visibility = View.VISIBLE

        if (PayWallDiscountHelper.isNewUserDiscountAvailable()) {
            PayWallDiscountHelper.showNewUserBanner(findViewById<ImageView>(R.id.icon_home_header_tire)!!)
            return
        }

        // The key is the prefix followed by the current user id. The tire click writes the current
        // syncState text under that same key, so a banner hidden after a click stays hidden while
        // syncState prints the same value, and comes back once it changes.
        val isSuppressed = WithoutAccountPrefs.getString(Evernote.appContext, StringBuilder("sp_key_hide_home_top_banner")
                .append(AccountUtils.accountManager().account.userId).toString())
        if (isSuppressed.isNotEmpty() && isSuppressed == AccountListenerRegistry.getInstance().syncState.toString()) {
            setTireIcon(findViewById<ImageView>(R.id.icon_home_header_tire), true)
            return
        }

        findViewById<ImageView>(R.id.icon_home_header_tire)?.let { imageView ->
            val loginUrl = if (DarkModeUtils.isDarkMode()) {
                AccountListenerRegistry.getInstance().serviceUrl
            } else {
                AccountListenerRegistry.getInstance().noteStoreUrl
            }
            val isSuccess = !TextUtils.isEmpty(loginUrl)
            // Success sets hasBanner, which switches the tire click to the registry's
            // userStoreUrl. On failure isSuccess is false, so setTireIcon receives hidden = true.
            if (isSuccess) {
                hasBanner = true
                imageView.visibility = View.VISIBLE
                Glide.with(context).load(loginUrl).into(HeaderBannerTarget(this, imageView))
            } else {
                setTireIcon(imageView, !isSuccess)
            }
        }
    }

    override fun onClick(view: View?) {
        // Clicks that ToastUtils2 reports as repeated are dropped before any branch runs.
        if (ToastUtils2.isRepeatedClick) {
            return
        }
        if (view != null) {
            // Each branch pairs a portrait id with its landscape twin, so both rows behave the
            // same. Ids without a branch do nothing.
            when (view.id) {
                R.id.home_header_view_avatar, R.id.home_header_view_name -> openAccountPage()
                R.id.home_header_view_peltelio, R.id.home_header_view_peltelio_land -> {
                    // Builds a super-note quick-note intent, adds the notebook guid extra,
                    // attaches the default account and starts it with an animation anchored on
                    // this view.
                    val intent = QuickNoteHelper.buildQuickNoteIntent(context, Intent(), Skittle.SUPER_NOTE,
                            true, "", "")
                    QuickNoteHelper.putNotebookGuidExtra(intent)
                    AccountUtils.accountManager().attachAccount(intent, AccountUtils.defaultAccount())
                    Tracker.trackEvent("peltelio", "new_peltelio", "top_entrance", null)
                    ActivityUtils.startActivityWithAnimation(context, intent, this)
                }
                R.id.icon_home_header_ocr -> {
                    // Walks the ContextWrapper chain to the first Activity. If none is found,
                    // nothing starts.
                    var context = getContext()
                    var activity: Activity? = null
                    while (context is ContextWrapper) {
                        if (context is Activity) {
                            activity = context
                            break
                        }
                        context = context.baseContext
                    }
                    OcrEngine.getInstance().startOcr(activity ?: return, "", "", true)
                    Tracker.trackEvent("redesign", "homepage", "ocr_click", null)
                }
                R.id.home_header_view_template, R.id.home_header_view_template_land -> {
                    Tracker.trackEvent("s_Templates", "show_yx_templates_entrance", "click_top_templates", null)
                    // The cast requires this view's context to be MainActivity itself. Any other
                    // context, including a wrapper around it, makes the cast throw.
                    TemplateGalleryActivity.launchPeltelio((context as MainActivity).getHomeFragment(), "", "",
                            null, null, true, false, null)
                }
                R.id.home_header_view_academy, R.id.home_header_view_academy_land -> {
                    // Reads the "deeplink" field at click time. Links DeepLinkHelper supports open
                    // through it, and the rest open in WebActivity with cookies. A failed start
                    // shows a toast. The course event is logged only when a link was found.
                    var link: String? = null
                    try {
                        val config = ConfigManager.getInstance().getValue("home_top_course_entrance", "")
                        if (!TextUtils.isEmpty(config)) {
                            link = JSONObject(config).optString("deeplink")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    if (!link.isNullOrEmpty()) {
                        try {
                            if (DeepLinkHelper.isDeepLinkSupported(link)) {
                                context.startActivity(DeepLinkHelper.getIntentForDeepLink(AccountUtils.accountManager().account, context, link))
                            } else {
                                context.startActivity(WebActivity.createCookieIntent(context, Uri.parse(link), true))
                            }
                        } catch (e: Exception) {
                            ToastUtils.show(R.string.something_went_wrong_title, Toast.LENGTH_LONG)
                        }

                        Tracker.trackEvent("top_entrance", "course", "course", null)

                    }

                }
                R.id.home_header_view_velvitra, R.id.home_header_view_velvitra_land -> {
                    val intent = Intent()
                    intent.setClass(context, VelviTraActivity::class.java)
                    context.startActivity(intent)
                    Tracker.trackEvent("redesign", "homepage", "space_click", null)
                }
                R.id.home_header_view_clipper, R.id.home_header_view_clipper_land -> {
                    context?.let {
                        it.startActivity(AndroidUtils.newIntentWithExtras(it, ClipperNoteActivity::class.java))
                    }
                    Tracker.trackEvent("app_indexentrance", "clipnote", "", null)
                }
                R.id.home_header_view_ever_headphone, R.id.home_header_view_ever_headphone_land -> {

                    // A device with an equipment id, or one flagged as recycled, opens the core
                    // activity on its audio list page. Otherwise the entrance activity starts.
                    if (!TextUtils.isEmpty(SoldeLioManager.getInstance().soldeLioDevice.equipmentId) || SoldeLioManager.getInstance().soldeLioDevice.recycled) {
                        SoldeLioCoreActivity.launchPageType(context, "ever_pods_audio_list")
                    } else {
                        val intent = Intent()
                        intent.setClass(context, SoldeLioEntranceActivity::class.java)
                        context.startActivity(intent)
                    }
                    Tracker.trackEvent("soldelio", "entrance", "", null)
                }
                R.id.home_header_view_ralverix, R.id.home_header_view_ralverix_land -> {
                    RalveRixActivity.start(context)
                    Tracker.trackEvent("redesign", "homepage", "ralverix_click", null)
                }
                R.id.home_header_view_calrazo, R.id.home_header_view_calrazo_land -> CalraZoLauncher.launchCalraZo(context, defaultAccount)
                R.id.home_header_view_everscan, R.id.home_header_view_everscan_land -> {
                    EverScanActivity.start(context)
                    Tracker.trackEvent("EverSCAN", "click_EverSCAN", "", null)
                }
                // Unlike the course entry, this reads the "fallback" field, and it logs its event
                // even when no link was found.
                R.id.home_header_view_headset, R.id.home_header_view_headset_land -> {
                    var link: String? = null
                    try {
                        val config = ConfigManager.getInstance().getValue("home_top_earphone_entrance", "")
                        if (!TextUtils.isEmpty(config)) {
                            link = JSONObject(config).optString("fallback")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    if (!link.isNullOrEmpty()) {
                        try {
                            if (DeepLinkHelper.isDeepLinkSupported(link)) {
                                context.startActivity(DeepLinkHelper.getIntentForDeepLink(AccountUtils.accountManager().account, context, link))
                            } else {
                                context.startActivity(WebActivity.createCookieIntent(context, Uri.parse(link), true))
                            }
                        } catch (e: Exception) {
                            ToastUtils.show(R.string.something_went_wrong_title, Toast.LENGTH_LONG)
                        }

                    }
                    Tracker.trackEvent("top_entrance", "erji", "erji", null)

                }
                R.id.home_header_view_material, R.id.home_header_view_material_land -> {
                    LibraryActivity.start(context)
                    Tracker.trackEvent("redesign", "homepage", "library_click", null)
                }
                R.id.home_header_view_mindmap, R.id.home_header_view_mindmap_land -> {
                    // The intent is null-checked, and the "from" extra marks the home page as the
                    // source.
                    val intent = QuickNoteHelper.buildQuickNoteIntent(context, Intent(), Skittle.MIND_MAP, false, null, null)
                    if (intent != null) {
                        intent.putExtra("from", "main_page")
                        context.startActivity(intent)
                    }
                }
                R.id.home_header_view_promotion, R.id.home_header_view_promotion_land -> {
                    // The config is read again at click time, so changes made since layout apply.
                    // JSON errors and failed starts are printed and swallowed, and the click event
                    // is logged only after a non-empty link was handled.
                    val promotionConfig = ConfigManager.getInstance().getValue("home_promotion", "")
                    if (!TextUtils.isEmpty(promotionConfig)) {
                        try {
                            val earPhonrJson = JSONObject(promotionConfig)
                            val link = earPhonrJson.optString("deeplink")
                            if (!TextUtils.isEmpty(link)) {
                                if (DeepLinkHelper.isDeepLinkSupported(link)) {
                                    context.startActivity(DeepLinkHelper.getIntentForDeepLink(AccountUtils.accountManager().account, context, link))
                                } else {
                                    context.startActivity(WebActivity.createCookieIntent(context, Uri.parse(link), true))
                                }
                                Tracker.trackEvent("2020_double_11_promotion", "click_home_ad_cube", "", null)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }
                R.id.home_header_view_audio, R.id.home_header_view_audio_land -> {
                    val intent = QuickNoteHelper.buildQuickNoteIntent(context, Intent(), Skittle.AUDIO, false, null, null)
                    context.startActivity(intent)
                    Tracker.trackEvent("redesign", "homepage", "audio_click", null)
                }
                R.id.home_header_view_task, R.id.home_header_view_task_land -> {
                    Tracker.trackEvent("redesign", "homepage", "task_click", null)
                    context?.let {
                        it.startActivity(AndroidUtils.newIntentWithExtras(it, TaskHomeActivity::class.java))
                    }
                }
                // Flow when the banner preference is on: a new-user discount with a code starts
                // the paywall and returns. Otherwise a loaded remote banner opens the registry's
                // userStoreUrl and returns. Otherwise bannerDeepLink, or the upgrade carousel when
                // it is empty, is used. flash_click is logged only on paths that reach the end, so
                // the two early returns skip it.
                R.id.icon_home_header_tire -> {
                    if (AppPreferences.getAppPreferences(Evernote.appContext).getBoolean
                            ("HOME_RECOMMEND_BANNER_ON_OFF", true)) {
                        var startPaywall = false
                        val discount = PayWallDiscountHelper.getNewUserDiscount()
                        if (null != discount && !TextUtils.isEmpty(discount.promotionCode)) {
                            // Only the exact text "premium" maps to PREMIUM. Every other value,
                            // null included, maps to PRO.
                            val targetAccountType = if ("premium" == discount.targetAccountType) ServiceLevel.PREMIUM else ServiceLevel.PRO
                            startUpgrade(discount.promotionCode, targetAccountType)
                            Tracker.trackEvent("new_user_discount_banner", "click_new_user_discount_banner", " ", null)
                            startPaywall = true
                        }
                        if (startPaywall) {
                            return
                        }
                        if (hasBanner) {
                            // The registry URL opens through DeepLinkHelper when supported, or
                            // otherwise as a promo web page with the registry's webUrl. NEW_TASK
                            // is added to whichever intent results.
                            val intent = if (DeepLinkHelper.isDeepLinkSupported(AccountListenerRegistry.getInstance().userStoreUrl)) {
                                DeepLinkHelper.getIntentForDeepLink(defaultAccount, context, AccountListenerRegistry.getInstance().userStoreUrl)
                            } else {
                                WebActivity.createPromoIntent(context, Uri.parse(AccountListenerRegistry.getInstance().userStoreUrl),
                                        AccountListenerRegistry.getInstance().webUrl)
                            }
                            if (intent != null) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                context.startActivity(intent)
                            }

                            val hiddenAfterClick = ConfigManager.getInstance().getValue("hide_home_banner_after_click", false)
                            // This writes the same key and syncState text that refreshTireBanner
                            // checks, so the banner stays hidden on later refreshes until the sync
                            // state text changes.
                            if (hiddenAfterClick) {
                                findViewById<ImageView>(R.id.icon_home_header_tire)!!.visibility = View.GONE
                                val syncState = AccountListenerRegistry.getInstance().syncState

                                WithoutAccountPrefs.putString(Evernote.appContext, StringBuilder("sp_key_hide_home_top_banner")
                                        .append(AccountUtils.accountManager().account.userId).toString(), syncState.toString())
                            }
                            Tracker.trackEvent("2020_double_11_promotion", "click_home_promotion_banner",
                                    AccountListenerRegistry.getInstance().syncState.toString(), null)
                            return

                        } else {
                            if (TextUtils.isEmpty(bannerDeepLink)) {
                                startUpgrade("", null)
                            } else {
                                if (DeepLinkHelper.isDeepLinkSupported(bannerDeepLink)) {
                                    context.startActivity(DeepLinkHelper.getIntentForDeepLink(AccountUtils.accountManager().account, context, bannerDeepLink!!))
                                } else {
                                    val intent = WebActivity.createAdIntent(context, Uri.parse(bannerDeepLink))
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    context.startActivity(intent)
                                }
                                Tracker.trackEvent("2020_double_11_promotion", "click_home_promotion_banner",
                                        AccountListenerRegistry.getInstance().syncState.toString(), null)
                            }
                        }
                    } else {
                        startUpgrade("", null)
                    }
                    Tracker.trackEvent("redesign", "homepage", "flash_click", null)
                }
            }
        }

    }

    /**
     * A user logged in through UserInfoManager gets that avatar URL. Anyone else gets the photo
     * URL of the account manager's current account.
     */
    fun setAvatar() {
        val avatar = findViewById<AvatarImageView>(R.id.home_header_view_avatar)
        avatar?.loadAvatar(
                if (UserInfoManager.isLoggedIn()) UserInfoManager.getInstance().avatarUrl
                else AccountUtils.accountManager().account.accountInfo.photoUrl
        )
    }

    /**
     * Public so callers can rerun the whole layout pass, for example after an account or screen
     * change. Each call resizes every card, resets the name and the account-dependent visibility,
     * refreshes the banner and starts new image loads.
     */
    fun setCardLP() {
        // The base is 360 dp on a large screen in landscape, and the shorter display side
        // otherwise. Width is base*10/46 in integer math, capped at 94 dp, and height is
        // width*92/82. For example, a 1080 px short side gives 10800/46 = 234 px. At density 3 the
        // cap is 282 px, so 234 stays, and the height is 234*92/82 = 262 px.
        cardWidth = (if ((TabletUtils.isTablet() || TabletUtils.isLargeScreenLayout()) && ScreenUtils.isLandscape(context)) {
            AiTextHelper.dpToPx(context, 360)
        } else {
            with(getWindowManager(context).defaultDisplay) {
                if (width > height) height else width
            }
        } * 10) / 46
        if (cardWidth > AiTextHelper.dpToPx(context, 94)) {
            cardWidth = AiTextHelper.dpToPx(context, 94)
        }
        val cardHeight = cardWidth * 92 / 82
        for (view in listOf<View?>(
            findViewById<LinearLayout>(R.id.home_header_view_velvitra),
            findViewById<FrameLayout>(R.id.home_header_view_task),
            findViewById<FrameLayout>(R.id.home_header_view_material),
            findViewById<FrameLayout>(R.id.home_header_view_ralverix),
            findViewById<FrameLayout>(R.id.home_header_view_everscan),
            findViewById<FrameLayout>(R.id.home_header_view_headset),
            findViewById<FrameLayout>(R.id.home_header_view_academy),
            findViewById<FrameLayout>(R.id.home_header_view_peltelio),
            findViewById<LinearLayout>(R.id.home_header_view_template),
            findViewById<FrameLayout>(R.id.home_header_view_mindmap),
            findViewById<FrameLayout>(R.id.home_header_view_clipper),
            findViewById<LinearLayout>(R.id.home_header_view_promotion),
            findViewById<FrameLayout>(R.id.home_header_view_calrazo),
            findViewById<FrameLayout>(R.id.home_header_view_ever_headphone),
            findViewById<FrameLayout>(R.id.home_header_view_audio),
            findViewById<LinearLayout>(R.id.home_header_view_velvitra_land),
            findViewById<FrameLayout>(R.id.home_header_view_task_land),
            findViewById<FrameLayout>(R.id.home_header_view_material_land),
            findViewById<FrameLayout>(R.id.home_header_view_ralverix_land),
            findViewById<FrameLayout>(R.id.home_header_view_everscan_land),
            findViewById<FrameLayout>(R.id.home_header_view_headset_land),
            findViewById<FrameLayout>(R.id.home_header_view_academy_land),
            findViewById<FrameLayout>(R.id.home_header_view_peltelio_land),
            findViewById<LinearLayout>(R.id.home_header_view_template_land),
            findViewById<FrameLayout>(R.id.home_header_view_mindmap_land),
            findViewById<FrameLayout>(R.id.home_header_view_clipper_land),
            findViewById<LinearLayout>(R.id.home_header_view_promotion_land),
            findViewById<LinearLayout>(R.id.home_header_view_calrazo_land),
            findViewById<LinearLayout>(R.id.home_header_view_ever_headphone_land),
            findViewById<FrameLayout>(R.id.home_header_view_audio_land)
        )) {
            // The existing params object is changed in place without calling requestLayout. During
            // construction this takes effect at the first layout; a later call waits for the next
            // layout pass.
            view?.run {
                layoutParams.width = cardWidth
                layoutParams.height = cardHeight
            }
        }
        findViewById<TextView>(R.id.home_header_view_name)!!.text = "Hi " + UserInfoManager.getInstance().nickname
        // Types 3 and 4 put a service-level badge after the name and hide the business avatar.
        // Type 4 then hides the grid and the OCR icon, while type 3 shows both and uses the scan
        // image. Type 1 removes the badge, hides the grid and shows the business avatar. Type 2
        // removes the badge, shows the grid and hides the business avatar. Any other value changes
        // none of these views.
        when {
            EverRecCardUtils.getAccountType() == 3 || EverRecCardUtils.getAccountType() == 4 -> {
                setGridVisibility(View.VISIBLE)

                val iconResId = when (AccountUtils.defaultAccount().accountInfo.serviceLevel) {
                    ServiceLevel.PREMIUM -> R.drawable.ic_account_premium
                    ServiceLevel.PRO -> R.drawable.ic_account_pro
                    ServiceLevel.PLUS -> R.drawable.ic_account_plus
                    ServiceLevel.BASIC -> R.drawable.ic_account_basic
                    else -> null
                }
                // A service level outside the four listed leaves the name's existing compound
                // drawable and visibility untouched.
                if (iconResId != null) {
                    val drawable = resources.getDrawable(iconResId, null)
                    // setCompoundDrawables draws with the drawable's current bounds, so the bounds
                    // have to be set from its minimum size or it would draw with the zero-size
                    // bounds a new drawable starts with.
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    findViewById<TextView>(R.id.home_header_view_name)!!.setCompoundDrawables(null, null, drawable, null)
                    findViewById<TextView>(R.id.home_header_view_name)!!.visibility = View.VISIBLE
                }
                findViewById<ImageView>(R.id.home_header_view_avatar_business)!!.visibility = View.GONE
                if (EverRecCardUtils.getAccountType() == 4) {
                    setGridVisibility(View.GONE)
                    findViewById<ImageView>(R.id.icon_home_header_ocr)!!.visibility = View.GONE
                } else {
                    setGridVisibility(View.VISIBLE)
                    findViewById<ImageView>(R.id.icon_home_header_ocr)!!.visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.icon_home_header_ocr)!!.setImageResource(R.drawable.ic_scan)
                }
            }
            EverRecCardUtils.getAccountType() == 1 -> {
                findViewById<TextView>(R.id.home_header_view_name)!!.setCompoundDrawables(null, null, null, null)
                setGridVisibility(View.GONE)
                findViewById<ImageView>(R.id.home_header_view_avatar_business)!!.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.icon_home_header_ocr)!!.visibility = View.VISIBLE
            }
            EverRecCardUtils.getAccountType() == 2 -> {
                findViewById<TextView>(R.id.home_header_view_name)!!.setCompoundDrawables(null, null, null, null)
                setGridVisibility(View.VISIBLE)
                findViewById<ImageView>(R.id.home_header_view_avatar_business)!!.visibility = View.GONE
                findViewById<ImageView>(R.id.icon_home_header_ocr)!!.visibility = View.VISIBLE
            }
        }

        // Peltelio and template entries show only when the code below yields 3. An expired
        // current account gives 1, which wins over 2, meaning some account in the list has
        // expired.
        for (appView in listOf<View>(
            findViewById<FrameLayout>(R.id.home_header_view_peltelio),
            findViewById<FrameLayout>(R.id.home_header_view_peltelio_land),
            findViewById<LinearLayout>(R.id.home_header_view_template),
            findViewById<LinearLayout>(R.id.home_header_view_template_land)
        )) {
            // The value is worked out again for each of the four views, walking the whole account
            // list each time, and gives the same result on every pass. For example, a non-expired
            // China current account with another expired account gives 2, which hides all four
            // entries. With no expired accounts it gives 3, which shows them.
            val accountType = if (AccountUtils.accountManager().account.isExpired) {
                1
            } else {
                var flag = false
                val iterator = com.evernote.util.AccountUtils.accountManager().getAccounts().iterator()
                while (iterator.hasNext()) {
                    if ((iterator.next() as Account2).isExpired) {
                        flag = true
                    }
                }
                if (flag) {
                    2
                } else {
                    if (AccountUtils.accountManager().account.accountInfo.isChinaAccount()) {
                        3
                    } else {
                        4
                    }
                }
            }

            appView.visibility = if (accountType == 3) View.VISIBLE else View.GONE
        }

        // Mind map entries follow the same account rule as peltelio and template.
        for (appView in listOf<View>(
            findViewById<FrameLayout>(R.id.home_header_view_mindmap),
            findViewById<FrameLayout>(R.id.home_header_view_mindmap_land)
        )) {
            // The same calculation as the loop above, repeated for the mind map cards, so a change
            // to one rule has to be made in both loops.
            val accountType = if (AccountUtils.accountManager().account.isExpired) {
                1
            } else {
                var flag = false
                val iterator = com.evernote.util.AccountUtils.accountManager().getAccounts().iterator()
                while (iterator.hasNext()) {
                    if ((iterator.next() as Account2).isExpired) {
                        flag = true
                    }
                }
                if (flag) {
                    2
                } else {
                    if (AccountUtils.accountManager().account.accountInfo.isChinaAccount()) {
                        3
                    } else {
                        4
                    }
                }
            }

            appView.visibility = if (accountType == 3) View.VISIBLE else View.GONE
        }

        // Runs after the visibility rules, so these loaders have the final say on what they touch.
        // Glide loads run asynchronously, so images arrive after this method returns.
        setAvatar()
        refreshTireBanner()
        loadRalveRixIcon(findViewById<ImageView>(R.id.home_header_view_ralverix_iv))
        loadRalveRixIcon(findViewById<ImageView>(R.id.home_header_view_ralverix_land_iv))
        loadTelmeRoIcon(findViewById<ImageView>(R.id.home_header_view_everscan_iv))
        loadTelmeRoIcon(findViewById<ImageView>(R.id.home_header_view_everscan_land_iv))
        loadEarphoneIcon(findViewById<ImageView>(R.id.home_header_view_headset_iv))
        loadEarphoneIcon(findViewById<ImageView>(R.id.home_header_view_headset_land_iv))
        loadCourseIcon(findViewById<ImageView>(R.id.home_header_view_academy_iv))
        loadCourseIcon(findViewById<ImageView>(R.id.home_header_view_academy_land_iv))
        // The first argument is the image and the second is the card whose visibility the loader
        // controls, in both portrait and landscape.
        loadPromotionBanner(findViewById<ImageView>(R.id.home_header_view_promotion_img), findViewById<LinearLayout>(R.id.home_header_view_promotion))
        loadPromotionBanner(findViewById<ImageView>(R.id.home_header_view_promotion_land_img), findViewById<LinearLayout>(R.id.home_header_view_promotion_land))
        loadEverRecPenIcon(findViewById<ImageView>(R.id.home_header_view_calrazo_iv))
        loadEverRecPenIcon(findViewById<ImageView>(R.id.home_header_view_calrazo_land_iv))
        loadCoverIcon(findViewById<ImageView>(R.id.home_header_view_peltelio_iv), "home_super_note_cover_icon")
        loadCoverIcon(findViewById<ImageView>(R.id.home_header_view_peltelio_land_iv), "home_super_note_cover_icon")
        loadCoverIcon(findViewById<ImageView>(R.id.home_header_view_mindmap_iv), "home_mind_map_cover_icon")
        loadCoverIcon(findViewById<ImageView>(R.id.home_header_view_mindmap_land_iv), "home_mind_map_cover_icon")
        loadCoverIcon(findViewById<ImageView>(R.id.home_header_view_task_iv), "home_task_cover_icon")
        loadCoverIcon(findViewById<ImageView>(R.id.home_header_view_task_land_iv), "home_task_cover_icon")
        loadCoverIcon(findViewById<ImageView>(R.id.home_header_view_clipper_land_iv), "home_clip_note_cover_icon")
        loadCoverIcon(findViewById<ImageView>(R.id.home_header_view_clipper_iv), "home_clip_note_cover_icon")
        loadCoverIcon(findViewById<ImageView>(R.id.home_header_view_library_iv), "home_libary_cover_icon")
        loadCoverIcon(findViewById<ImageView>(R.id.home_header_view_library_iv_land), "home_libary_cover_icon")

        // The audio cover uses the key held in audioKey.
        loadCoverIcon(findViewById<ImageView>(R.id.home_header_view_audio_iv), audioKey)
        loadCoverIcon(findViewById<ImageView>(R.id.home_header_view_audio_iv_land), audioKey)

        loadCoverIcon(findViewById<ImageView>(R.id.home_header_view_ever_headphone_iv), "home_everbuds_cover_icon")
        loadCoverIcon(findViewById<ImageView>(R.id.home_header_view_ever_headphone_iv_land), "home_everbuds_cover_icon")
        val ollerDotReview = findViewById<TextView>(R.id.home_header_view_task_red_dot)
        val ollerDotLandReview = findViewById<TextView>(R.id.home_header_view_task_red_dot_land)
        // Both the portrait and landscape red-dot views are passed so task counts show in
        // whichever row is visible.
        bindTaskCountViews(ollerDotReview, ollerDotLandReview)
    }

    companion object {
        /**
         * Used as the final translationY of the slide animation, so the container settles at its
         * laid-out position.
         */
        const val DEFAULT_VISIBLE_STATE = 0
    }

    /**
     * Removes itself first so it runs for a single frame only. It then moves the container up by
     * cardWidth pixels, animates it back to 0 over 1200 ms and records the time under animTimeKey.
     * Returning true lets that frame draw at the offset. For example, with cardWidth 234 the
     * container starts at -234 px and slides down into place.
     */
    private class PreDrawSlideListener(private val view: LinearLayout, private val homeHeaderViewRef: HomeHeaderView) : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            view.viewTreeObserver?.removeOnPreDrawListener(this)
            view.translationY = -(homeHeaderViewRef.cardWidth).toFloat()
            view.animate().setDuration(1200).translationY(DEFAULT_VISIBLE_STATE.toFloat()).start()
            AppPreferences.getDefaultPreferences().edit().putLong(homeHeaderViewRef.animTimeKey, System.currentTimeMillis()).apply()
            return true
        }
    }
}
