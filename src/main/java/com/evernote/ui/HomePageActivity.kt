/*
 * Shows a user's discovery home page: a profile header, two note-list tabs, and actions for
 * sharing, following and reply permission. onCreate binds the views and reads the launch extras to
 * decide whose page this is: the owner's, or a visitor view by numeric or encrypted id. It also
 * wires the pager, the tabs and the scroll-driven toolbar tint. Every onResume and every
 * RefreshList bus event starts a background load, guarded by the loading flag. The companion's
 * bindUserInfo, updateFollowButton and updateFollowedCount write loaded data into the activity's
 * private views, and header clicks, direct or proxied, all end in onClick.
 */
package com.evernote.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evernote.client.tracker.Tracker
import com.evernote.share.ShareDialogFragment
import com.evernote.share.ShareHelper
import com.evernote.share.model.ShareInfo
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.util.AccountUtils
import com.evernote.util.LocaleUtils2
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.discoveryinxiang.EverHubFollowActivity
import com.obnevio.discoveryinxiang.ShareUserHomePageActivity
import com.obnevio.discoveryinxiang.model.BlogUser
import com.obnevio.discoveryinxiang.model.EverHubGetFollowStatusResponse
import com.obnevio.discoveryinxiang.model.EverHubShareUserInfo
import com.obnevio.discoveryinxiang.model.SetReplyPermissionRequest
import com.obnevio.discoveryinxiang.net.FollowApi
import com.obnevio.discoveryinxiang.ui.EverHubFollowButton
import com.obnevio.discoveryinxiang.ui.adapter.RefreshList
import com.obnevio.discoveryinxiang.ui.item.HomePageHeaderHolder
import com.obnevio.discoveryinxiang.util.ShareImageHelper
import com.obnevio.discoveryinxiang.util.ShareTracker
import com.obnevio.discoveryinxiang.util.UserInfoManager
import com.obnevio.main.activity.MainActivity
import com.obnevio.mine.activity.ChooseBackgroundActivity
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.rxbus.RxBusThreadMode
import app.config2.ConfigManager
import com.evernote.ui.helper.DisplayUtils.dpToPx
import com.obnevio.rxbus.RxBus as EventBus
import app.net.callback.ResponseHandler as Callback
import imageload.AvatarLoader
import com.evernote.lifecycle.LifecycleTransformers
import app.image.ServiceLevel
import io.reactivex.plugins.RxJavaPlugins as RxPlugins
import schedulers.RxSchedulers
import io.reactivex.android.schedulers.AndroidSchedulers as UiSchedulers
import java.util.HashMap
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class HomePageActivity : EvernoteFragmentActivity(), View.OnClickListener, HomePageHeaderHolder.ProxyClickListener, ShareDialogFragment.BitmapSupplier {

    /**
     * Last absolute app bar offset in pixels. onPrepareOptionsMenu compares it with 10 to choose
     * black or white icons.
     */
    private var scrollOffset = 0

    /**
     * Profile being shown. The background and comment-switch clicks read it and do nothing, or
     * fail on the comment switch, until it is set.
     */
    @JvmField
    var blogUser: BlogUser? = null

    private lateinit var toolbar: Toolbar

    /**
     * Share payload used by the QR card, the share dialog and the own-profile follow list. The
     * share actions return early while it is null, but openFollowList dereferences it.
     */
    @JvmField
    var shareInfo: ShareInfo? = null

    @JvmField
    var shareUserInfo: EverHubShareUserInfo? = null

    private var source: String? = null

    /**
     * Reset to an empty string at the start of every fetchUserData call, even when that call
     * returns early because a load is running.
     */
    var loadTag: String? = null

    private lateinit var backgroundView: ImageView

    private lateinit var homeRootView: View

    private lateinit var avatarView: AvatarImageView

    private lateinit var nickNameView: TextView

    private lateinit var introductionView: TextView

    private lateinit var focusTitleView: TextView

    private lateinit var focusNumView: TextView

    private lateinit var fansTitleView: TextView

    private lateinit var fansNumView: TextView

    private lateinit var likeNumView: TextView

    private lateinit var accountLevelView: TextView

    private lateinit var changeBackgroundView: TextView

    private lateinit var followButton: EverHubFollowButton

    private lateinit var levelCard: CardView

    private lateinit var ipAddressView: TextView

    /**
     * User whose follow lists open when a visitor taps the following or fans counters.
     * openFollowList returns without opening anything while it is null.
     */
    @JvmField
    var otherUser: BlogUser? = null

    private lateinit var tabLayout: TabLayout

    /**
     * Current reply permission, which must be assigned before the comment switch is tapped. The
     * switch sends the opposite level, and a successful reply flips this object in place.
     */
    lateinit var permission: SetReplyPermissionRequest.Permission

    /**
     * 列表 view pager
     */
    lateinit var viewPager: ViewPager2

    /**
     * Retains only the position-0 fragment so captureListBitmap can screenshot its list. It stays
     * null until the pager has created that page.
     */
    private var noteListFragment: HomePageNoteListFragment? = null

    private lateinit var appBarLayout: AppBarLayout

    private lateinit var toolbarPlaceholder: View

    /**
     * Stays -1 when the page was opened by encrypted id; 0 (VISITOR_DEFAULT_ID) marks the owner
     * viewing their own page.
     */
    var visitorUserId = -1

    var visitorEncryptedId: String? = ""

    /**
     * Supplies exactly two pages, one per tab, both HomePageNoteListFragment instances keyed by
     * position. It reads the visitor ids when a page is created, so those ids must be settled
     * before the adapter is attached in onCreate.
     */
    private val pagerAdapter = object : FragmentStateAdapter(this) {

        override fun getItemCount(): Int {
            return 2
        }

        @NonNull
        override fun createFragment(position: Int): Fragment {
            if (position == 0) {
                noteListFragment = HomePageNoteListFragment.newInstance(position, visitorEncryptedId.orEmpty(), isOwnProfile(), visitorUserId)
                return noteListFragment!!
            }
            return HomePageNoteListFragment.newInstance(position, visitorEncryptedId.orEmpty(), isOwnProfile(), visitorUserId)
        }
    }

    @JvmField
    var pendingRefresh: Boolean = false

    @JvmField
    var pendingReload: Boolean = false

    @JvmField
    var loading: Boolean = false

    /**
     * Always answers false to the base activity's pin-lock query for this screen.
     */
    override fun isPinLockable(): Boolean {
        return false
    }

    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Layout is set before the config check, so finish() on a disabled feature still leaves
        // the rest of onCreate to run on bound views.
        setContentView(R.layout.new_home_page)
        if (!ConfigManager.getInstance().getValue("discovery_homepage_visible", false)) {
            finish()
        }
        // Registration is paired with the unregister in onDestroy; it enables the RefreshList
        // subscriber refreshList.
        EventBus.getDefault().register(this)
        toolbar = findViewById(R.id.toolbar)
        toolbar.title = ""
        toolbar.navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_back_white)
        setSupportActionBar(toolbar)
        toolbarPlaceholder = findViewById(R.id.toolbar_placeholder)
        homeRootView = findViewById(R.id.home_root)
        tabLayout = findViewById(R.id.home_tab)
        viewPager = findViewById(R.id.home_vp)
        // Swiping is turned off, so pages change only through tab selection.
        viewPager.isUserInputEnabled = false
        appBarLayout = findViewById(R.id.app_bar_layout)
        backgroundView = findViewById(R.id.background)
        avatarView = findViewById(R.id.user_img)
        nickNameView = findViewById(R.id.nick_name)
        changeBackgroundView = findViewById(R.id.change_background)
        introductionView = findViewById(R.id.introduction)
        levelCard = findViewById(R.id.carView)
        accountLevelView = findViewById(R.id.account_level)
        val commentView = findViewById<ImageView>(R.id.comment_switch)
        followButton = findViewById(R.id.btn_follow)
        focusTitleView = findViewById(R.id.tv_focus_title)
        focusNumView = findViewById(R.id.tv_focus_num)
        fansTitleView = findViewById(R.id.tv_fans_title)
        fansNumView = findViewById(R.id.tv_fans_num)
        likeNumView = findViewById(R.id.tv_like_num)
        ipAddressView = findViewById(R.id.ip_address)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbar.setOnMenuItemClickListener { item ->
            handleMenuItem(item)
            true
        }
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            val offset = abs(verticalOffset)
            // Alpha rises linearly and reaches 1 at a third of the collapse range. For example, a
            // range of 300 px and an offset of 50 px give 50 / 100 = 0.5.
            val progress = offset.toFloat() * 1.0f / (appBarLayout.totalScrollRange * 1.0f / 3)
            toolbarPlaceholder.alpha = progress
            // True only when this offset and the previous one fall on different sides of 10 px.
            // For example, going from 8 to 12 crosses, but going from 12 to 40 does not, so the
            // menu is not rebuilt on every scroll frame.
            val crossed = (offset > 10) != (scrollOffset > 10)
            scrollOffset = offset
            // The menu is rebuilt whenever the offset crosses 10 px, matching the threshold in
            // onPrepareOptionsMenu that switches the icon tint.
            if (crossed) {
                invalidateOptionsMenu()
            }
        })
        // The launching intent must carry extras. A numeric id wins over an encrypted one, and
        // with neither present the page is treated as the owner's by setting both self markers.
        if (intent.extras!!.containsKey("visitor_user_id")) {
            visitorUserId = intent.getIntExtra("visitor_user_id", 0)
        } else if (intent.extras!!.containsKey("visitor_encrypted_user_id")) {
            visitorEncryptedId = intent.getStringExtra("visitor_encrypted_user_id")
        } else {
            visitorUserId = 0
            visitorEncryptedId = "owner_viewing_himself_encrypted_id"
        }
        source = intent.getStringExtra("SOURCE")
        // Attached only after the visitor ids above are set, because createFragment reads them.
        viewPager.adapter = pagerAdapter
        // The mediator keeps tabs and pages in sync; HomeTabConfigurator sets up each tab when it
        // is created.
        TabLayoutMediator(tabLayout, viewPager, HomeTabConfigurator(this)).attach()
        tabLayout.addOnTabSelectedListener(HomePageTabSelectedListener(this))
        val extras = HashMap<String, String>()
        // SOURCE is added to the show event only when non-empty, and the version tag is always
        // sent.
        if (!TextUtils.isEmpty(source)) {
            extras["SOURCE"] = source!!
        }
        extras["ver"] = "2022"
        Tracker.trackEvent("discover", "homepage", "show_homepage", null, extras)
    }

    /**
     * @return the menu to be used in action bar.
     */
    @Override
    override fun getOptionMenuResId(): Int {
        // Returns the same menu resource that onCreateOptionsMenu inflates.
        return R.menu.home_page_menu
    }

    @Override
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.home_page_menu, menu)
        return true
    }

    @Override
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Override
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Mirrors handleMenuItem, which serves the toolbar's own item listener; both route qr to
        // the card screen and share to the dialog.
        return when (item.itemId) {
            R.id.qr -> {
                shareCard()
                true
            }
            R.id.share -> {
                showShareDialog()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    @Override
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        if (menu != null) {
            // Each item icon and the back arrow get the same tint: black after more than 10 px of
            // collapse, white while the header is near its expanded state.
            for (i in 0 until menu.size()) {
                val item = menu.getItem(i)
                val backDrawable = toolbar.navigationIcon
                if (scrollOffset > 10) {
                    backDrawable?.setTint(ContextCompat.getColor(this, R.color.black))
                    item.icon.setTint(ContextCompat.getColor(this, R.color.black))
                } else {
                    backDrawable?.setTint(ContextCompat.getColor(this, R.color.white))
                    item.icon.setTint(ContextCompat.getColor(this, R.color.white))
                }
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    @Nullable
    private fun captureListBitmap(): Bitmap? {
        val fragment = noteListFragment
        if (fragment != null) {
            val list = fragment.requireView().findViewById<RecyclerView>(R.id.rcv_list)
            if (list.visibility == View.VISIBLE) {
                val view = fragment.requireView().findViewById<RecyclerView>(R.id.rcv_list)
                // Captures the whole RecyclerView, including rows outside the screen, through the
                // ShareImageHelper extension.
                val bmp = with(ShareImageHelper) { view.captureRecyclerView(0, 0, false) }
                if (bmp != null) {
                    val w = bmp.width
                    val h = bmp.height
                    val context = fragment.requireView().findViewById<RecyclerView>(R.id.rcv_list).context
                    // Crops dpToPx(context, 15) pixels off the bottom of the capture and keeps the
                    // full width.
                    return Bitmap.createBitmap(bmp, 0, 0, w, h - dpToPx(context, 15))
                }
            }
        }
        return null
    }

    fun isOwnProfile(): Boolean {
        // The owner case comes from either marker: id 0, set by onCreate or by the intent builders
        // when the id matches the signed-in account, or the encrypted self marker string.
        return visitorUserId == VISITOR_DEFAULT_ID || TextUtils.equals(visitorEncryptedId, "owner_viewing_himself_encrypted_id")
    }

    private fun shareCard() {
        // Does nothing until a load has supplied shareInfo.
        if (shareInfo == null) {
            return
        }
        Tracker.trackEvent("discover", "homepage", "click_share_card", null,
                mapOf("ver" to "2022"))
        // Marks the payload as coming from the home page before handing it, with the optional
        // shareUserInfo, to the card screen.
        shareInfo!!.setFromUserHomePage()
        ShareUserHomePageActivity.start(this, shareInfo!!, shareUserInfo)
    }

    private fun showShareDialog() {
        // The share click is tracked before the null check, so it is counted even when no dialog
        // opens.
        ShareTracker.trackShareWithSource("homepage", "2022")
        val info = shareInfo ?: return
        info.disableDisplayMiniAppOnWxMsg()
        info.setFromUserHomePage()
        // The three layout ids passed here are entries the dialog is given for this page, with the
        // home page title string.
        ShareDialogFragment.newInstance(this, info, shareUserInfo, intArrayOf(
                R.id.share_to_homepage_layout,
                R.id.dialog_share_report,
                R.id.dialog_share_stop
        ), R.string.homepage_share_to, true, "", "")
    }

    /**
     * Used by the toolbar's item click listener in onCreate; ids other than qr and share are
     * ignored.
     */
    fun handleMenuItem(menuItem: MenuItem) {
        when (menuItem.itemId) {
            R.id.qr -> {
                shareCard()
            }
            R.id.share -> {
                showShareDialog()
            }
        }
    }

    private fun getCountText(resId: Int, count: Int): String {
        // Caps large counts for the tab titles. For example, 100000 is formatted as "99999+" and
        // 42 as "42".
        if (count > 99999) {
            return getString(resId, "99999+")
        }
        return getString(resId, count.toString())
    }

    @Override
    override fun getToolbar(): Toolbar {
        return toolbar
    }

    @Override
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 111 is the request code used when opening the tier screen from the account level badge.
        // The dismissal event is logged whatever the result code.
        if (requestCode == 111) {
            Tracker.trackEvent("discover", "dismissed_tierselection", "perm_EverHub_homepage", null)
        }
    }

    @Override
    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so returning from the profile, background or follow screens
        // refreshes the header.
        fetchUserData()
    }

    @RxBusSubscribe(threadMode = RxBusThreadMode.MAIN)
    @Keep
    fun refreshList(list: RefreshList) {
        pendingReload = false
        pendingRefresh = false
        fetchUserData()
    }

    private fun fetchUserData() {
        loadTag = ""
        // Only one load runs at a time. A call made while loading is true is dropped, not queued.
        if (loading) {
            return
        }
        loading = true
        val userSource = UserHomePageSubscriber(this)
        // The source emits on the io scheduler and results arrive on the main thread. The load is
        // bound to this activity's lifecycle and errors out after 60 seconds without completing.
        RxPlugins.onAssembly(io.reactivex.internal.operators.observable.ObservableCreate(userSource))
                .compose(LifecycleTransformers.bindActivityTransformer(this))
                .observeOn(UiSchedulers.mainThread())
                .timeout(60000L, TimeUnit.MILLISECONDS)
                .subscribeOn(RxSchedulers.io())
                .subscribe(UserHomePageObserver(this))
    }

    @Override
    override fun onClick(view: View) {
        // Serves both direct clicks and header clicks forwarded by onProxyClick. Any view id not
        // listed here throws, so only these ids may use this listener.
        when (view.id) {
            R.id.net_error_btn -> {
                fetchUserData()
            }
            R.id.user_img -> {
                Tracker.trackEvent("discover", "homepage", "avatar_click_edit", null,
                        mapOf("ver" to "2022"))
                val intent1 = Intent()
                intent1.setClass(this, NewProfileActivity::class.java)
                AccountUtils.accountManager().putAccountInIntent(intent1, getAccount())
                startActivity(intent1)
            }
            R.id.account_level -> {
                Tracker.trackEvent("discover", "homepage", "click_members", null)
                // The result comes back in onActivityResult under request code 111.
                startActivityForResult(com.clj.fastble.utils.EvernoteUtils.buildTierCarouselIntent(getAccount(), this, null, "perm_EverHub_homepage"), 111)
                Tracker.trackEvent("discover", "saw_tierselection", "perm_EverHub_homepage", null)
            }
            // Opens the background chooser with the current image URL. It requires blogUser and
            // logs the icon event for this id and the plain background event otherwise.
            R.id.change_background -> {
                if (blogUser != null) {
                    val map = mapOf("ver" to "2022")
                    if (view.id == R.id.change_background) {
                        Tracker.trackEvent("discover", "homepage", "click_background_icon", null, map)
                    } else {
                        Tracker.trackEvent("discover", "homepage", "click_background", null, map)
                    }
                    val backgroundImageUrl = blogUser!!.backgroundImageUrl
                    val intent = Intent(this, ChooseBackgroundActivity::class.java)
                    intent.putExtra("key_bg_url", backgroundImageUrl)
                    startActivity(intent)
                }
            }
            // Same action as change_background, so tapping the image itself also opens the
            // chooser, logged as the background event.
            R.id.background -> {
                if (blogUser != null) {
                    val map = mapOf("ver" to "2022")
                    if (view.id == R.id.change_background) {
                        Tracker.trackEvent("discover", "homepage", "click_background_icon", null, map)
                    } else {
                        Tracker.trackEvent("discover", "homepage", "click_background", null, map)
                    }
                    val backgroundImageUrl = blogUser!!.backgroundImageUrl
                    val intent = Intent(this, ChooseBackgroundActivity::class.java)
                    intent.putExtra("key_bg_url", backgroundImageUrl)
                    startActivity(intent)
                }
            }
            R.id.tv_focus_title -> {
                // Follow list type 3 or 4 for the following counter, depending on whose page this
                // is; the fans counters below use 1 or 2.
                openFollowList(if (isOwnProfile()) 3 else 4)
            }
            R.id.tv_focus_num -> {
                openFollowList(if (isOwnProfile()) 3 else 4)
            }
            R.id.tv_fans_title -> {
                openFollowList(if (isOwnProfile()) 1 else 2)
            }
            R.id.tv_fans_num -> {
                openFollowList(if (isOwnProfile()) 1 else 2)
            }
            R.id.comment_switch -> {
                // Falls back to an empty token if reading the default account throws.
                var token = ""
                try {
                    token = AccountUtils.accountManager().getDefaultAccount().getInfo().getAuthToken()
                } catch (exception: Exception) {
                }
                val request = SetReplyPermissionRequest().apply {
                    this.permission.targetType = SetReplyPermissionRequest.TargetType.BLOG_USER.toString()
                    this.permission.targetId = blogUser!!.encryptedUserId
                    // Asks the server for the opposite of the current level: READ_AND_WRITE
                    // becomes NO_ACCESS, and any other value becomes READ_AND_WRITE.
                    this.permission.permissionLevel = if (TextUtils.equals(this@HomePageActivity.permission.permissionLevel, SetReplyPermissionRequest.PermissionLevel.READ_AND_WRITE.toString()))
                        SetReplyPermissionRequest.PermissionLevel.NO_ACCESS.toString()
                    else
                        SetReplyPermissionRequest.PermissionLevel.READ_AND_WRITE.toString()
                }
                val shareRequest = ShareHelper.createAuthRequest("auth", token)
                shareRequest.body(Gson().toJson(request, SetReplyPermissionRequest::class.java))
                shareRequest.json(true)
                shareRequest.url(AccountUtils.accountManager().getDefaultAccount().getInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-reply/permission")
                shareRequest.execute(object : Callback() {
                    override fun onSuccess(code: Int, message: String) {
                        // Here permission is the activity's field. The flip is applied locally
                        // only after the server accepts it, so the field and icon keep their old
                        // state when the request fails.
                        var reversed = TextUtils.equals(permission.permissionLevel, SetReplyPermissionRequest.PermissionLevel.READ_AND_WRITE.toString())
                        permission.permissionLevel = if (reversed)
                            SetReplyPermissionRequest.PermissionLevel.NO_ACCESS.toString()
                        else
                            SetReplyPermissionRequest.PermissionLevel.READ_AND_WRITE.toString()
                        // Posts the updated permission object on the bus, then picks the disabled
                        // or enabled icon in its Chinese or English variant.
                        EventBus.getDefault().post(permission)
                        findViewById<ImageView>(R.id.comment_switch).setImageResource(
                                if (reversed)
                                    if (LocaleUtils2.isChinese()) R.drawable.everhub_comment_disable else R.drawable.everhub_comment_disable_eng
                                else
                                    if (LocaleUtils2.isChinese()) R.drawable.everhub_comment_enable else R.drawable.everhub_comment_enable_eng
                        )
                    }

                    override fun onFailure(code: Int, message: String) {

                    }

                })
            }
            R.id.publish_note_btn -> {
                Tracker.trackEvent("discover", "home_page", "click_release_notes", null)
                val intent = Intent()
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // Asks MainActivity, brought to the top of the stack, to open with these fragment
                // and filter values; this page then finishes.
                intent.putExtra("FRAGMENT_ID", 2100)
                intent.setClass(this, MainActivity::class.java)
                intent.putExtra("FILTER_BY", 8)
                startActivity(intent)
                finish()
            }
            else -> throw IllegalStateException("Unexpected value: " + view.id)
        }
    }

    @Override
    override fun getShareBitmap(): Bitmap? {
        // Lets the share dialog obtain the list screenshot on demand.
        return captureListBitmap()
    }

    @Override override fun onProxyClick(view: View) {
        onClick(view)
    }

    /**
     * The owner opens the list with the share data. When nobody follows them, the list screenshot
     * is attached to shareInfo first, which must be non-null. Visitors need otherUser for its
     * plain and encrypted ids.
     */
    private fun openFollowList(followEverhubType: Int) {
        if (isOwnProfile()) {
            if (shareUserInfo != null && shareUserInfo!!.followedCount == 0) {
                shareInfo!!.setBmp(captureListBitmap())
            }
            EverHubFollowActivity.startFromShare(this, followEverhubType, shareInfo, shareUserInfo)
        } else {
            val user = otherUser ?: return
            EverHubFollowActivity.startPage(this, followEverhubType, user.userId.toString(), user.encryptedUserId)
        }
    }

    private fun setTabTitle(tab: TabLayout.Tab?, title: String) {
        if (tab == null) {
            return
        }
        // Returns silently when the tab or its custom view is missing; the custom view must
        // contain tv_tab_title.
        val view = tab.customView ?: return
        val titleView = view.findViewById<TextView>(R.id.tv_tab_title)
        titleView.text = title
    }

    companion object {

        /**
         * Numeric visitor id that means the signed-in owner is viewing their own page.
         */
        const val VISITOR_DEFAULT_ID = 0

        /**
         * Reports whether url has a non-null host equal to the service host and the same scheme,
         * both compared case-insensitively. For example, matching hosts with an http URL against
         * an https service give false. bindUserInfo uses it to decide whether to attach the auth
         * token.
         */
        private fun isServiceOrigin(url: String?, serviceUrl: String?): Boolean {
            if (url == null || serviceUrl == null) {
                return false
            }
            val target = Uri.parse(url)
            val service = Uri.parse(serviceUrl)
            val host = target.host ?: return false
            return host.equals(service.host, ignoreCase = true) &&
                    target.scheme.equals(service.scheme, ignoreCase = true)
        }

        @JvmStatic
        fun createUserIntent(context: Context, userId: Int): Intent {
            return createUserIntentWithSource(context, userId, "")
        }

        @JvmStatic
        fun createUserIntentWithSource(context: Context, userId: Int, source: String?): Intent {
            val intent = Intent(context, HomePageActivity::class.java)
            var visitorId = userId
            // The signed-in user's own id is rewritten to VISITOR_DEFAULT_ID, so isOwnProfile
            // treats the page as the owner's.
            if (visitorId == com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getUserId()) {
                visitorId = VISITOR_DEFAULT_ID
            }
            intent.putExtra("visitor_user_id", visitorId)
            if (!TextUtils.isEmpty(source)) {
                intent.putExtra("SOURCE", source)
            }
            return intent
        }

        @JvmStatic
        fun createEncryptedUserIntent(context: Context, encryptedUserId: String?, source: String?): Intent {
            val intent = Intent(context, HomePageActivity::class.java)
            var visitorId = encryptedUserId
            // The signed-in user's own id is passed as the self marker
            if (TextUtils.equals(encryptedUserId, UserInfoManager.getInstance().getEncryptedUserId())) {
                visitorId = "owner_viewing_himself_encrypted_id"
            }
            // Writes the encrypted-id extra, which onCreate reads only when there is no numeric
            // visitor_user_id extra.
            intent.putExtra("visitor_encrypted_user_id", visitorId)
            if (!TextUtils.isEmpty(source)) {
                intent.putExtra("SOURCE", source)
            }
            return intent
        }

        @JvmStatic
        fun startOwnHomePage(context: Context, source: String?) {
            // Passes 0 directly, which createUserIntentWithSource keeps as the owner marker.
            context.startActivity(createUserIntentWithSource(context, 0, source))
        }

        @JvmStatic
        fun startHomePage(context: Context, eid: String?, source: String?) {
            context.startActivity(HomePageActivity.createEncryptedUserIntent(context, eid, source))
        }

        @JvmStatic
        fun updateFollowedCount(activity: HomePageActivity, user: BlogUser, isFollowed: Boolean) {
            // Decrements when isFollowed is true, otherwise increments, then shows the result. For
            // example, 99999 plus one displays "99999+", and a null counter displays "0".
            if (isFollowed) {
                user.followedCounter = user.getFollowedCounter() - 1
            } else {
                user.followedCounter = user.getFollowedCounter() + 1
            }
            activity.fansNumView.text = when {
                user.followedCounter == null -> "0"
                user.followedCounter!! > 99999 -> "99999+"
                else -> user.followedCounter.toString()
            }
        }

        @JvmStatic
        fun updateFollowButton(activity: HomePageActivity, user: BlogUser, response: EverHubGetFollowStatusResponse?) {
            // A null status response hides the button. Otherwise the button takes its state from
            // the response, and its clicks are handled by HomePageBooleanCallback for this user.
            if (response != null) {
                activity.followButton.setStateByResponse(response, user.encryptedUserId, user.userId.toString())
                activity.followButton.visibility = View.VISIBLE
                val event = HomePageBooleanCallback(activity, user)
                activity.followButton.setFollowClickedEvent { event.invoke(it) }
            } else {
                activity.followButton.visibility = View.GONE
            }
        }

        @JvmStatic
        fun bindUserInfo(activity: HomePageActivity, isOwnProfile: Boolean, user: BlogUser, permission: SetReplyPermissionRequest.Permission?) {
            // The tab titles use the publish and clipper counters, capped through getCountText.
            activity.setTabTitle(activity.tabLayout.getTabAt(0),
                    activity.getCountText(R.string.home_page_publish, user.publishCounter))
            activity.setTabTitle(activity.tabLayout.getTabAt(1),
                    activity.getCountText(R.string.home_page_clipper, user.clipperPublishCounter))
            if (isOwnProfile) {
                activity.changeBackgroundView.visibility = View.VISIBLE
                activity.changeBackgroundView.setOnClickListener(activity)
                activity.accountLevelView.setOnClickListener(activity)
                activity.avatarView.setOnClickListener(activity)
                activity.backgroundView.setOnClickListener(activity)
                activity.followButton.visibility = View.GONE
                activity.introductionView.setHint(R.string.home_page_self_introduction_hint)
            } else {
                activity.introductionView.setHint(R.string.home_page_introduction_hint)
                activity.changeBackgroundView.visibility = View.GONE
                user.encryptedUserId?.also {
                    // The follow status is fetched only when the user has an encrypted id; the
                    // result goes to HomePageFollowCallback.
                    FollowApi.getFollowStatus(it, HomePageFollowCallback(activity, user)::invoke)
                }
            }
            val accountType = activity.accountLevelView
            val accountCard = activity.levelCard
            val serviceLevel = user.serviceLevel
            var level: ServiceLevel?
            if (isOwnProfile) {
                var levelString: String
                var levelIcon: Drawable?
                var levelColor = 0
                // The badge is styled only when the service level value maps to a known
                // ServiceLevel; any other mapped level falls to the upgrade styling in the else
                // branch.
                level = ServiceLevel.findByValue(serviceLevel)
                if (level != null) {
                    accountCard.visibility = View.VISIBLE
                    when (level) {
                        // PRO shows one of two badges depending on isSuperVip(), and each badge has its
                        // own text colour.
                        ServiceLevel.PRO -> if (com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isSuperVip()) {
                            levelColor = ContextCompat.getColor(activity, R.color.yxcommon_day_e3c8a6)
                            levelString = activity.getString(R.string.user_home_account_level_svip)
                            levelIcon = ContextCompat.getDrawable(activity, R.drawable.ic_svip)
                            accountType.setTextColor(ContextCompat.getColor(activity, R.color.yxcommon_day_371a0c))
                        } else {
                            levelColor = ContextCompat.getColor(activity, R.color.yxcommon_day_ff3A3645)
                            levelString = activity.getString(R.string.user_home_account_level_pro)
                            levelIcon = ContextCompat.getDrawable(activity, R.drawable.ic_pro)
                            accountType.setTextColor(ContextCompat.getColor(activity, R.color.yxcommon_day_fffde6c3))
                        }
                        ServiceLevel.PREMIUM -> {
                            levelColor = ContextCompat.getColor(activity, R.color.yxcommon_day_00bf66)
                            levelString = activity.getString(R.string.user_home_account_level_premium)
                            levelIcon = ContextCompat.getDrawable(activity, R.drawable.ic_premium)
                        }
                        ServiceLevel.PLUS -> {
                            levelColor = ContextCompat.getColor(activity, R.color.yxcommon_day_ff2facb2)
                            levelString = activity.getString(R.string.user_home_account_level_plus)
                            levelIcon = ContextCompat.getDrawable(activity, R.drawable.ic_plus)
                        }
                        else -> {
                            levelColor = ContextCompat.getColor(activity, R.color.yxcommon_day_fff7b500)
                            levelString = activity.getString(R.string.user_home_account_upgrade)
                            levelIcon = ContextCompat.getDrawable(activity, R.drawable.ic_premium)
                        }
                    }
                    // The card colour, the label and a left-hand icon, when one exists, are
                    // applied together after the level is chosen.
                    accountCard.setCardBackgroundColor(levelColor)
                    accountType.text = levelString
                    if (levelIcon != null) {
                        accountType.setCompoundDrawablesWithIntrinsicBounds(levelIcon, null, null, null)
                    }
                }
                accountCard.visibility = View.VISIBLE
            } else {
                accountCard.visibility = View.GONE
            }
            activity.focusTitleView.setOnClickListener(activity)
            activity.focusNumView.setOnClickListener(activity)
            activity.focusNumView.text = when {
                user.followingCounter == null -> "0"
                user.followingCounter!! > 99999 -> "99999+"
                else -> user.followingCounter.toString()
            }
            activity.fansTitleView.setOnClickListener(activity)
            activity.fansNumView.setOnClickListener(activity)
            activity.fansNumView.text = when {
                user.followedCounter == null -> "0"
                user.followedCounter!! > 99999 -> "99999+"
                else -> user.followedCounter.toString()
            }

            // Likes, with null counted as 0, plus saves form one shown total. For example, 60000
            // plus 50000 is 110000, which displays "99999+".
            val likeNumInt: Int = (user.likedCounter ?: 0) + user.savedCounter

            activity.likeNumView.text = if (likeNumInt > 99999) "99999+" else likeNumInt.toString()
            if (!TextUtils.isEmpty(user.nickname)) {
                activity.nickNameView.text = activity.getString(R.string.user_home_page_nickname, user.nickname)
            }
            // A null introduction leaves any previous text or the hint set above.
            user.introduction?.also {
                activity.introductionView.text = it
            }
            // The avatar loads with a placeholder image shown until the URL resolves.
            Glide.with(activity.avatarView)
                    .load(user.avatarUrl)
                    .apply(RequestOptions.placeholderOf(R.drawable.ic_list_avatar))
                    .into(activity.avatarView)
            if (!TextUtils.isEmpty(user.backgroundImageUrl)) {
                val headers = HashMap<String, String>()
                val accountInfo = AccountUtils.accountManager().getDefaultAccount().getInfo()
                // The auth token header is added only when the background URL matches the
                // service's scheme and host; other URLs are loaded with no headers.
                if (isServiceOrigin(user.backgroundImageUrl, accountInfo.getServiceUrl())) {
                    headers["auth"] = accountInfo.getAuthToken()
                }
                AvatarLoader.loadWithHeaders(activity.backgroundView, headers, user.backgroundImageUrl, R.drawable.card_mine_default_bg)
            }
            // The IP region line is updated only when the profile carries one.
            user.ipRegion?.also {
                activity.ipAddressView.text = activity.getString(R.string.home_page_ip_address, it)
            }
        }
    }
}
