/*
 * Runs the home screen: it inflates a layout with an app bar, a pull-to-refresh container and a
 * header view, then embeds one lazily created NoteListFragment. Bus subscriptions are registered
 * in onCreate and removed in onDestroy. Sticky notebook-switch events write to the notebook table
 * and retarget the note list. Recorder-card scan events show a bottom sheet once the fragment is
 * resumed. App bar offsets are turned into a SheetState that is pushed to the host activity on
 * every change. Header lookups go through a view cache that clearViews empties after the view is
 * destroyed.
 */
package com.obnevio.home.fragment

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.annotation.Keep
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import com.obnevio.rxbus.RxBus as RxEventBus

import com.evernote.client.SessionManager as AccountListenerRegistry
import com.evernote.ui.NoteListFragment
import com.evernote.ui.gallery.GalleryUtils.logEverRecCardInfo
import com.evernote.util.AccountUtils
import com.evernote.util.TabletUtils
import com.evernote.util.ToastUtils
import com.google.android.material.appbar.AppBarLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.obnevio.R
import com.obnevio.base.BaseFragment
import com.obnevio.discoveryinxiang.model.CommonUserInfo
import com.obnevio.discoveryinxiang.util.UserInfoManager
import com.obnevio.cyrilin.utils.repeatOnLifecycle
import com.obnevio.everreccard.bean.EverRecCardRxBusBean
import com.obnevio.everreccard.helper.EverRecCardConnectionDialogHandler
import com.obnevio.everreccard.manager.EverRecCardManager
import com.obnevio.everreccard.ui.dialog.EverRecCardScanResultBottomSheet
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.home.view.HomeHeaderViewV2
import com.obnevio.main.activity.MainFragmentHost
import com.obnevio.mindmap.export.MindMapUtils
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.utils.FoldScreenUtils

import app.ext.dpToPx
import kotlinx.coroutines.CancellationException
import intents.FeatureFlags
import com.scwang.smart.refresh.layout.api.RefreshLayout as RefreshContainer
import app.ext.isLandscape
import sessionstore.SessionHolder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.math.abs

/**
 * 首页 Fragment。
 */
class HomeFragment : BaseFragment(), AppBarLayout.OnOffsetChangedListener {
    private val TAG = "HomeFragment"
    /**
     * Assigned only in onAttach, and only when the host implements MainFragmentHost;
     * onOffsetChanged reads it on every app bar offset change.
     */
    private lateinit var mainActivity: MainFragmentHost
    private lateinit var appBarLayout: AppBarLayout
    private var refreshLayout: SmartRefreshLayout? = null
    private var noteListFragment: NoteListFragment? = null
    override fun getScreenName(): String =
        "HomeFragment"
    private var appBarState = SheetState.IDLE
    /**
     * The lazy value is resolved once, on first access, and kept for the lifetime of this fragment
     * instance. A first read before the view exists therefore stays null, and it is not looked up
     * again when the view is recreated.
     */
    internal val headerView: HomeHeaderViewV2? by lazy(LazyThreadSafetyMode.NONE) {
        findCachedView(R.id.homeHeaderView) as HomeHeaderViewV2?
    }
    /**
     * Created in onViewCreated, then stopped and cleared in onDestroyView.
     */
    private var connectionDialogHandler: EverRecCardConnectionDialogHandler? = null
    /**
     * Holds the latest scan-result coroutine, so a newer event cancels the pending one and
     * onDestroyView can cancel whatever is still waiting.
     */
    private var scanResultJob: Job? = null

    /**
     * On tablets or large layouts in landscape, the refresh container goes back to full width (-1
     * is MATCH_PARENT) before the base class removes the child pane. The header card layout is
     * then recomputed for the new width.
     */
    override fun removeNoteFragments(animationId: Int) {
        val context = getContext()!!
        if ((TabletUtils.isTablet() || TabletUtils.isLargeScreenLayout()) && context.isLandscape()) {
            refreshLayout?.layoutParams = LinearLayout.LayoutParams(-1, -1)
        }
        super.removeNoteFragments(animationId)
        headerView!!.setCardLP()
    }

    /**
     * Every sync event is forwarded to the note list, which is created here if it does not exist
     * yet. The header is redrawn only for the service-level-changed action. The result is false in
     * every case.
     */
    override fun handleSyncEvent(context: Context?, intent: Intent?): Boolean {
        getNoteListFragment().handleSyncEvent(context, intent)
        if ("com.obnevio.action.ACTION_SERVICE_LEVEL_CHANGED" == intent?.action) {
            refreshHeader()
        }
        return false
    }

    /**
     * In tablet landscape, the list is narrowed to getContentWidth (300 or 360 dp) so the child
     * fragment has room beside it.
     */
    override fun showNoteChildFragment(fragment: Fragment, animationId: Int) {
        val context = getContext()!!
        if ((TabletUtils.isTablet() || TabletUtils.isLargeScreenLayout()) && context.isLandscape()) {
            refreshLayout?.layoutParams = LinearLayout.LayoutParams(getContentWidth(), -1)
        }
        super.showNoteChildFragment(fragment, animationId)
        headerView!!.setCardLP()
    }

    override fun onRefresh(refreshlayout: RefreshContainer) {
        super.onRefresh(refreshlayout)
        if (noteListFragment != null) {
            noteListFragment!!.refreshViews()
        }
    }

    fun getRefreshLayout(): SmartRefreshLayout? {
        return refreshLayout
    }

    fun getAppBarState(): SheetState {
        return appBarState
    }

    /**
     * Creates the list on the first call and attaches the all-notes launch intent from
     * FeatureFlags. Later calls return the same instance. The log lines are written only when INFO
     * logging is enabled for TAG.
     */
    fun getNoteListFragment(): NoteListFragment {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "getNoteListFragment")
        }
        if (noteListFragment == null) {
            if (Log.isLoggable(TAG, Log.INFO)) {
                Log.i(TAG, "getNoteListFragment Create a new Fragment")
            }
            noteListFragment = NoteListFragment()
            val pendingIntent = FeatureFlags.getLaunchAllNotesIntent(context)
            noteListFragment!!.pendingIntent = pendingIntent
        }
        return noteListFragment!!
    }

    fun collapseAppBar() {
        appBarLayout.setExpanded(false)
    }

    /**
     * Passes position to updateReminderBadge, and does nothing while the note list has not been
     * created.
     */
    fun scrollNoteListTo(position: Int) {
        noteListFragment?.updateReminderBadge(position)
    }

    /**
     * Width is full when there is no noteChildFragment, and the content width otherwise. An
     * existing child is re-shown into the landscape container. The whole block is skipped when
     * refreshLayout is null.
     */
    fun updateLandscapeLayout() {
        refreshLayout?.apply {
            layoutParams = LinearLayout.LayoutParams(
                if (noteChildFragment == null) -1 else getContentWidth(),
                -1
            )
            headerView!!.setCardLP()
            noteChildFragment?.let { showNoteChildFragment(it, R.id.mTableLandNoteContainer) }
        }
    }

    fun resetLayoutParams() {
        refreshLayout?.apply {
            layoutParams = LinearLayout.LayoutParams(-1, -1)
            headerView!!.setCardLP()
        }
    }

    /**
     * Reacts only to events of type 1. Any earlier pending job is cancelled first, so at most one
     * bottom sheet is waiting at a time.
     */
    @RxBusSubscribe
    @Keep
    fun handleEverRecCardSearchResult(everRecCardRxBusBean: EverRecCardRxBusBean) {
        if (everRecCardRxBusBean.type == 1) {
            scanResultJob?.cancel()
            scanResultJob = lifecycleScope.launch {
                // If already resumed, the sheet is shown immediately; otherwise the else branch
                // waits for the next RESUMED state.
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    logEverRecCardInfo("Home show scan result right now")
                    withContext(Dispatchers.Main) {
                        EverRecCardScanResultBottomSheet.showDialog(childFragmentManager)
                    }
                } else {
                    // 等到 RESUMED 时只展示一次，随后取消外层协程
                    this@HomeFragment.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                        logEverRecCardInfo("Home show scan result on Lifecycle.State.RESUMED")
                        withContext(Dispatchers.Main) {
                            EverRecCardScanResultBottomSheet.showDialog(childFragmentManager)
                        }
                        // Without this cancellation, repeatOnLifecycle would run the block again
                        // on every later resume and show the sheet repeatedly.
                        MindMapUtils.cancelScope(this@launch, CancellationException("already execute once", null))
                    }
                }
            }
        }
    }

    fun expandAppBar() {
        appBarLayout.setExpanded(true)
    }

    /**
     * Only dismisses the header guide; it returns early when no header view is found.
     */
    fun updateHeaderCard() {
        if (headerView == null) return
        headerView?.dismissGuide()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Hosts that do not implement MainFragmentHost leave mainActivity unassigned.
     */
    override fun onAttach(context: Activity) {
        super.onAttach(context)
        if (context is MainFragmentHost) {
            mainActivity = context
        }
    }

    /**
     * Registering here, rather than in view callbacks, keeps bus events arriving while the view is
     * destroyed; onDestroy undoes it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxEventBus.getDefault().register(this)
    }

    /**
     * The user-info observer is bound to viewLifecycleOwner, so header refreshes stop with the
     * view. setCardLP runs in a coroutine rather than inline during inflation.
     */
    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        val view = layoutInflater.inflate(R.layout.fragment_home, viewGroup, false)
        val mainContainer = view.findViewById<CoordinatorLayout>(R.id.mHomeMainContainer)
        appBarLayout = view.findViewById(R.id.mAppBarLayout)
        refreshLayout = view.findViewById<SmartRefreshLayout>(R.id.sfl_note_list_refresh)
        setupSmartRefresh(refreshLayout, this)
        appBarLayout.addOnOffsetChangedListener(this)
        UserInfoManager.getInstance().userInfoLiveData.observe(
            viewLifecycleOwner, Observer<CommonUserInfo> { refreshHeader() }
        )
        lifecycleScope.launch {
            view.findViewById<HomeHeaderViewV2>(R.id.homeHeaderView)?.setCardLP()
        }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        RxEventBus.getDefault().unregister(this)
        // Removes the stored sticky HomeRxBusBean, so that notebook switch is not handed to a
        // later subscriber.
        RxEventBus.getDefault().removeStickyEvent(HomeRxBusBean::class.java)
    }

    /**
     * Listener removal, the dialog handler and the scan job are torn down before super. The cache
     * is cleared afterwards so it does not keep references to destroyed views.
     */
    override fun onDestroyView() {
        AccountListenerRegistry.getSynchronizedInstance().removeListener(headerView)
        connectionDialogHandler?.stopObserving()
        connectionDialogHandler = null
        scanResultJob?.cancel()
        scanResultJob = null
        super.onDestroyView()
        clearViews()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refreshHeader()
        }
    }

    /**
     * An offset of 0 gives EXPANDED. Example: with totalScrollRange 200, an offset of -200 gives
     * COLLAPSED and -80 gives IDLE. The state is sent to the host on every call, even when it is
     * unchanged.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        appBarState = when {
            verticalOffset == 0 -> SheetState.EXPANDED
            abs(verticalOffset) >= appBarLayout.totalScrollRange -> SheetState.COLLAPSED
            else -> SheetState.IDLE
        }
        mainActivity.addHomeCallback(appBarState)
    }

    override fun onResume() {
        super.onResume()
        // Any exception here, including a null headerView hitting the !! operators, is caught and
        // logged only at INFO.
        try {
            headerView!!.setAvatar()
            headerView!!.updateTaskIcon()
        } catch (e: Exception) {
            if (Log.isLoggable(TAG, Log.INFO)) {
                Log.i(TAG, e.toString())
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with removeListener in onDestroyView.
        AccountListenerRegistry.getSynchronizedInstance()
            .addListener(findCachedView(R.id.homeHeaderView) as HomeHeaderViewV2?)
        showChildFragment(getNoteListFragment(), R.id.fragment_container_home_note_list)
        lifecycleScope.launch {
            headerView?.refreshHeader()
        }
        // Observation starts only after the view exists, and the callback receives this fragment.
        connectionDialogHandler = EverRecCardConnectionDialogHandler(this, childFragmentManager).apply {
            dialogCallback = HomeFragmentConnectionDialogHandler(this@HomeFragment)
            startObserving()
        }
    }

    /**
     * Handles only events of type 0. A database failure is logged and swallowed, and the rest of
     * the switch still runs.
     */
    @RxBusSubscribe(sticky = true)
    @Keep
    fun switchNotebook(homeRxBusBean: HomeRxBusBean) {
        if (homeRxBusBean.type != 0) {
            return
        }
        SessionHolder.sessionToken = homeRxBusBean.notebookGuid
        val notebookGuid: String = homeRxBusBean.notebookGuid
        val currentTimeMillis = System.currentTimeMillis()
        try {
            val writableDatabase: SQLiteDatabase = AccountUtils.defaultAccount().databaseHelper.writableDatabase
            val values = ContentValues()
            // The current time in milliseconds is written as nb_order for the notebook whose guid
            // matches.
            values.put("nb_order", currentTimeMillis)
            // update returns the number of changed rows, which is 0 when no notebook has that
            // guid.
            val update = writableDatabase.update("remote_notebooks", values, "guid=?", arrayOf(notebookGuid))
            if (Log.isLoggable(TAG, Log.INFO)) {
                Log.i(TAG, "updated::$update")
            }
        } catch (e: Throwable) {
            if (Log.isLoggable(TAG, Log.INFO)) {
                Log.i(TAG, e.toString())
            }
        }
        // The list's pending intent is replaced only when the event carries one; otherwise the
        // previous intent is kept.
        homeRxBusBean.intent?.let {
            getNoteListFragment().pendingIntent = it
        }
        getNoteListFragment().showPrivateLockGuide()
        ToastUtils.show(R.string.notebook_switched)
    }

    /**
     * Throws IllegalStateException when EverRecCardManager.getInstance returns null. Otherwise the
     * header is told whether the card is connected.
     */
    internal fun updateEverRecCardHeader() {
        val manager = EverRecCardManager.getInstance()
            ?: throw IllegalStateException(
                "EverRecCardManager 未初始化，" +
                        "请先在 Application.onCreate() 中调用 EverRecCardManager.init(context)"
            )
        headerView?.updateRecCard(manager.isCardConnected())
    }

    override fun clearViews() {
        viewCache.clear()
    }

    /**
     * Maps view ids to views found in the current fragment view; it is filled by findCachedView
     * and emptied by clearViews.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Returns null without caching anything when there is no fragment view or the id is not found.
     * A hit is reused until clearViews runs.
     */
    fun findCachedView(viewId: Int): View? {
        var cached = viewCache[viewId]
        if (cached == null) {
            cached = view?.findViewById(viewId) ?: return null
            viewCache[viewId] = cached
        }
        return cached
    }

    /**
     * Returns 300 dp on fold devices and 360 dp otherwise, converted to pixels for the current
     * activity.
     */
    private fun getContentWidth(): Int {
        return if (FoldScreenUtils.isFoldDevice()) {
            requireActivity().dpToPx(300)
        } else {
            requireActivity().dpToPx(360)
        }
    }

    private fun refreshHeader() {
        // Throws if the header view was not found, because headerView is dereferenced with !!.
        headerView!!.refreshHeader()
    }

    companion object {
        /** New user info: the header is redrawn, as the userInfoLiveData observer does. */
        @JvmStatic
        fun onUserInfoChanged(fragment: HomeFragment, info: CommonUserInfo?) = fragment.refreshHeader()
    }
}
