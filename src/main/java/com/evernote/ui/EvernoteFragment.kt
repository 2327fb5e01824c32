/*
 * Provides a base fragment that gives its subclasses shared toolbar, pull-to-refresh, top banner,
 * tutorial and export-permission behaviour, with the host activity kept in mActivity. The
 * lifecycle callbacks drive it. onAttach, onCreate and onActivityCreated capture the host and hand
 * it a sync intent filter, onStart registers the listeners and rebuilds the toolbar, and onStop
 * removes them again, while lifecycleState records 0 for stopped, 1 for started or paused and 2
 * for resumed. A refresh runs from the layout listener through refreshOnPull to a sync request,
 * and a handler runnable ends the animation after a timeout, keeping it on screen for at least one
 * second. The top banner is inflated lazily from a stub and chosen by refreshMigrationBanner,
 * while export jobs wait in exportedResourcesIntent until a storage permission result or
 * explanation result lets them be enqueued.
 */
package com.evernote.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Bundle
import android.os.Vibrator
import android.text.TextUtils
import android.view.ContextMenu
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.InflateException
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.RelativeLayout
import androidx.annotation.CallSuper
import androidx.annotation.MenuRes
import androidx.annotation.StringRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.Evernote
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionHelper
import com.evernote.android.permission.PermissionHelper.PermissionResult
import com.evernote.client.Account2
import com.evernote.client.EvernoteService
import com.evernote.client.StorageMigrationJob
import com.evernote.client.StorageMigrationJob.MigrationStatus
import com.evernote.client.SyncService
import com.evernote.help.Tutorial.HelpListener
import com.evernote.help.Tutorial.TutorialStep
import com.evernote.help.Tutorial.TutorialStepId
import com.evernote.help.TutorialManager
import com.evernote.messages.MessageCard
import com.evernote.messages.MessageManager
import com.evernote.messages.MessageTrigger
import com.evernote.messages.PermissionExplanationActivity
import com.evernote.messages.PermissionExplanationActivity.ExplanationType
import com.evernote.messaging.MessageThreadListFragment
import com.evernote.note.composer.NewNoteActivity
import com.evernote.ui.cooperation.CooperationSpaceNotesFragment
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.note.SingleNoteFragment
import com.evernote.ui.search.RefineSearchFragment
import com.evernote.ui.skittles.SkittlesController
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.ui.widget.TopStaticBannerView
import com.evernote.util.AccountUtils
import com.evernote.util.TabletUtils
import com.evernote.util.ToastUtils
import com.evernote.util.ViewUtil2
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.obnevio.R
import com.obnevio.main.activity.ContentMarginHost
import com.obnevio.main.activity.MainActivity
import com.obnevio.notebook.activity.NotebookActivity
import screen.isLandscape
import logging2.Logger2
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import app.account.DragItem
import java.util.EnumMap

/**
 * Base fragment hosted by an [EvernoteFragmentActivity]. Handles the toolbar, pull to refresh,
 * the top banner and tutorial state.
 */
abstract class EvernoteFragment : BetterFragment<EvernoteFragmentActivity>(), View.OnClickListener, ActionBarInterface, PullToRefreshSupport,
    Toolbar.OnMenuItemClickListener, OnRefreshListener {

    /**
     * Filled in onCreate from the vibrator system service; onClick uses it for a 10 ms pulse and
     * dereferences it with !!.
     */
    @JvmField
    protected var vibrator: Vibrator? = null
    /**
     * Wall-clock time in ms of the last scheduleRefreshTimeout call; finishRefreshAnimation
     * measures from it to keep the refresh animation visible for at least one second.
     */
    private var lastRefreshTime: Long = 0
    /**
     * Holds the non-empty bundle from onCreate until onStart passes it to TutorialManager, then it
     * is cleared so the tutorial restore happens once per recreation.
     */
    private var savedState: Bundle? = null
    /**
     * 0 after onStop, 1 after onStart or onPause, 2 after onResume.
     */
    @JvmField
    var lifecycleState = 0
    /**
     * Written together with resultData by storeResult and read back through getResultCode.
     */
    @JvmField
    var resultCode: Int = 0
    /**
     * Written by storeResult and read back through getResultData; null until a result is stored.
     */
    @JvmField
    var resultData: Intent? = null
    /**
     * Set by setPendingIntent; getEffectiveIntent returns it ahead of the host activity's own
     * intent.
     */
    @JvmField
    internal var pendingIntent: Intent? = null
    /**
     * Tutorial step objects keyed by step id; the EnumMap holds at most one step per id and
     * iterates in enum declaration order.
     */
    @JvmField
    val helpStateMap = EnumMap<TutorialStepId, TutorialStep>(TutorialStepId::class.java)

    /**
     * Shows or hides the dimming mask that a tutorial step lays over the screen: one view over the
     * window's decor, added on first use and found by R.id.mask afterwards. Screens without a mask
     * override this.
     */
    open fun setMaskVisibility(visible: Boolean) {
        // Without an activity or window there is nothing to cover, so the call is a no-op.
        val window = mActivity?.window ?: return
        // The mask can only be added when the decor view is a ViewGroup; otherwise nothing
        // happens.
        val windowRoot = window.decorView as? ViewGroup ?: return
        // Looking the mask up by id first means repeated calls reuse one view instead of stacking
        // new ones over the window.
        var mask: View? = windowRoot.findViewById(R.id.mask)
        if (mask == null) {
            mask = View(mActivity)
            mask.id = R.id.mask
            ViewUtil2.setBackground(mask, mActivity.resources.getDrawable(R.drawable.fd_default_bg))
            // Added as the last child at full size, so it is drawn above everything already in the
            // decor view.
            windowRoot.addView(mask, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        // GONE rather than INVISIBLE, so a hidden mask takes no space and receives no touches.
        mask.visibility = if (visible) View.VISIBLE else View.GONE
    }
    /**
     * True from the start of a pull refresh until finishRefreshAnimation clears it; onRefresh
     * ignores new pulls while it is set, and the timeout runnable checks it.
     */
    @JvmField
    protected var isRefreshing = false
    /**
     * Marks a refresh the user started; updateSmoothProgressBar shows the bar for it on phones
     * only.
     */
    private var userRefreshing = false
    /**
     * Set by setProgressWhenFocused, and only while the window has focus; on its own it shows the
     * smooth progress bar on any device.
     */
    private var smoothProgressRequested = false
    /**
     * Returned by getToolbarTitle; setToolbarTitle also asks the host to refresh its toolbar,
     * while setTitleInternal only stores the value.
     */
    @JvmField
    internal var title: String? = null

    /**
     * Set by setupSwipeRefresh; when both this and smartRefreshLayout are set,
     * beginRefreshAnimation uses this one.
     */
    @JvmField
    protected var swipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Set by setupSmartRefresh; refresh enabling, finishing and teardown handle it alongside
     * swipeRefreshLayout.
     */
    @JvmField
    protected var smartRefreshLayout: SmartRefreshLayout? = null

    /**
     * Assigned in setupToolbar; while it is null, getToolbar returns null and the toolbar methods
     * return early.
     */
    @JvmField
    protected var toolbar: Toolbar? = null

    /**
     * Returns the top banner view of this fragment, inflating it from its stub when [inflate] is true.
     */
    protected open fun getOrInflateTopBanner(inflate: Boolean): TopStaticBannerView? {
        // Inflates at most once per view: after the first inflation topBanner stays set until
        // onDestroyView clears it, and with inflate false the stub is never touched.
        if (topBanner == null && inflate) {
            // Before onCreateView or after the view is destroyed there is no view to search, so
            // null is returned and topBanner is left unset.
            val view = view ?: return null
            val viewStub = view.findViewById<View>(R.id.top_banner) ?: return null
            // The cast assumes the id still names a ViewStub; inflating replaces the stub in the
            // hierarchy with the banner.
            topBanner = (viewStub as ViewStub).inflate() as TopStaticBannerView?
            val banner = topBanner
            // Only new-note screens lift the banner 20 dp from the bottom, and this step assumes
            // the banner sits inside a RelativeLayout, since the cast would fail otherwise.
            if (banner != null && this is NewNoteFragment<*>) {
                val layoutParams = banner.layoutParams as RelativeLayout.LayoutParams
                layoutParams.bottomMargin = DisplayUtils.dpToPx(20f)
                banner.layoutParams = layoutParams
            }
        }
        // Returns an earlier banner even when inflate is false, and null if none was ever inflated
        // for the current view.
        return topBanner
    }
    /**
     * Belongs to the current view only; onDestroyView clears it so the next view inflates its own
     * banner.
     */
    @JvmField
    protected var topBanner: TopStaticBannerView? = null
    /**
     * Set in onAttach only when the host implements ContentMarginHost; otherwise it stays null.
     */
    @JvmField
    protected var mainActivityCallback: ContentMarginHost? = null
    /** Set by fragments that want the activity to pass on soft keyboard changes. */
    @JvmField
    var mInterestedInKeyboardEvents = false

    /**
     * Ends the pull-to-refresh animation when the refresh times out.
     */
    private val refreshTimeoutRunnable: Runnable = object : Runnable {
        // Runs 5 s after scheduleRefreshTimeout, or earlier as the delayed dismissal that
        // finishRefreshAnimation posts when the animation is under one second old.
        override fun run() {
            // The progress bar is updated before finishing; finishRefreshAnimation either ends the
            // refresh or posts this runnable again for the rest of the one-second minimum.
            if (isRefreshing) {
                updateSmoothProgressBar()
            }
            finishRefreshAnimation()
        }
    }
    /**
     * Listen for changes to preferences
     */
    private val preferenceListener: SharedPreferences.OnSharedPreferenceChangeListener =
        object : SharedPreferences.OnSharedPreferenceChangeListener {
            override fun onSharedPreferenceChanged(sharedPref: SharedPreferences, key: String?) {
                // The account preferences can report a change while the fragment is detached;
                // those changes are dropped here, so onPreferenceChanged never runs without a host
                // activity.
                if (!isAttachedToActivity) {
                    return
                }
                this@EvernoteFragment.onPreferenceChanged(sharedPref, key)
            }
        }

    /**
     * This flag indicates that options menu has been inflated to the toolbar and last state of the menu should be remembered
     */
    private var optionsMenuInflated = false

    /**
     * An export job waiting for the storage permission; it survives recreation under
     * SI_EXPORTED_RESOURCES and is cleared once it has been enqueued.
     */
    private var exportedResourcesIntent: Intent? = null
    /**
     * Optional; handleClose consults it before finishing the activity.
     */
    private var backHandler: FragmentCloseHandler? = null

    open fun setBackHandler(handler: FragmentCloseHandler?) {
        this.backHandler = handler
    }

    /**
     * Lets the back handler close the fragment, otherwise finishes the activity.
     */
    open fun handleClose() {
        // A handler returning true has closed the fragment itself; false falls through and
        // finishes the host activity.
        if (backHandler != null && backHandler!!.handleClose(this)) {
            return
        }
        mActivity.finish()
    }

    /**
     * Registered in onStart and removed in onStop; runOnUiThread moves the banner update onto the
     * main thread, whichever thread reports the status change.
     */
    @JvmField
    protected var storageMigrationListener: StorageMigrationJob.MigrationStatusListener =
        object : StorageMigrationJob.MigrationStatusListener {
            override fun onMigrationStatusChanged(oldValue: MigrationStatus, newValue: MigrationStatus) {
                LOG.debug("Memory State Preference Changed old: " + oldValue.name + " new: " + newValue.name, null)
                mActivity.runOnUiThread(object : Runnable {
                    override fun run() {
                        refreshMigrationBanner()
                    }
                })
            }
        }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onCreateView resets this flag as well and onDestroy sets it; autoOpenSkittle aborts
        // while it is true.
        mbIsExited = false
    }

    @Deprecated("")
    override fun shouldToolbarCastShadow(): Boolean {
        // Every fragment except SingleNoteFragment asks for a toolbar shadow.
        return this !is SingleNoteFragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The host is captured here and again in onAttach and onActivityCreated, so mActivity
        // follows the current host.
        mActivity = getHostActivity() as EvernoteFragmentActivity?
        if (savedInstanceState != null) {
            // An empty bundle is not kept, so onStart skips the tutorial restore when nothing was
            // saved.
            if (!savedInstanceState.isEmpty) {
                savedState = savedInstanceState
            }
            // Restores a pending export, so a permission result arriving after recreation can
            // still enqueue it; this is null when none was saved.
            exportedResourcesIntent = savedInstanceState.getParcelable("SI_EXPORTED_RESOURCES")
        }

        vibrator = mActivity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
    }

    protected open fun setupSmartRefresh(
        refreshLayout: SmartRefreshLayout?,
        listener: OnRefreshListener
    ) {
        // A null layout clears the field and registers no listener.
        smartRefreshLayout = refreshLayout
        refreshLayout?.setOnRefreshListener(listener)
    }

    protected open fun setupSwipeRefresh(
        baseSwipeRefreshLayout: SwipeRefreshLayout?,
        listener: SwipeRefreshLayout.OnRefreshListener?
    ) {
        // A null layout clears the field; otherwise the listener and the pull_to_refresh colour
        // scheme are applied.
        swipeRefreshLayout = baseSwipeRefreshLayout
        baseSwipeRefreshLayout?.let {
            it.setOnRefreshListener(listener)
            it.setColorSchemeResources(R.color.pull_to_refresh)
        }
    }

    /**
     * Enables or disables pull to refresh; `true` disables it.
     *
     * @param isBlocked
     */
    open fun setRefreshEnabled(isBlocked: Boolean) {
        // Both layouts are updated, so either kind of refresh view is covered; a layout that is
        // not set is skipped.
        swipeRefreshLayout?.isEnabled = !isBlocked
        smartRefreshLayout?.setEnableRefresh(!isBlocked)
    }

    /**
     * Inflates the options menu into the toolbar menu.
     *
     * @param menu this is the menu where items should be inflated
     * @param menuInflater this is the inflater to use to load the menu items
     */
    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        // Only the toolbar's own menu is inflated here; any other menu passes straight to super
        // untouched.
        if (isToolbarMenu(menu)) {
            val menuResId = getOptionsMenuResId()
            // A resource id of 0 means no menu.
            if (menuResId > 0) {
                try {
                    menuInflater.inflate(menuResId, menu)
                    // The tag records which menu resource is in the toolbar, so applyToolbarState
                    // can tell whether it has to clear and inflate again.
                    getToolbar()?.setTag(R.id.toolbar_options_menu, menuResId)
                    // Once set, applyToolbarState keeps managing the menu even when shouldShowMenu
                    // returns false.
                    optionsMenuInflated = true
                } catch (e: Resources.NotFoundException) {
                    // A missing menu resource is swallowed for premium users and rethrown as an
                    // InflateException for everyone else.
                    if (!AccountUtils.features().isPremiumUser()) {
                        throw InflateException("Error inflating option menu", e)
                    }
                }
            }
        }
        super.onCreateOptionsMenu(menu, menuInflater)
    }

    public override fun finishActivity() {
        // The host receives ACTION_FRAGMENT_FINISHED with this fragment and decides how to finish,
        // rather than the fragment finishing the activity itself.
        mActivity.handleFragmentAction(this, Intent("ACTION_FRAGMENT_FINISHED"))
    }

    override fun getToolbar(): Toolbar? {
        return toolbar
    }

    /**
     * Allows specific [menu] to be prepared, if toolbar menu is about to be.
     *
     * Default implementation does nothing.
     */
    protected open fun onPrepareToolbarMenu(menu: Menu) {
        // do nothing
    }

    protected open fun setupToolbar(iToolbar: Toolbar?) {
        // A null toolbar is stored as well, which makes the later toolbar calls return early.
        toolbar = iToolbar as Toolbar?
        if (null == toolbar) {
            return
        }
        LOG.debug("%%%%%%% setToolbar(): Toolbar initialized", null)
        // Sets the fixed title colour and the current title as soon as the toolbar is attached.
        toolbar?.setTitleTextColor(resources.getColor(R.color.yxcommon_day_ff333333_1))
        toolbar?.setTitle(getToolbarTitle())
        var useGreenOverflowIcon = true
        // The overflow icon turns green unless the toolbar's tag text contains "color-black"; for
        // example, a null tag gets the green icon, while a tag of "bar color-black" keeps the
        // toolbar's own icon.
        if (toolbar == null || ((toolbar?.tag) == null) || (((toolbar?.tag)?.toString()) == null) ||
            !((toolbar?.tag)?.toString()?.contains("color-black")!!)
        ) {
            useGreenOverflowIcon = true
        } else {
            useGreenOverflowIcon = false
        }
        if (useGreenOverflowIcon) {
            toolbar?.overflowIcon = resources.getDrawable(R.drawable.ic_more_green, null)
        }
        // The green back icon is set in every case, independent of the tag check.
        toolbar?.setNavigationIcon(R.drawable.ic_back_green)
    }

    /**
     * Applies the options menu and stored [getToolbarTitle] to the toolbar view.
     *
     * @param showMenu          whether the toolbar is set as the support action bar
     * @param skipClickListener whether the toolbar keeps its current menu item click listener
     */
    @SuppressLint("RtlHardcoded")
    protected open fun applyToolbarState(showMenu: Boolean, skipClickListener: Boolean) {
        // Without a toolbar nothing is applied, including the support action bar.
        val toolbar = getToolbar() ?: return
        val currentResId: Int = getOptionsMenuResId()

        // The tag holds the menu resource that was last inflated into this toolbar, and 0 when
        // none was inflated.
        val inflatedMenuResId: Int = toolbar.getTag(R.id.toolbar_options_menu) as Int? ?: 0

        // The menu is handled when the fragment wants one or when onCreateOptionsMenu already
        // inflated one.
        if (shouldShowMenu() || optionsMenuInflated) {
            // The menu is rebuilt only when the resource changes. For example, if the tag is 0 and
            // getOptionsMenuResId returns a menu id, the menu is cleared and inflated; on the next
            // call the ids match and the existing items keep their state.
            if (currentResId != inflatedMenuResId) {
                if (toolbar.menu != null) {
                    toolbar.menu.clear()
                }
                if (currentResId > 0) {
                    toolbar.inflateMenu(currentResId)
                }
                // Storing 0 as well means a switch to no menu clears the toolbar once and then
                // stays quiet.
                toolbar.setTag(R.id.toolbar_options_menu, currentResId)
            }

            if (currentResId > 0) {
                // Forwards to onPrepareToolbarMenu, because the final onPrepareOptionsMenu
                // recognises this menu as the toolbar's.
                onPrepareOptionsMenu(toolbar.menu)
                if (!skipClickListener) {
                    // Routes toolbar item clicks through onMenuItemClick to onOptionsItemSelected.
                    toolbar.setOnMenuItemClickListener(this)
                }
            }
        }

        val customView = getCustomToolbarView()
        if (customView != null) {
            // A view can have only one parent, so it is detached from any other parent before it
            // is added; a view already in this toolbar is left alone.
            if (customView.parent !== toolbar) {
                ViewUtil2.removeFromParent(customView)
                toolbar.addView(customView)
            }
            // The custom view takes the title's place, so the text title is cleared.
            toolbar.title = ""
        } else {
            // Sets the title only when it differs from the current one.
            if (!TextUtils.equals(toolbar.title, getToolbarTitle())) {
                toolbar.setTitle(getToolbarTitle())
            }
        }

        var returnToCardStackbackHint = false
        val actionBar = mActivity.supportActionBar
        val act = mActivity
        val isMainActivity = act is MainActivity
        // The up arrow is on by default everywhere except MainActivity and NotebookActivity.
        var doDisplayHomeAsUpEnabled = !isMainActivity
        if (act is NotebookActivity) doDisplayHomeAsUpEnabled = false
        // Up icon for the refine search screen
        if (act is SearchActivity && act.isLandLibDashboard) {
            // On the landscape library dashboard, the search screen shows up only while it holds a
            // RefineSearchFragment.
            doDisplayHomeAsUpEnabled = act.fragment is RefineSearchFragment
        }
        // When the host has no support action bar, the default computed above is kept and no
        // secondary view is attached.
        if (actionBar != null) {
            val mainActivity = mActivity
            if (TabletUtils.isTablet() && mainActivity is TabletMainActivity) {
                // On the tablet main screen the default applies unless the host hides the up
                // button for this fragment, in which case it stays false.
                if (!mainActivity.hidesUpButton(this)) {
                    returnToCardStackbackHint = doDisplayHomeAsUpEnabled
                }
            } else {
                val mainActivity2 = mActivity
                if (mainActivity2 is MainActivity) {
                    val usingSecondaryMainActivity =
                        ((TabletUtils.isTablet() || TabletUtils.isLargeScreenLayout()) && isLandscape(mainActivity2))
                    returnToCardStackbackHint = if (usingSecondaryMainActivity) {
                        false
                    } else {
                        doDisplayHomeAsUpEnabled
                    }
                } else {
                    returnToCardStackbackHint = doDisplayHomeAsUpEnabled
                }
            }

            // attach secondary toolbar view
            val secondaryToolbarView = getSecondaryToolbarView()
            if (secondaryToolbarView != null) {
                val parent = secondaryToolbarView.parent
                if (parent !== toolbar) {
                    ViewUtil2.removeFromParent(secondaryToolbarView)
                    // The secondary view is added with createToolbarLayoutParams, which places it
                    // at the trailing end.
                    toolbar.addView(secondaryToolbarView, createToolbarLayoutParams())
                }
            }
            // The computed hint replaces the default and is what setAsSupportToolbar receives.
            doDisplayHomeAsUpEnabled = returnToCardStackbackHint
        }

        // applies the Support ActionBar.
        if (showMenu) {
            // Only a showMenu call installs the toolbar as the support action bar; updateToolbar
            // always passes true.
            setAsSupportToolbar(toolbar, doDisplayHomeAsUpEnabled)
        }
    }

    protected open fun createToolbarLayoutParams(): Toolbar.LayoutParams {
        // A hard-coded RIGHT gravity, hence the RtlHardcoded suppression on applyToolbarState.
        return Toolbar.LayoutParams(Gravity.RIGHT)
    }

    /**
     * Allows subclasses to specify a custom view for the toolbar area.
     */
    @Deprecated("")
    open fun getCustomToolbarView(): View? {
        return null
    }

    /**
     * Allows subclasses to specify a secondary view shown in the trailing part of the toolbar.
     */
    @Deprecated("")
    open fun getSecondaryToolbarView(): View? {
        return null
    }

    /**
     * A subclass hook that adds actions to the host's filter object; it receives null when the
     * fragment is not attached.
     */
    open fun configureSyncIntentFilter(intentFilter: IntentFilter?) {}

    override fun onResume() {
        super.onResume()
        lifecycleState = 2
        // Migration listeners are removed in onStop, so the banner is re-evaluated on each resume
        // to catch status changes made meanwhile.
        refreshMigrationBanner()
    }

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        mActivity = getHostActivity() as EvernoteFragmentActivity?
        var syncIntentFilter: IntentFilter? = null
        if (isAttachedToActivity) {
            // The filter comes from the host only while attached; otherwise null flows into both
            // calls below.
            syncIntentFilter = mActivity.mSyncIntent
        }
        // Subclasses add their actions to the host's own filter object first, and then the filter
        // is handed back to the host.
        configureSyncIntentFilter(syncIntentFilter)
        applySyncIntentFilter(syncIntentFilter)
        // Without this call onCreateOptionsMenu would not run and the toolbar menu would never be
        // inflated.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        LOG.debug(javaClass.simpleName + ".onCreateView()", null)
        // Resets the exit flag here as well as in onViewCreated, so a recreated view re-enables
        // autoOpenSkittle.
        mbIsExited = false
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        lifecycleState = 1
        // Tutorial fragments restore any saved step state once and then register as a started
        // handler; all other fragments only log when debugging.
        if (this is HelpListener) {
            if (savedState != null) {
                TutorialManager.restoreSavedInstanceIfNeeded(
                    account,
                    this as HelpListener,
                    savedState
                )
                savedState = null
            }
            TutorialManager.tutorialHandlerStarted(this as HelpListener)
        } else {
            if (TutorialManager.DEBUG) {
                LOG.warn("onStart - EvernoteFragment is not instance of HelpListener", null)
            }
        }
        // refreshToolbarState ends in applyToolbarState, which applies the menu, the title and the
        // support action bar.
        refreshToolbarState()
        // Paired with the removal in onStop, so the listener lives only while the fragment is
        // started.
        StorageMigrationJob.addMigrationStatusListener(storageMigrationListener)
        // Only note view screens with an active account listen to account preferences; onStop
        // removes the listener under the same condition.
        if (isNoteViewScreen && account.isActive) {
            account
                .accountInfo
                .addPrefListener(preferenceListener)
        }
        updateToolbar()
    }

    protected open val isNoteViewScreen: Boolean
        get() = this is SingleNoteFragment

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        mActivity = getHostActivity() as EvernoteFragmentActivity?
        if (mActivity is ContentMarginHost) {
            mainActivityCallback = mActivity as ContentMarginHost
        }
    }

    open fun startIntent(intent: Intent?) {
        // Passes -1 as the request code when the caller expects no result.
        startIntentForResult(intent, -1)
    }

    /**
     * Applies stored [getToolbarTitle] to the toolbar view.
     */
    open fun updateToolbar() {
        updateToolbarWithMenu(true)
    }

    open fun startIntentForResult(intent: Intent?, requestCode: Int) {
        handleFragmentAction(this, intent, requestCode, null)
    }

    open fun handleFragmentAction(
        fragment: Fragment?,
        intent: Intent?,
        requestCode: Int,
        options: Bundle?
    ) {
        // The intent must be non-null; the !! throws otherwise.
        mActivity.handleFragmentAction(fragment, intent!!, requestCode, options)
    }

    override fun onActiveAccountChanged(account: Account2) {
        // Any active-account change goes to the refreshForAccountChange hook, which does nothing
        // by default.
        refreshForAccountChange()
    }

    open fun refreshForAccountChange() {}

    /**
     * Saves the intent and then refreshes the migration banner.
     *
     * @param intent to be handled
     * @return always `false`
     */
    open fun setPendingIntent(intent: Intent?): Boolean {
        pendingIntent = intent
        // The banner check is posted to the handler rather than run inline, so it runs after the
        // current call returns.
        mHandler.post(MigrationCheckRunnable())
        return false
    }

    open fun handleNotebookIntent(
        intent: Intent?,
        iface: List<DragItem>?
    ): Boolean {
        // By default the fragment handles no notebook intent.
        return false
    }

    open fun getResultCode(): Int {
        return resultCode
    }

    open fun getResultData(): Intent? {
        return resultData
    }

    /**
     * Applies stored [getToolbarTitle] to the toolbar view.
     */
    open fun refreshToolbarState() {
        updateToolbar()
    }

    /**
     * @return the resource id for the options menu associated with this fragment.
     */
    @MenuRes
    open fun getOptionsMenuResId(): Int {
        // 0 means no menu; onCreateOptionsMenu and applyToolbarState act only on ids above 0.
        return 0
    }

    open fun getScreenName(): String {
        return ""
    }

    open fun handleSyncEvent(context: Context?, intent: Intent?): Boolean {
        // By default sync events are not consumed.
        return false
    }

    protected open fun shouldShowMenu(): Boolean {
        // Together with optionsMenuInflated, this decides whether applyToolbarState touches the
        // menu.
        return true
    }

    protected open fun isToolbarMenu(menu: Menu?): Boolean {
        // An identity check, so only the toolbar's own Menu instance counts and the activity's
        // options menu does not.
        return menu != null && getToolbar() != null && getToolbar()?.menu === menu
    }

    /**
     * Final, so subclasses customise the toolbar menu through onPrepareToolbarMenu instead.
     */
    final override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        if (isToolbarMenu(menu)) {
            onPrepareToolbarMenu(menu)
        }
    }

    /**
     * Returns a context themed for page indicators, with the tablet style on tablets.
     */
    protected open fun createThemedContext(): Context {
        // Tablets get the tablet page-indicator style and every other device gets the default
        // style.
        return if (TabletUtils.isTablet()) {
            ContextThemeWrapper(mActivity, R.style.PageIndicatorDefaults_Tablet)
        } else ContextThemeWrapper(mActivity, R.style.PageIndicatorDefaults)
    }

    override fun onDestroyView() {
        // Refresh is turned off on both layouts before the view goes, so no pull starts on a dying
        // view.
        swipeRefreshLayout?.apply {
            isEnabled = false
        }

        smartRefreshLayout?.setEnableRefresh(false)
        super.onDestroyView()
        // The banner belonged to the destroyed view; clearing it lets the next view inflate its
        // own.
        topBanner = null
    }

    override fun onDestroy() {
        // Stops any pending autoOpenSkittle attempt from acting on this fragment.
        mbIsExited = true
        if (mActivity != null) {
            // Clears the host's context-menu owner only when that owner is this fragment, leaving
            // another fragment's registration intact.
            if (mActivity.mContextMenuFragment === this) {
                mActivity.mContextMenuFragment = null
            }
        }
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        if (this is HelpListener) {
            // Tutorial fragments save their step state, which onCreate and onStart read back.
            TutorialManager.saveInstanceIfNeeded(this as HelpListener, outState)
        }
        // A null intent is stored too, and onCreate reads it back as null.
        outState.putParcelable("SI_EXPORTED_RESOURCES", exportedResourcesIntent)
        super.onSaveInstanceState(outState)
    }

    protected open fun resolveString(@StringRes resId: Int): String {
        // Resolved through the application context, so it works without a host activity.
        return Evernote.getAppContext().getString(resId)
    }

    override fun onPause() {
        super.onPause()
        // Paused but still started, so the state drops from 2 back to 1.
        lifecycleState = 1
    }

    override fun onStop() {
        super.onStop()

        // Stopped; the rest of onStop undoes what onStart registered.
        lifecycleState = 0

        if (this is HelpListener) {
            TutorialManager.tutorialHandlerStopped(this as HelpListener)
        }
        StorageMigrationJob.removeMigrationStatusListener(storageMigrationListener)
        if (isNoteViewScreen && account.isActive) {
            account
                .accountInfo
                .removePrefListener(preferenceListener)
        }
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onClick(v: View) {
        // Vibrates for 10 ms only when the clicked view has haptic feedback enabled.
        if (v.isHapticFeedbackEnabled) {
            vibrator!!.vibrate(10L)
        }
    }

    open fun getProgressEndOffset(): Int {
        // 0 keeps the swipe layout's default spinner end position; a positive value moves it.
        return 0
    }

    protected open fun beginRefreshAnimation() {
        userRefreshing = true
        // With no refresh layout, only the sync starts: there is no animation, no timeout, and
        // isRefreshing stays false.
        if (null == swipeRefreshLayout && null == smartRefreshLayout) {
            startManualSync()
        } else if (null != swipeRefreshLayout) {
            if (getProgressEndOffset() > 0) {
                swipeRefreshLayout?.setProgressViewEndTarget(true, getProgressEndOffset())
            }
            isRefreshing = true
            // Posting to the layout's queue runs the spinner, the sync and the timeout after any
            // pending layout work on that view.
            swipeRefreshLayout?.post(object : Runnable {
                override fun run() {
                    swipeRefreshLayout!!.isRefreshing = true
                    startManualSync()
                    scheduleRefreshTimeout()
                }

            })
        } else {
            isRefreshing = true
            smartRefreshLayout?.post {
                // Enables pulling on the layout, then starts the sync and the timeout.
                smartRefreshLayout!!.setEnableRefresh(true)
                startManualSync()
                scheduleRefreshTimeout()
            }
        }
    }

    protected open fun finishRefreshAnimation() {
        if (isRefreshing) {
            // The pending timeout is dropped first; it is posted again below if the minimum
            // display time has not passed.
            mHandler.removeCallbacks(refreshTimeoutRunnable)
        }

        // If we started the refresh animation less than 1 second ago,
        // delay dismissing it.
        val now = System.currentTimeMillis()
        val timeSinceRefresh = now - lastRefreshTime
        // For example, a refresh started 400 ms ago posts the runnable for 600 ms, and that run
        // comes back here with at least 1000 ms elapsed and clears the state. If no refresh was
        // ever scheduled, lastRefreshTime is 0 and the state clears at once.
        if (timeSinceRefresh < 1000L) {
            mHandler.postDelayed(refreshTimeoutRunnable, 1000L - timeSinceRefresh)
            LOG.debug("Delaying dismissal of pull to refresh. Elapsed: $timeSinceRefresh", null)
        } else {
            // Both layouts are stopped and the flags are reset before onRefreshFinished runs, so
            // subclasses see a finished state.
            isRefreshing = false
            userRefreshing = false
            swipeRefreshLayout?.isRefreshing = false
            smartRefreshLayout?.finishRefresh()
            onRefreshFinished()
            updateSmoothProgressBar()
        }
    }

    /**
     * Ends the refresh and shows [message] as a toast when it is not empty.
     */
    protected open fun onSyncFinished(message: String?) {
        // The animation is ended and the message toasted only during a pull refresh; the user flag
        // and the progress bar are reset in every case.
        if (isRefreshing) {
            finishRefreshAnimation()
            if (!TextUtils.isEmpty(message)) {
                ToastUtils.show(message, 0)
            }
        }
        userRefreshing = false
        updateSmoothProgressBar()
    }

    /**
     * Pull-to-refresh callback of the [SmartRefreshLayout].
     *
     * @param refreshView
     */
    override fun onRefresh(refreshView: RefreshLayout) {
        // Ignore another pull to refresh event while a refresh is running.
        if (isRefreshing) {
            return
        }
        // The flags are set before the sync starts, so a second pull that arrives meanwhile
        // returns early.
        userRefreshing = true
        isRefreshing = true
        // refreshOnPull schedules the timeout itself; the second call only moves the start time and
        // replaces the pending runnable.
        refreshOnPull()
        scheduleRefreshTimeout()
    }

    override fun onRefresh() {
        // The swipe layout's callback follows the same steps as the smart layout's.
        if (isRefreshing) {
            return
        }
        userRefreshing = true
        isRefreshing = true
        refreshOnPull()
        scheduleRefreshTimeout()
    }

    /**
     * Starts a pull-to-refresh sync and schedules the refresh timeout.
     */
    open fun refreshOnPull() {
        // Overrides can replace the sync; onRefresh still schedules the timeout after this
        // returns.
        startPullToRefreshSync()
        scheduleRefreshTimeout()
    }

    /**
     * Requests a manual sync of the current account.
     */
    protected open fun startPullToRefreshSync() {
        // Requests a manual sync for this fragment's account, with the class name appended to the
        // reason text.
        SyncService.requestSync(
            mActivity,
            SyncService.SyncOptions(
                account,
                false,
                SyncService.SyncOptionSource.MANUAL,
                false
            ),
            "manual sync via pull to refresh${javaClass.name}"
        )
    }

    protected open fun startManualSync() {
        // Builds the sync options without an account, unlike startPullToRefreshSync.
        SyncService.requestSync(
            mActivity,
            SyncService.SyncOptions(false, SyncService.SyncOptionSource.MANUAL),
            "manual sync via menu,${javaClass.name}"
        )
    }

    protected open fun scheduleRefreshTimeout() {
        // Resets the start time that the one-second minimum in finishRefreshAnimation measures
        // from.
        lastRefreshTime = System.currentTimeMillis()

        // Removing the callback before posting keeps a single pending timeout, so the refresh ends
        // 5 s after the latest call.
        mHandler.removeCallbacks(refreshTimeoutRunnable)
        mHandler.postDelayed(refreshTimeoutRunnable, 5000L)
    }

    protected open fun updateSmoothProgressBar() {
        // && binds tighter than ||: an explicit request shows the bar on any device, while a user
        // refresh shows it only off tablets. For example, on a tablet a user refresh alone gives
        // false.
        val show = smoothProgressRequested || userRefreshing && !TabletUtils.isTablet()
        mActivity.setSmoothProgressBarVisibility(show)
    }

    protected open fun hideSmoothProgressBar() {
        // Hides the bar without touching the flags, so a later updateSmoothProgressBar can show it
        // again.
        mActivity.setSmoothProgressBarVisibility(false)
    }

    open fun getToolbarTitle(): String? {
        return title
    }

    open fun setToolbarTitle(aTitle: String) {
        title = aTitle
        // Storing the title alone does not update the view; the host's refreshToolbar is what
        // applies it.
        mActivity.refreshToolbar()
    }

    /**
     * Applies stored [getToolbarTitle] to the toolbar view.
     */
    protected open fun updateToolbarWithMenu(showMenu: Boolean) {
        // The end of the chain refreshToolbarState → updateToolbar → updateToolbarWithMenu; the
        // click listener is always installed here.
        applyToolbarState(showMenu, false)
    }

    override fun onCreateContextMenu(
        menu: ContextMenu,
        v: View,
        menuInfo: ContextMenu.ContextMenuInfo?
    ) {
        // Registers this fragment as the host's context-menu owner; onDestroy removes the
        // registration.
        mActivity.showingContextMenu(this)
        super.onCreateContextMenu(menu, v, menuInfo)
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Toolbar item clicks share the handler used for the options menu.
        return onOptionsItemSelected(item)
    }

    open fun getEffectiveIntent(): Intent? {
        // The order is pendingIntent, then the host activity's intent, then null when detached.
        if (pendingIntent != null) {
            return pendingIntent
        }
        return if (getHostActivity() != null) {
            getHostActivity()?.intent
        } else null
    }

    protected open fun autoOpenSkittle(retry: Boolean, provider: SkittleProvider) {
        // After onDestroy, nothing is opened and nothing is retried.
        if (mbIsExited) {
            LOG.warn("autoOpenSkittle - mbIsExited is true; aborting", null)
            return
        }
        // The provider is asked again on each attempt, so a controller that appears between
        // attempts is picked up.
        val skittlesController = provider.getSkittle()
        if (skittlesController != null) {
            try {
                LOG.debug("autoOpenSkittle - auto-opening skittle", null)
                skittlesController.setOpen(true)
                return
            } catch (e: Exception) {
                LOG.error("autoOpenSkittle - exception thrown: ", e)
            }
        }
        // A null controller or a failed open gets one more try after 500 ms with retry false; if
        // that fails too, it is logged and dropped. Through autoOpenSkittleDelayed, the last
        // attempt comes about 700 ms after the request.
        if (!retry) {
            LOG.warn("autoOpenSkittle - unable to open skittle even after retrying", null)
            return
        }
        mHandler.postDelayed(object : Runnable {
            override fun run() {
                autoOpenSkittle(false, provider)
            }

        }, 500L)
    }

    open fun setProgressWhenFocused(value: Boolean) {
        // A request made while the window lacks focus is stored as false.
        smoothProgressRequested = mActivity.hasWindowFocus() && value
        updateSmoothProgressBar()
    }

    open fun isMessageThreadList(): Boolean {
        return this is MessageThreadListFragment
    }

    open fun storeResult(resultCode: Int, resultData: Intent?) {
        // Kept on the fragment for the host to read through getResultCode and getResultData.
        this.resultCode = resultCode
        this.resultData = resultData
    }

    open fun setAsSupportToolbar(toolbar: Toolbar, returnToCardStackbackHint: Boolean) {
        LOG.debug("%%%%%%%% setAsSupportToolbarRoutine():" + javaClass.simpleName + " " + returnToCardStackbackHint, null)

        // After setSupportActionBar the host's support action bar wraps this toolbar, which the !!
        // below relies on.
        mActivity.setSupportActionBar(toolbar)
        val actionBar: ActionBar = mActivity.supportActionBar!!
        // The last setDisplayHomeAsUpEnabled call is the one that applies, so both the home icon
        // and the up arrow follow the hint.
        actionBar.setDisplayShowHomeEnabled(returnToCardStackbackHint)
        actionBar.setDisplayHomeAsUpEnabled(!returnToCardStackbackHint)
        actionBar.setDisplayHomeAsUpEnabled(returnToCardStackbackHint)
        // On the tablet main screen the navigation click goes to the host's home handler, and the
        // toolbar is applied only when it is the host's current one.
        if (mActivity is TabletMainActivity) {
            toolbar.setNavigationOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    mActivity.onActionBarHomeIconClicked()
                }
            })
            if ((mActivity as TabletMainActivity).getCurrentToolbar() === toolbar) {
                (mActivity as TabletMainActivity).applyToolbar(toolbar)
            }
        }
    }

    /**
     * Supplies the controller lazily for each autoOpenSkittle attempt; null counts as a failed
     * attempt.
     */
    interface SkittleProvider {
        fun getSkittle(): SkittlesController?
    }

    /**
     * Called at the end of finishRefreshAnimation, after both layouts have stopped.
     */
    open fun onRefreshFinished() {}

    protected open fun startExportSync(
        account: Account2?,
        noteGuid: String?,
        un: String?,
        pass: Boolean
    ) {
        // Builds the export job for one note and only stores it; it is enqueued after the storage
        // permission result or the explanation screen.
        exportedResourcesIntent = EvernoteService.exportResources(account, arrayOf(noteGuid), un, pass, null)
    }

    open fun startExportSyncWithIds(
        account: Account2?,
        guid: Array<String?>?,
        jobId: String?,
        json: Boolean,
        rids: IntArray?
    ) {
        // Like startExportSync, but for several guids plus rids; the job waits in
        // exportedResourcesIntent until it is allowed.
        exportedResourcesIntent = EvernoteService.exportResources(account, guid, jobId, json, rids)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        perms: Array<String>,
        grantResults: IntArray
    ) {
        // Acts only while an export is pending, and it checks the storage result whatever the
        // request code is; super runs in every case.
        if (mActivity != null && exportedResourcesIntent != null) {
            when (PermissionHelper.getInstance().handleRequestResult(
                Permission.STORAGE, perms, grantResults
            )) {
                PermissionResult.GRANTED -> {
                    // Granted: the job is enqueued and cleared, so it runs once.
                    EvernoteService.enqueueJob(exportedResourcesIntent!!)
                    exportedResourcesIntent = null
                }
                PermissionResult.EXPLAIN -> {
                    // In both the explain and the denied case the job stays pending and the
                    // explanation screen opens; its answer arrives in onActivityResult.
                    PermissionExplanationActivity.startFromSupportFragment(
                        this, ExplanationType.STORAGE_REQUIRED
                    )
                }
                PermissionResult.DENIED -> {
                    PermissionExplanationActivity.startFromSupportFragment(
                        this, ExplanationType.STORAGE_REQUIRED_DENIED
                    )
                }
                else -> {
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, perms, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Request code 8290 is handled entirely here and never reaches super; all other codes
            // go to super.
            8290 -> {
                // A RESULT_OK here is expected to carry data, and the !! below relies on it.
                if (mActivity != null && exportedResourcesIntent != null && resultCode == Activity.RESULT_OK) {
                    val explanation =
                        data!!.getSerializableExtra("EXTRA_EXPLANATION") as ExplanationType?
                    when (explanation) {
                        ExplanationType.STORAGE_REQUIRED -> {
                            // Both explanation types enqueue and clear the pending job; any other
                            // type leaves it waiting.
                            EvernoteService.enqueueJob(exportedResourcesIntent!!)
                            exportedResourcesIntent = null
                        }
                        ExplanationType.STORAGE_REQUIRED_DENIED -> {
                            EvernoteService.enqueueJob(exportedResourcesIntent!!)
                            exportedResourcesIntent = null
                        }
                        else -> {
                        }
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    protected open fun setTitleInternal(title: String) {
        // Unlike setToolbarTitle, the host toolbar is not refreshed.
        this.title = title
    }

    internal inner class MigrationCheckRunnable : Runnable {
        /**
         * Posted by setPendingIntent so the banner check runs later on the handler.
         */
        override fun run() {
            refreshMigrationBanner()
        }
    }

    internal inner class AutoOpenSkittleRunnable(private val mProvider: SkittleProvider) : Runnable {
        /**
         * Starts autoOpenSkittle with retry enabled, so one failed attempt is tried once more.
         */
        override fun run() {
            autoOpenSkittle(true, mProvider)
        }
    }

    protected open fun refreshMigrationBanner() {
        // The check order is migration banner first, then the unsynced-notes banner, and the
        // banner is hidden when neither applies. needsMigrationCheck is false by default, so base
        // fragments always hide it.
        if (!needsMigrationCheck()) {
            hideTopBanner()
            return
        }
        // A true result here, including the dialog states, keeps the unsynced-notes banner from
        // showing.
        if (showMigrationBanner()) {
            return
        }
        if (showUnsyncedNotesBanner()) {
            return
        }
        hideTopBanner()
    }

    protected open fun needsMigrationCheck(): Boolean {
        // Subclasses return true to opt in to the banner checks.
        return false
    }

    protected open fun showMigrationBanner(): Boolean {
        val status = StorageMigrationJob.getMigrationStatus()
        // A null status is logged and reported as no banner, so the unsynced-notes check can still
        // run.
        if (status == null) {
            LOG.error("MigrationStatus is null!", null)
            return false
        }
        // This inflates the banner even when the status ends up matching none of the cases.
        val banner = getOrInflateTopBanner(true)
        if (banner == null) {
            return false
        }
        // The recheck buttons below act on the default account, which is captured here, not on
        // this fragment's account.
        val defaultAccount = AccountUtils.defaultAccount()
        when (status) {
            MigrationStatus.MIGRATION_STATUS_REJECTED_RECHECKING -> {
                // Each case calls reset first and then sets only the parts it needs.
                banner.reset()
                banner.setBackgroundColor(mActivity.resources.getColor(R.color.top_banner_black_color))
                banner.setMessage(R.string.calculating)
                // The calculating state shows the spinner and the right side area.
                banner.findViewById<View>(R.id.progress_spinner).visibility = View.VISIBLE
                banner.findViewById<View>(R.id.right_side).visibility = View.VISIBLE
                StorageMigrationJob.trackEvent("banner_calculating")
            }
            MigrationStatus.MIGRATION_STATUS_REJECTED -> {
                banner.reset()
                banner.setBackgroundColor(mActivity.resources.getColor(R.color.top_banner_black_color))
                banner.setMessage(R.string.free_up_internal_memory)
                banner.setNegativeButton(R.string.learn_more, object : View.OnClickListener {
                    override fun onClick(v: View) {
                        startActivity(WebActivity.createUriIntent(mActivity, StorageMigrationJob.getLearnMoreUri()))
                    }
                })
                banner.setPositiveButton(R.string.check_again, object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Check again asks the job to recheck migration for the default account
                        // with true.
                        StorageMigrationJob.recheckMigration(
                            defaultAccount,
                            true
                        )
                    }
                })
                StorageMigrationJob.trackEvent("banner_rejected")
            }
            MigrationStatus.MIGRATION_STATUS_REJECTED_NOTIFY,
            MigrationStatus.MIGRATION_STATUS_UNREJECTED_NOTIFY,
            MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY -> {
                // The notify states show a message dialog instead of a banner, then hide the
                // banner but still report true.
                MessageManager.getInstance()
                    .showDialog(
                        mActivity, account, MessageCard.CardShowContext.STORAGE_MIGRATION_DIALOG,
                        MessageTrigger.TriggerPoint.OTHER
                    )
                hideTopBanner()
            }
            MigrationStatus.MIGRATION_STATUS_MANUAL_SUCCESS -> {
                banner.reset()
                banner.setMessage(R.string.update_complete)
                banner.setLargeButton(R.string.ok, object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Tapping OK moves the stored status from this state to DONE and hides the
                        // banner.
                        StorageMigrationJob.changeMigrationStatus(
                            status, MigrationStatus.MIGRATION_STATUS_DONE
                        )

                        banner.setHidden(true)
                    }
                })
                StorageMigrationJob.trackEvent("banner_success")
            }
            MigrationStatus.MIGRATION_STATUS_RESYNC_IN_PROGRESS -> {
                banner.reset()
                banner.setMessage(R.string.failed_move_trying_to_resync)
                // Each refresh in this state starts a resync and tracks the event.
                StorageMigrationJob.resync()
                StorageMigrationJob.trackEvent("banner_resyncing")
            }
            MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY -> {
                banner.reset()
                banner.setBackgroundColor(mActivity.resources.getColor(R.color.top_banner_black_color))
                banner.setMessage(R.string.sync_dirty_notes_to_enable_move)
                banner.setNegativeButton(R.string.learn_more, object : View.OnClickListener {
                    override fun onClick(v: View) {
                        startActivity(WebActivity.createUriIntent(mActivity, StorageMigrationJob.getLearnMoreUri()))
                    }
                })
                banner.setPositiveButton(R.string.check_again, object : View.OnClickListener {
                    override fun onClick(v: View) {
                        StorageMigrationJob.recheckMigration(
                            defaultAccount,
                            true
                        )
                    }
                })
                StorageMigrationJob.trackEvent("banner_dirty")
            }
            else -> return false
        }
        return true
    }

    /**
     * Shows the banner for notes of the account that are not synced.
     */
    protected open fun showUnsyncedNotesBanner(): Boolean {
        val banner = getOrInflateTopBanner(true)
        // Shown only when the unsynced-notes state exists and its value is 1; in every other case
        // false is returned.
        if (banner == null || !account.accountInfo.unsyncedNotesState().exists() ||
            account.accountInfo.unsyncedNotesState().value != 1
        ) {
            return false
        }
        banner.reset()
        // Pink background with matching text colour and the left icon.
        banner.setBackgroundColor(mActivity.resources.getColor(R.color.top_banner_pink_color))
        banner.setMessage(R.string.banner_unsynced_notes)
        banner.setTextColor(mActivity.resources.getColor(R.color.top_banner_pinktext_color))
        banner.findViewById<View>(R.id.left_icon).visibility = View.VISIBLE
        banner.setNormalButton(R.string.learn_more, object : View.OnClickListener {
            override fun onClick(v: View) {
                // Learn more opens the unsynced-notes page in a WebActivity.
                startActivity(WebActivity.createUriIntent(mActivity, SyncService.getUnsyncedNotesUri()))
            }
        })
        return true
    }

    protected open fun hideTopBanner() {
        // Passes false, so hiding never inflates a banner; with no banner nothing happens.
        val banner = getOrInflateTopBanner(false)
        banner?.setHidden(true)
    }

    open fun isActionModeActive(): Boolean {
        // False when detached.
        return mActivity != null && mActivity.isActionModeStarted
    }

    open fun startSortOptionSelect(
        sortOder: NoteListCursor.SortOrder,
        supportReminderFilter: Boolean,
        includeRecycleBinFilter: Boolean,
        hideRecycleBinFilter: Boolean
    ) {
        val intent = Intent(mActivity, SortOptionSelectActivity::class.java)
        // The index picks the row in the sort screen. For example, date updated in either
        // direction gives 0, date created 1, title 2, notebook 3, size 4 and relevance 5; any
        // other order stays at 0.
        var selectIndex = 0
        if (sortOder == NoteListCursor.SortOrder.BY_TITLE_AZ) {
            selectIndex = 2
        } else if (sortOder == NoteListCursor.SortOrder.BY_DATE_CREATED_19 || sortOder == NoteListCursor.SortOrder.BY_DATE_CREATED_91) {
            selectIndex = 1
        } else if (sortOder == NoteListCursor.SortOrder.BY_DATE_UPDATED_91 || sortOder == NoteListCursor.SortOrder.BY_DATE_UPDATED_19) {
            selectIndex = 0
        } else if (sortOder == NoteListCursor.SortOrder.BY_NOTEBOOK_AZ) {
            selectIndex = 3
        } else if (sortOder == NoteListCursor.SortOrder.BY_NOTE_SIZE) {
            selectIndex = 4
        } else if (sortOder == NoteListCursor.SortOrder.BY_RELEVANCE) {
            selectIndex = 5
        }
        intent.putExtra("SELECT_INDEX_EXTRA", selectIndex)
        // Each boolean goes under the extra key named beside it, in argument order.
        intent.putExtra("SELECT_IS_LINKED", supportReminderFilter)
        intent.putExtra(
            "SELECT_IS_FILTER_BY_NOTEBOOK",
            includeRecycleBinFilter
        )
        intent.putExtra("SELECT_IS_FROM_SEARCH", hideRecycleBinFilter)
        // The result comes back under request code 9, which onActivityResult passes to super.
        startActivityForResult(intent, 9)
    }

    open fun startNewNote() {
        val intent = Intent()
        // Opens the note composer with an empty intent, so it starts without a preset.
        intent.setClass(mActivity, NewNoteActivity::class.java)
        startActivity(intent)
    }

    /** Ctrl+N on the host lands here; fragments with their own new-note flow override it. */
    open fun openNewNote() {
        // By default a Ctrl+N shortcut opens a plain new note.
        startNewNote()
    }

    /** The host's search button lands here; fragments with a search context override it. */
    open fun openSearch() {
        // By default the search button starts a plain search.
        startSearch()
    }

    protected open fun startSearch() {
        val intent = Intent()
        // CLEAR_TOP reuses an existing SearchActivity in the task and closes the activities above
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.setClass(mActivity, SearchActivity::class.java)
        // -1 and a null query start the search without a context.
        intent.putExtra("SEARCH_CONTEXT", -1)
        intent.putExtra("SEARCH_CONTEXT_QUERY", null as String?)
        startActivity(intent)
    }

    open fun isCooperationSpaceScreen(): Boolean {
        return this is CooperationSpaceNotesFragment
    }

    /**
     * Hands the sync intent filter to the host activity.
     */
    open fun applySyncIntentFilter(intentFilter: IntentFilter?) {
        if (isAttachedToActivity) {
            // The !! means the filter must be non-null whenever the fragment is attached, which
            // holds for the path through onActivityCreated.
            mActivity.setSyncIntentFilter(intentFilter!!)
        }
    }

    protected open fun addSyncActions(filter: IntentFilter) {
        // Adds the sync done and sync error actions, the two that isSyncCompletionIntent
        // recognises.
        filter.addAction("com.obnevio.action.SYNC_DONE")
        filter.addAction("com.obnevio.action.SYNC_ERROR")
    }

    protected open fun isSyncCompletionIntent(intent: Intent): Boolean {
        // && binds tighter than ||: SYNC_DONE always counts, while SYNC_ERROR counts only when the
        // "source" extra is SRC_HANDLE_SYNC_ERROR. For example, an error with another source
        // returns false.
        return "com.obnevio.action.SYNC_DONE" == intent.action ||
            "com.obnevio.action.SYNC_ERROR" == intent.action && "SRC_HANDLE_SYNC_ERROR" == intent.getStringExtra("source")
    }

    /**
     * Key events reaching this fragment; returns false to leave the event unhandled.
     *
     * @param event Keyboard entry
     * @return False to ignore the event.
     */
    open fun handleKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    /**
     * Touch events reaching this fragment; returns false to leave the event unhandled.
     *
     * @param event Touch event
     * @return False to ignore the event.
     */
    open fun handleTouchEvent(event: MotionEvent?): Boolean {
        return false
    }

    /**
     * A subclass hook for changes to the swipe refresh enabled state; the default ignores them.
     */
    open fun onSwipeRefreshChanged(enabled: Boolean) {}

    /**
     * A subclass reload hook; the default does nothing.
     */
    protected open fun reloadData() {}

    /**
     * Called when a preference of the account changes while the fragment is attached.
     *
     * @param preferences the preferences that changed
     * @param key         the preference key that changed
     */
    protected open fun onPreferenceChanged(preferences: SharedPreferences, key: String?) {
        // Do nothing.
    }

    protected open fun autoOpenSkittleDelayed(provider: SkittleProvider) {
        // Waits 200 ms, then runs AutoOpenSkittleRunnable, which allows one retry.
        mHandler.postDelayed(AutoOpenSkittleRunnable(provider), 200L)
    }

    /**
     * Called by the controller side after opening; the default ignores it.
     */
    open fun onSkittleOpened(skittlesController: SkittlesController) {}

    open fun handleBackPressed(): Boolean {
        // False by default, meaning the back press was not consumed here.
        return false
    }

    /**
     * A subclass hook for visibility changes; the default ignores them.
     */
    open fun onVisibilityChanged(visible: Boolean) {}

    /**
     * The soft keyboard was shown or hidden; the activity passes it on while
     * [mInterestedInKeyboardEvents] is set. True when the event was consumed.
     */
    open fun onSoftKeyboardStateChanged(visible: Boolean): Boolean = false

    /**
     * A fun interface, so a lambda can serve as the handler; returning true means the fragment was
     * closed.
     */
    fun interface FragmentCloseHandler {
        fun handleClose(fragment: EvernoteFragment): Boolean
    }

    companion object {
        @JvmField
        val LOG: Logger2 = Logger2.forClass(
            EvernoteFragment::class.java
        )
    }

}
