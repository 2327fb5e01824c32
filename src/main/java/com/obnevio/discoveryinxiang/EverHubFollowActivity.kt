/*
 * Shows one page of a followers or followed-users list, picked by a page type from 1 to 4, and
 * loads it twenty users at a time using a cursor the server returns. The companion's launch
 * helpers put the page type, user ids and optional share data into the Intent, and onCreate reads
 * them back. loadFollowerPage sends the request and FollowListCallback gets the reply.
 * handleFollowerResponse then fills or extends the adapter and, while a cursor remains, schedules
 * loadMoreIfAtEnd to fetch the next page once the list's end is fully visible. The isLoading flag
 * makes sure only one request is in flight. Empty, error and refreshing states swap views in and
 * out with setViewVisible.
 */
package com.obnevio.discoveryinxiang

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.IntRange
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import interceptor.AppEventBusHolder
import com.evernote.Evernote
import com.evernote.share.ShareDialogFragment
import com.evernote.share.model.ShareInfo
import com.evernote.task.util.AndroidUtils
import com.evernote.ui.EvernoteActivity
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.discoveryinxiang.model.EverHubFollowListResponse
import com.obnevio.discoveryinxiang.model.EverHubShareUserInfo
import com.obnevio.discoveryinxiang.net.FollowApi
import com.obnevio.discoveryinxiang.ui.adapter.EverHubFollowAdapter
import com.obnevio.discoveryinxiang.util.ShareImageHelper
import com.obnevio.discoveryinxiang.util.ShareTracker
import com.obnevio.ralverix.view.RalveRixNoteBookContentLayoutManager

/**
 * Open Followers/Following list
 */
class EverHubFollowActivity : EvernoteActivity(), ShareDialogFragment.BitmapSupplier {
    /**
     * Created together with the adapter on the first non-empty response; loadMoreIfAtEnd does
     * nothing while it is null.
     */
    private var layoutManager: LinearLayoutManager? = null
    private var emptyStateView: View? = null
    private var adapter: EverHubFollowAdapter? = null
    /**
     * Sent as a request parameter for page types 2 and 4, and used as the target of the follow
     * action.
     */
    private var encryptedUserId: String? = null
    private var userId: String? = null

    private var shareInfo: ShareInfo? = null
    private var shareUserInfo: EverHubShareUserInfo? = null
    /**
     * Cursor taken from the last response. Null means the next request starts from the first page.
     * Null or empty after a response means there are no more pages to load.
     */
    private var pageBreak: String? = null
    /**
     * Changed only through setFollowing; onFollowButtonClick passes it to FollowApi.follow and
     * uses it to pick the tracking event name.
     */
    private var isFollowing = false
    /**
     * Blocks overlapping page requests. loadFollowerPage sets it, and only setLoading clears it.
     */
    private var isLoading = false
    /**
     * Defaults to the followers page when the Intent carries no type.
     */
    private var pageType: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ever_hub_follow)
        val intent = this.intent
        if (intent != null) {
            // Each extra is read only when present, so the fields keep their null defaults when a
            // launch path leaves it out; startPage, for example, never adds share data.
            pageType = intent.getIntExtra(EXTRA_PAGE_TYPE, PAGE_TYPE_FOLLOWERS)
            if (intent.hasExtra(EXTRA_KEY_ENCRYPTED_USER_ID)) {
                encryptedUserId = intent.getStringExtra(EXTRA_KEY_ENCRYPTED_USER_ID)
            }
            if (intent.hasExtra(EXTRA_KEY_SHARE_INFO)) {
                val intentExtra = intent.getSerializableExtra(EXTRA_KEY_SHARE_INFO)
                // Any extra that is not a ShareInfo is dropped to null instead of causing a cast
                // failure.
                shareInfo = if (intentExtra is ShareInfo) intentExtra else null
            }
            if (intent.hasExtra(EXTRA_KEY_USER_ID)) {
                userId = intent.getStringExtra(EXTRA_KEY_USER_ID)
            }
            if (intent.hasExtra(EXTRA_KEY_SHARE_USER_MODEL)) {
                val intentExtra = intent.getSerializableExtra(EXTRA_KEY_SHARE_USER_MODEL)
                shareUserInfo = if (intentExtra is EverHubShareUserInfo) intentExtra else null
            }
        }
        // Types outside 1 to 4 fall through to R.string.empty, so the title is blank rather than
        // the code crashing.
        findViewById<TextView>(R.id.tv_title).text = getString(
            when (pageType) {
                PAGE_TYPE_FOLLOWERS -> R.string.follow_me
                PAGE_TYPE_MY_FOLLOWS -> R.string.follow_other
                PAGE_TYPE_FOLLOWING_MY_FOLLOWS -> R.string.mine_follow
                PAGE_TYPE_OTHER_FOLLOWS -> R.string.others_follow
                else -> R.string.empty
            }
        )
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_container).apply {
            setColorSchemeResources(R.color.pull_to_refresh)
            setOnRefreshListener { onPullToRefresh() }
        }
        findViewById<TextView>(R.id.refresh).setOnClickListener { onRetryClick(it) }
        // The first page load starts before tracking, and pageBreak is still null here, so the
        // request asks for the first page.
        loadFollowerPage()

        // Types 3 and 4 are logged as a watch list and the rest as a fan list. The second value is
        // "other" only for types 2 and 4, the types that need an encrypted user id.
        ShareTracker.trackSocialEvent(
            if (pageType == PAGE_TYPE_FOLLOWING_MY_FOLLOWS || pageType == PAGE_TYPE_OTHER_FOLLOWS) "pv_watchlist" else "pv_fanlist",
            if (requiresEncryptedUserId(pageType)) "other" else "self",
            userId,
            "2022",
        )
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // After a rotation or resize the list may now show its end, so the deferred end check runs
        // again.
        scrollToNextPage()
    }

    override fun isPinLockable(): Boolean {
        return false
    }

    override fun getShareBitmap(): Bitmap? {
        // Gives the share dialog the bitmap that startFromShare attached to this Intent through
        // ShareImageHelper.
        return intent?.let { with(ShareImageHelper) { it.getBitmap() } }
    }

    /**
     * The empty view sits in a ViewStub that is inflated once. Later calls only toggle the cached
     * emptyStateView, because the stub id can no longer be found after inflation. The RecyclerView
     * is always set to the opposite visibility.
     */
    private fun showEmptyState(show: Boolean) {
        if (show) {
            if (emptyStateView == null) {
                if (findViewById<ViewStub>(R.id.empty_state_view_stub) != null) {
                    findViewById<ViewStub>(R.id.empty_state_view_stub)
                        .setLayoutResource(R.layout.empty_ever_hub_follow)
                    emptyStateView = findViewById<ViewStub>(R.id.empty_state_view_stub)
                        .inflate()
                    findViewById<TextView>(R.id.tv_msg)?.let {
                        it.text = getString(
                            when (pageType) {
                                PAGE_TYPE_FOLLOWERS -> R.string.none_follow_me
                                PAGE_TYPE_MY_FOLLOWS -> R.string.none_follow_other
                                PAGE_TYPE_FOLLOWING_MY_FOLLOWS -> R.string.none_mine_follow
                                PAGE_TYPE_OTHER_FOLLOWS -> R.string.none_others_follow
                                else -> R.string.empty
                            }
                        )
                    }
                    // Only two cases get a button: the followers page shows a share button, and
                    // only when share data came with the launch, while type 2 shows a follow
                    // button. Every other case hides the fr_invite frame.
                    val buttonText = when (pageType) {
                        PAGE_TYPE_FOLLOWERS -> if (shareInfo != null) getString(R.string.share_self) else null
                        PAGE_TYPE_MY_FOLLOWS -> getString(R.string.follow_none)
                        else -> null
                    }
                    if (buttonText == null) {
                        findViewById<FrameLayout>(R.id.fr_invite)?.apply { setViewVisible(this, false) }
                    } else {
                        findViewById<FrameLayout>(R.id.fr_invite)?.apply {
                            setViewVisible(this, true)
                            setOnClickListener(
                                when (pageType) {
                                    PAGE_TYPE_FOLLOWERS -> View.OnClickListener { onShareClick(it) }
                                    PAGE_TYPE_MY_FOLLOWS -> View.OnClickListener { onFollowButtonClick(it) }
                                    else -> null
                                }
                            )
                        }
                        findViewById<TextView>(R.id.tv_invite)?.apply { text = buttonText }
                    }
                }
            } else {
                emptyStateView?.let {
                    setViewVisible(it, true)
                }
            }
        } else {
            emptyStateView?.let {
                setViewVisible(it, false)
            }
        }
        findViewById<RecyclerView>(R.id.rv_follow)?.let { setViewVisible(it, !show) }
    }

    /**
     * The error group and the pull-to-refresh container are mutually exclusive; showing one hides
     * the other.
     */
    private fun showErrorLayout(show: Boolean) {
        findViewById<Group>(R.id.error_layout)?.let {
            setViewVisible(it,show)
        }
        findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_container)?.let {
            setViewVisible(it,!show)
        }
    }

    /**
     * The spinner is turned on only while the list has no users, so loading later pages does not
     * cover a list that is already filled. Turning it off works no matter how many users there
     * are.
     */
    private fun setRefreshing(show: Boolean) {
        if (show) {
            if (adapter == null || adapter?.users == null || adapter?.users?.isEmpty() == true) {
                findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_container).isRefreshing =
                    true
            }
        } else {
            if (findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_container).isRefreshing) {
                findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_container).isRefreshing =
                    false
            }
        }
    }

    /**
     * GONE, not INVISIBLE, so hidden views give up their layout space. Visibility is written only
     * when it actually changes.
     */
    private fun setViewVisible(view: View?, show: Boolean) {
        val visibility = if (show) View.VISIBLE else View.GONE
        if (view != null && view.visibility != visibility) {
            view.visibility = visibility
        }
    }

    /**
     * Does nothing when there are no more pages. The 50 ms post lets the RecyclerView finish
     * laying out new rows before loadMoreIfAtEnd reads item positions.
     */
    private fun scrollToNextPage() {
        pageBreak?.takeIf { it.isNotEmpty() }?.let {
            findViewById<RecyclerView>(R.id.rv_follow).postDelayed(
                { loadMoreIfAtEnd() }, 50L
            )
        }
    }

    private fun loadFollowerPage() {
        val networkDisabled = DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())
        // Without a network no request is made and isLoading is left as it is; the error layout's
        // refresh button leads back here through reloadFollowers.
        if (networkDisabled) {
            showErrorLayout(true)
        } else {
            showErrorLayout(false)
            setRefreshing(true)
            // The error layout and spinner are updated even when a request is already running, but
            // a second request is never started.
            if (!isLoading) {
                isLoading = true
                val builder = AppEventBusHolder.getInstance().newRequest().apply {
                    url("${AccountUtils.accountManager().getAccount().getInfo().getServiceUrl()}${URL_FOLLOWERS_QUERY}")
                    addHeader("auth", AccountUtils.accountManager().getAccount().getAuthToken())
                    addParam("pagination.pageSize", "20")
                    // Types 3 and 4 send isReversed=1, the same split used for the title and
                    // tracking.
                    addParam("isReversed", (if (pageType == PAGE_TYPE_FOLLOWING_MY_FOLLOWS || pageType == PAGE_TYPE_OTHER_FOLLOWS) 1 else 0).toString())
                    // The cursor is added only after a response has supplied one; leaving it out
                    // asks for the first page.
                    pageBreak?.also {
                        addParam("pagination.pageBreak", it)
                    }
                    if (requiresEncryptedUserId(pageType)) {
                        addParam("encryptedUserId", encryptedUserId)
                    }
                }
                builder.execute(FollowListCallback(this))
            }
        }
    }

    fun onPullToRefresh() {
        reloadFollowers()
    }

    /**
     * Ignored while a request is running. Otherwise the cursor is reset and the users are cleared,
     * so handleFollowerResponse later takes the addAllUsers branch instead of appending.
     */
    private fun reloadFollowers() {
        if (!isLoading) {
            pageBreak = null
            adapter?.apply {
                users.clear()
                notifyDataSetChanged()
            }
            loadFollowerPage()
        }
    }

    /**
     * The progress bar and the button label tv_invite swap places, so the follow button shows a
     * spinner instead of its text while a request runs.
     */
    private fun setLoadingIndicator(load: Boolean) {
        findViewById<ProgressBar>(R.id.progress_loading).visibility =
            if (load) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_invite).visibility =
            if (load) View.GONE else View.VISIBLE
    }

    fun onShareClick(view: View) {
        // Does nothing when the activity was started without share data.
        shareInfo?.let {
            it.enableDisplayMiniAppOnWxMsg()
            it.setFromFollowListNoFans()
            ShareTracker.trackNullFanEvent("click_share_button")
            ShareDialogFragment.newInstance(
                this,
                it,
                shareUserInfo,
                intArrayOf(
                    R.id.share_to_homepage_layout,
                    R.id.dialog_share_report,
                    R.id.dialog_share_stop
                ), R.string.homepage_share_to, true, "", ""
            )
        }
    }

    fun onFollowButtonClick(view: View) {
        // `this` inside run is the encrypted user id. A visible progress bar means a follow
        // request is already running, so repeated taps are ignored. Nothing happens when no
        // encrypted id was given.
        encryptedUserId?.takeIf {
            findViewById<ProgressBar>(R.id.progress_loading).visibility != View.VISIBLE
        }?.run {
            setLoadingIndicator(true)
            ShareTracker.trackSocialEvent(if (isFollowing) "click_button_unfollow" else "click_button_follow",
                "nullfan",
                userId, "2022")
            FollowApi.follow(this,
                isFollowing,
                true,
                FollowStatusHandler(this@EverHubFollowActivity)
            )
        }
    }

    fun onRetryClick(view: View) {
        reloadFollowers()
    }

    /**
     * Empty response: if no users are loaded yet, the empty state is shown; otherwise the adapter
     * is told there are no more pages. Non-empty response: the new cursor is stored before the
     * rows are added, so the closing scrollToNextPage sees the right cursor.
     */
    fun handleFollowerResponse(body: EverHubFollowListResponse) {
        setRefreshing(false)
        if (body.follower.isNullOrEmpty()) {
            if (adapter == null || adapter?.users?.isEmpty() == true) {
                showEmptyState(true)
            } else {
                adapter?.setHasMore(false)
            }
        } else {
            showEmptyState(false)
            val nextPageExists = !body.pagination?.pageBreak.isNullOrEmpty()
            pageBreak = body.pagination?.pageBreak
            // This local shadows the field. The field itself is assigned through `this.adapter`
            // inside also.
            var adapter: EverHubFollowAdapter? = adapter
            // The first page creates the layout manager, the adapter and the scroll listener
            // exactly once. Later pages only add data to the same adapter.
            if (adapter == null) {
                val recyclerView = findViewById<RecyclerView>(R.id.rv_follow)
                layoutManager = RalveRixNoteBookContentLayoutManager(this)
                recyclerView.layoutManager = layoutManager
                adapter = EverHubFollowAdapter().apply {
                    appendUsers(body.follower, nextPageExists)
                }.also {
                    this.adapter = it
                }
                recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        scrollToNextPage()
                    }
                })
                recyclerView.adapter = adapter
            } else if (adapter.users.isEmpty()) {
                this.adapter?.addAllUsers(body.follower, nextPageExists)
            } else {
                this.adapter?.appendUsers(body.follower, nextPageExists)
            }
            // If the first page does not fill the screen, this fetches the next one without
            // waiting for the user to scroll.
            scrollToNextPage()
        }
    }

    /**
     * Loads more only when the last fully visible position equals the user count, one past the
     * last user's index. For example, with 20 users the check passes when position 20 is fully
     * visible.
     */
    fun loadMoreIfAtEnd() {
        adapter?.users?.takeIf { it.isNotEmpty() }?.let { user ->
            layoutManager?.takeIf { it.findLastCompletelyVisibleItemPosition() == user.size }?.let {
                loadFollowerPage()
            }
        }
    }

    fun setLoading(isLoading: Boolean) {
        this.isLoading = isLoading
    }

    fun setFollowing(isFollowing: Boolean) {
        this.isFollowing = isFollowing
    }

    fun showErrorState() {
        setRefreshing(false)
        showErrorLayout(true)
    }

    fun onLoadingStateChanged(isFollowing: Boolean) {
        setLoadingIndicator(isFollowing)
    }

    /**
     * Entry points that build the Intent this activity reads in onCreate.
     */
    companion object Launcher {
        /** What the list's deferred scroll check does: loads the next page once the list shows its end. */
        @JvmStatic
        fun loadMoreIfAtEnd(activity: EverHubFollowActivity) = activity.loadMoreIfAtEnd()

        const val PAGE_TYPE_FOLLOWERS = 1
        const val PAGE_TYPE_MY_FOLLOWS = 2
        const val PAGE_TYPE_FOLLOWING_MY_FOLLOWS = 3
        const val PAGE_TYPE_OTHER_FOLLOWS = 4

        const val URL_FOLLOWERS_QUERY = "/third/discovery/client/restful/public/blog-user/follower"

        private const val EXTRA_PAGE_TYPE = "page_type"
        const val EXTRA_KEY_USER_ID = "user_id"
        private const val EXTRA_KEY_ENCRYPTED_USER_ID = "encrypt_user_id"
        private const val EXTRA_KEY_SHARE_INFO = "share_info"
        private const val EXTRA_KEY_SHARE_USER_MODEL = "share_user_model"

        /**
         * Page types 2 and 4 need an encrypted user id, both when starting the page and in the
         * request.
         */
        fun requiresEncryptedUserId(pageType: Int): Boolean {
            return pageType == PAGE_TYPE_OTHER_FOLLOWS || pageType == PAGE_TYPE_MY_FOLLOWS
        }

        fun startPage(
            context: Context?, pageType: Int, userId: String,
            encryptedUserId: String?
        ) {
            // Fails early rather than starting a page whose request would have no encrypted user
            // id.
            if (requiresEncryptedUserId(pageType) && encryptedUserId == null) {
                throw IllegalArgumentException("when look others follow page , encryptedUserId  is required ")
            }
            launch(context, pageType, userId) { intent: Intent ->
                encryptedUserId?.let { intent.putExtra(
                    EXTRA_KEY_ENCRYPTED_USER_ID,
                    it
                ) }
            }
        }

        /**
         * The user id comes from the current account instead of a parameter.
         */
        fun startFromShare(
            context: Context?,
            pageType: Int,
            shareInfo: ShareInfo?,
            shareUserInfo: EverHubShareUserInfo?,
        ) {
            launch(
                context,
                pageType,
                com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getUserId().toString()
            ) { intent ->
                shareInfo?.let {
                    // The bitmap is attached separately and then cleared from ShareInfo before
                    // ShareInfo is put into the Intent, so it is not serialized with it.
                    // getShareBitmap reads it back.
                    if (it.bmp != null) {
                        ShareImageHelper.attachBitmap(intent, it.bmp)
                        it.bmp = null
                    }
                    intent.putExtra(
                        EXTRA_KEY_SHARE_INFO,
                        it
                    )
                }
                shareUserInfo?.let {
                    intent.putExtra(EXTRA_KEY_SHARE_USER_MODEL, it)
                }
            }
        }

        /**
         * Does nothing when context is null. Page type and user id are always added, and the
         * callback can add more extras before the activity starts.
         */
        private fun launch(
            context: Context?, @IntRange(from = 1, to = 4) pageType: Int, userId: String?,
            parseIntent: (Intent) -> Unit
        ) {
            if (context != null) {
                val intent = AndroidUtils.newIntentWithExtras(
                    context, EverHubFollowActivity::class.java, Pair(
                        EXTRA_PAGE_TYPE, pageType
                    ), Pair(EXTRA_KEY_USER_ID, userId)
                )
                parseIntent.invoke(intent)
                context.startActivity(intent)
            }
        }
    }
}
