/*
 * Shows the account's workspaces in a swipe-to-refresh list, with an empty view and a menu to
 * create a workspace or open settings. uiEvents feeds the presenter a stream of UI states built
 * from a context relay and a force-refresh flag that pulses true then false at start and after
 * each finished sync. Between onStart and onStop the fragment subscribes to the presenter's search
 * state, skips in-progress states, and pushes each finished result set into the adapter and the
 * empty view. Activity results chain the create-workspace screen into the workspace detail screen,
 * and returning from that screen prefetches the dashboard web view.
 */
package com.evernote.ui.workspace.list

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import androidx.annotation.MenuRes
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.AppPrefs
import com.evernote.ApplicationComponent
import com.evernote.client.SyncEvent2
import com.evernote.client.SyncService
import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.ObservableFragment
import com.evernote.ui.RecyclerViewHeaderAdapter
import com.evernote.ui.widget.CustomSwipeRefreshLayout
import com.evernote.ui.workspace.create.CreateWorkspaceActivity
import com.evernote.ui.workspace.create.CreateWorkspaceTabletActivity
import com.evernote.ui.workspace.detail.WorkspaceDashboardPrefetcher
import com.evernote.ui.workspace.detail.WorkspaceDashboardWebView
import com.evernote.ui.workspace.detail.WorkspaceDetailFragment
import com.evernote.util.AccountUtils
import com.evernote.ui.helper.DisplayUtils
import com.jakewharton.rxrelay2.BehaviorRelay
import com.obnevio.R
import ext.io.reactivex.applySchedulers
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

class WorkspacesListFragment : ObservableFragment<WorkspacesListState, WorkspacesListUiState, WorkspaceListPresenter, WorkspacesListView>(), WorkspacesListView {

    /**
     * The default value matters: combineLatest in uiEvents emits nothing until every source has
     * emitted, so without it no UI state would ever reach the presenter.
     */
    private val contextRelay: BehaviorRelay<String> = BehaviorRelay.createDefault("")

    override fun getProgressEndOffset(): Int = CustomSwipeRefreshLayout.DEFAULT_END_OFFSET

    private lateinit var listView: RecyclerView

    private lateinit var emptyView: ViewGroup

    private lateinit var emptyViewStub: ViewStub

    private lateinit var emptyImage: ImageView

    private lateinit var listAdapter: RecyclerViewHeaderAdapter<WorkspaceDataObject>

    private lateinit var disposables: CompositeDisposable

    private lateinit var workspaceDashboardLoader: WorkspaceDashboardPrefetcher

    /**
     * Tablets always show the empty image. Phones show it only in portrait, and a detached
     * fragment (null context) counts as not portrait, so it yields GONE.
     */
    private val emptyViewVisibility: Int
        get() {
            if (DisplayUtils.isTablet()) {
                return View.VISIBLE
            }
            val context = context
            val resources = context?.resources
            val configuration = resources?.configuration
            return if (context != null && resources != null && configuration != null && configuration.orientation == Configuration.ORIENTATION_PORTRAIT) View.VISIBLE else View.GONE
        }

    /**
     * Uses the current account's prefs and workspace DAO; the presenter later supplies the search
     * state that onStart renders.
     */
    override fun createPresenter(): WorkspaceListPresenter {
        val prefs = AccountUtils.prefs()
        return WorkspaceListPresenter(prefs, account.workspaceDao())
    }

    /**
     * Only sync-completion intents are consumed, and their "message" extra goes to onSyncFinished.
     * Returning false leaves any other intent to other handlers.
     */
    override fun handleSyncEvent(c: Context?, intent: Intent?): Boolean {
        if (intent != null && super.isSyncCompletionIntent(intent)) {
            onSyncFinished(intent.getStringExtra("message"))
            return true
        }
        return false
    }

    override fun uiEvents(): Observable<WorkspacesListUiState> {
        // Each emission becomes a true followed by a false. On subscribe this gives true, false,
        // and every SyncDone event gives true, false again, so the refresh flag is raised for one
        // state and then cleared. The Int.MAX_VALUE argument lets every inner stream run at once.
        val forceRefresh = SyncService.observeEvent(SyncEvent2.SyncDone::class.java)
            .map { true }
            .startWith(true)
            .flatMap({ Observable.just(true, false) }, false, Int.MAX_VALUE)
            .hide()
        // With the relay fixed at "", the first states are ("", "", true) and then ("", "",
        // false).
        return Observable.combineLatest(contextRelay, forceRefresh, StateCombiner)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Requires both RESULT_OK and a data intent. Missing GUID or name extras become "".
            // The detail screen is opened under the dashboard request code so that its return
            // reaches the prefetch branch below.
            REQUEST_CODE_CREATE_WORKSPACE -> if (resultCode == android.app.Activity.RESULT_OK && data != null) {
                AccountUtils.prefs().shouldShowWorkspacesTooltip.value = false
                handleFragmentAction(
                    this,
                    WorkspaceDetailFragment.Companion.createIntent(account, data.getStringExtra("EXTRA_CREATED_WORKSPACE_GUID") ?: "", data.getStringExtra("EXTRA_CREATED_WORKSPACE_NAME") ?: ""),
                    REQUEST_CODE_OPEN_WORKSPACE_DASHBOARD,
                    null)
            }
            // Runs whatever result code comes back, warming the shared dashboard web view with the
            // current dark-theme setting.
            REQUEST_CODE_OPEN_WORKSPACE_DASHBOARD -> workspaceDashboardLoader.prefetch(
                WorkspaceDashboardWebView.getOrCreate(mActivity),
                AppPrefs.useDarkTheme.value)
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Orientation decides image visibility on phones, so the image is re-evaluated on each
        // configuration change.
        emptyImage.visibility = emptyViewVisibility
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resolved once here, so it is ready before onActivityResult can call prefetch.
        workspaceDashboardLoader = app.component.ComponentResolver.getFromContext(mActivity, ApplicationComponent::class.java).workspaceDetailComponent
    }

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        setTitleInternal((mActivity as EvernoteFragmentActivity).getString(R.string.workspaces))
        val root = inflater.inflate(R.layout.workspace_list_fragment, container, false) as ViewGroup
        setupToolbar(root.findViewById<Toolbar>(R.id.toolbar))
        // The stub stays uninflated until updateEmptyView first needs it.
        emptyViewStub = root.findViewById(R.id.empty_view)
        listView = root.findViewById(R.id.list)
        listView.layoutManager = LinearLayoutManager(mActivity)
        val refreshContainer = root.findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_container)
        // the list can scroll up if either the target child or the list itself can
        refreshContainer.setOnChildScrollUpCallback { _, view ->
            view?.canScrollVertically(-1) == true || listView.canScrollVertically(-1)
        }
        setupSwipeRefresh(refreshContainer, this)
        // The adapter starts empty and is attached to the list only when the first finished state
        // arrives.
        listAdapter = WorkspacesListAdapter(this, emptyList())
        return root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.create_space -> {
                // Tablets and phones get different creation activities. The result is handled in
                // onActivityResult under the create request code.
                startActivityForResult(Intent(mActivity,
                    if (DisplayUtils.isTablet()) CreateWorkspaceTabletActivity::class.java
                    else CreateWorkspaceActivity::class.java), REQUEST_CODE_CREATE_WORKSPACE)
                true
            }
            R.id.settings -> {
                startActivity(Intent(mActivity, EvernotePreferenceActivity::class.java))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()
        // The presenter is cast to reach getSearchState. Each state is logged at debug level
        // before applySchedulers is applied.
        val observableView = (presenter as WorkspaceListPresenter).getSearchState()
            .doOnNext { searchState ->
                if (logging3.Timber.isLoggable(3, null)) {
                    logging3.Timber.log(3, null, null, "XDXDXDXDXD state $searchState")
                }
            }
            .applySchedulers()
        // A new composite is made on each start because onStop disposes it, and a disposed
        // CompositeDisposable disposes anything added to it afterwards.
        disposables = CompositeDisposable()
        disposables.add(observableView
            .doOnNext { state ->
                if (state.error != null) {
                    if (logging3.Timber.isLoggable(3, null)) {
                        logging3.Timber.log(3, null, null, "XDXDXDXDXD Error ${state.error}")
                    }
                } else if (state.inProgress) {
                    if (logging3.Timber.isLoggable(3, null)) {
                        logging3.Timber.log(3, null, null, "XDXDXDXDXD Progress")
                    }
                } else {
                    if (logging3.Timber.isLoggable(3, null)) {
                        logging3.Timber.log(3, null, null, "XDXDXDXDXD Arrays ${state.results}")
                    }
                }
            }
            .filter { state -> !state.inProgress }
            .subscribe({ state ->
                resetRefreshEndTarget()
                updateEmptyView(state.results.isEmpty())
                // Attaching lazily keeps the list without an adapter until real results exist.
                if (listView.adapter == null) {
                    listView.adapter = listAdapter
                }
                if (state.showTooltip) {
                    // A new one-shot listener is added for every state with showTooltip set.
                    listView.addOnLayoutChangeListener(
                        LayoutChangeRemover(
                            this))
                }
                // The error consumer ON_ERROR_MISSING sends stream errors to the RxJava global
                // error handler instead of handling them here.
                listAdapter.setData(state.results)
            }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer()))
    }

    override fun onStop() {
        // Disposing before super stops state delivery to views that are about to stop.
        disposables.dispose()
        super.onStop()
    }

    override fun configureSyncIntentFilter(syncIntent: IntentFilter?) {
        // The filter must be non-null, or !! throws. The activity receives it only while the
        // fragment is attached.
        super.addSyncActions(syncIntent!!)
        if (isAttachedToActivity) {
            (this.mActivity as EvernoteFragmentActivity).setSyncIntentFilter(syncIntent)
        }
    }

    @MenuRes
        override fun getOptionsMenuResId(): Int =
        R.menu.workspace_menu

    fun usesSearch(): Boolean {
        return false
    }

    override fun handleKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    /**
     * A fixed dialog identifier returned to the base fragment.
     */
    override fun getDialogId(): Int {
        return 5625
    }

    override fun getFragmentName(): String {
        return "WorkspacesListFragment"
    }

    /* removes itself from the list view on the first layout change */
    class LayoutChangeRemover(private val fragment: WorkspacesListFragment) : View.OnLayoutChangeListener {

        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int,
                                    oldTop: Int, oldRight: Int, oldBottom: Int) {
            // A layout listener must not stay registered after it has run, so it detaches from the
            // fragment's list during its first callback.
            fragment.listView.removeOnLayoutChangeListener(this)
        }
    }

    private fun resetRefreshEndTarget() {
        // Restores the refresh indicator's end position to the default offset on every finished
        // state. The base class may have no layout yet, hence the safe call.
        swipeRefreshLayout?.setProgressViewEndTarget(true, getProgressEndOffset())
    }

    private fun updateEmptyView(showEmptyView: Boolean) {
        // inflate the empty view on first use, then apply the image matching the theme
        if (!this::emptyView.isInitialized) {
            emptyView = emptyViewStub.inflate() as ViewGroup
        }
        // The image is looked up and themed on every call, so a theme change shows on the next
        // state.
        emptyImage = emptyView.findViewById(R.id.imageView)
        emptyImage.setImageResource(if (AppPrefs.useDarkTheme.value) R.drawable.vd_empty_space_image_dark else R.drawable.vd_empty_space_image_light)
        emptyImage.visibility = emptyViewVisibility
        // Container and image visibility are independent. In phone landscape the empty container
        // can be visible while its image stays GONE.
        emptyView.visibility = if (showEmptyView) View.VISIBLE else View.GONE
    }

    companion object {

        /** The list can scroll up if either the touched child or the list itself can. */
        @JvmStatic
        fun canChildScrollUp(fragment: WorkspacesListFragment, parent: SwipeRefreshLayout, child: View?): Boolean =
            child?.canScrollVertically(-1) == true || fragment.listView.canScrollVertically(-1)

        /**
         * The two request codes are distinct so onActivityResult can route them, and any other
         * code goes to super.
         */
        private const val REQUEST_CODE_CREATE_WORKSPACE = 9737

        private const val REQUEST_CODE_OPEN_WORKSPACE_DASHBOARD = 9738
    }
}
