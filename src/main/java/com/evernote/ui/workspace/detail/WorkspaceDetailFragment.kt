/*
 * Shows one workspace's notebooks and notes in a searchable, sortable list, along with its member
 * avatars, title and toolbar menu, all driven by a view model. onCreate must run first, because it
 * injects the factory and sets the guid, the default restrictions and the notebook dialog helper.
 * onCreateView then binds the views, some of which live in the hosting activity. In onStart,
 * search text, sort order, item clicks, menu and dialog actions and a state relay are merged and
 * fed into the view model. Its state stream is split into subscriptions that update the list,
 * title, restrictions, guid, members and one-shot commands, and onStop clears them all.
 */
package com.evernote.ui.workspace.detail

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.MenuRes
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.Evernote
import com.evernote.AppPrefs
import com.evernote.android.arch.mvvm.ObservableViewModelInstructor
import com.evernote.android.state.State
import com.evernote.client.Account2
import com.evernote.database.dao.NoteSortOrder
import com.evernote.publicinterface.ClipboardUtils
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.avatar.AvatarEntry as AvatarInfo
import com.evernote.ui.notebook.NotebookSubmitHelper
import com.evernote.ui.widget.CustomSwipeRefreshLayout
import com.evernote.ui.widget.EditTextContainerView
import com.evernote.ui.widget.ViewPresenceLayout
import com.evernote.ui.workspace.detail.pager.WorkspacePagerFragment
import com.evernote.ui.workspace.manage.ManageWorkspaceActivity
import com.evernote.ui.workspace.manage.ManageWorkspaceTabletActivity
import com.evernote.util.AccountUtils
import com.evernote.util.TabletUtils
import com.evernote.util.ToastUtils
import com.evernote.util.ViewUtil2
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import com.obnevio.R
import system.activity.ComponentHolder
import app.component.ComponentResolver
import ext.io.reactivex.shareLatest
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import logging3.Timber as Logger
import javax.inject.Inject
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class WorkspaceDetailFragment : EvernoteFragment(), ViewPresenceLayout.Owner, ComponentHolder {
    /**
     * Built lazily from the fragment's resolver. Its first use is inject8 in onCreate, so the
     * factory is set before the view model is first read.
     */
    private val component: WorkspaceDetailFragmentInjector by lazy {
        ComponentResolver.getFromFragment(
            this,
            InjectorBuilderProvider::class.java
        ).injectorBuilder().apply { withFragment(this@WorkspaceDetailFragment) }.build()
    }

    @Inject
    lateinit var factory: ViewModelProvider.Factory

    /**
     * Set from the loaded workspace in onStart. It stays empty until a non-empty workspace
     * arrives.
     */
    var workspaceName: String = ""

    /**
     * The state saver stores and restores this field under the key "Order". It seeds the adapter
     * and the initial search event, and each new sort order from the adapter overwrites it.
     */
    @State
    var order: NoteSortOrder = NoteSortOrder.UPDATED_DESC

    /**
     * For id 5626, the id shown by the new_notebook menu item and by the CreateNotebook command,
     * builds the notebook-naming dialog for the current workspace guid. Its submit callback turns
     * the new name and the inbox flag into a CreateNotebook event for the view model. Any other id
     * goes to the superclass.
     */
    override fun buildDialog(id: Int): Dialog {
        return if (id == 5626) mNotebookRenameUtil.buildNotebookDialog(
            workspaceGuid,
            true,
            null,
            null
        ) { _, _, newName, _, _, _, setToInbox, _ ->
            actionRelay.accept(WorkspaceEvent.CreateNotebook(newName, setToInbox))
        } else super.buildDialog(id)
    }

    override fun getDialogId(): Int = 5625

    override fun getFragmentName(): String = "WorkspaceDetailFragment"

    @MenuRes
    override fun getOptionsMenuResId(): Int = R.menu.workspace_detail_menu

    override fun isCooperationSpaceScreen(): Boolean = true

    /**
     * A BehaviorRelay hands its latest value to each new subscriber. The view model therefore
     * receives SkittleIsReady(false) each time onStart merges this relay into its input.
     */
    private val stateRelay: BehaviorRelay<WorkspaceEvent.SkittleIsReady> =
        BehaviorRelay.createDefault(WorkspaceEvent.SkittleIsReady(false))
    /**
     * Carries menu actions, dialog results, workspace changes and Refresh into the view model. A
     * PublishRelay keeps nothing, so events accepted while no onStart subscription exists are
     * lost.
     */
    private val actionRelay: PublishRelay<WorkspaceEvent> = PublishRelay.create()
    /**
     * Caches the model on first read and registers its lifecycle observer only then, so a second
     * read neither adds another observer nor fetches a new model. It reads the injected factory,
     * so it must not be touched before onCreate injects.
     */
    private val viewModel: WorkspaceDetailViewModel by object : ReadOnlyProperty<Fragment, WorkspaceDetailViewModel> {
        private var value: WorkspaceDetailViewModel? = null
        override fun getValue(thisRef: Fragment, property: KProperty<*>): WorkspaceDetailViewModel {
            if (value == null) {
                val model: WorkspaceDetailViewModel = ViewModelProviders.of(thisRef, factory)
                    .get(WorkspaceDetailViewModel::class.java)
                thisRef.lifecycle.addObserver(ObservableViewModelInstructor(model))
                value = model
            }
            return value!!
        }
    }
    /**
     * Filled in onStart and cleared in onStop, so each start builds a fresh set of subscriptions
     * in the same container.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    private lateinit var workspaceGuid: String
    private lateinit var effectiveRestrictions: workspace.WorkspaceRestrictions
    private lateinit var mNotebookRenameUtil: NotebookSubmitHelper
    private lateinit var recyclerView: RecyclerView
    private lateinit var listAdapter: WorkspaceDetailAdapter
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var searchHeader: ViewGroup
    private lateinit var editTextContainerView: EditTextContainerView
    private lateinit var toolbarLayout: CollapsingToolbarLayout
    private lateinit var membersLayout: ViewPresenceLayout
    private lateinit var onlyMeText: TextView
    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var skittle: Any

    /**
     * When the first list item is visible, the offset is 5/3 of the search header's measured
     * height; for example, a 60px header gives 100px. Otherwise the default is used. The result is
     * never below the default.
     */
    override fun getProgressEndOffset(): Int {
        val offset: Int = if (layoutManager.findFirstVisibleItemPosition() == 0) ViewUtil2.measureHeight(searchHeader) * 5 / 3 else CustomSwipeRefreshLayout.DEFAULT_END_OFFSET
        return Math.max(CustomSwipeRefreshLayout.DEFAULT_END_OFFSET, offset)
    }

    /**
     * toolbarLayout is only assigned in onCreateView, so titles set before that are skipped rather
     * than touching an uninitialized lateinit.
     */
    override fun setToolbarTitle(title: String) {
        if (this::toolbarLayout.isInitialized) {
            toolbarLayout.title = title
        }
    }

    /**
     * Replaces the arguments with the new intent's extras. Both the guid and the name must be
     * present, since the !! throws otherwise. The view model is told of the new workspace through
     * WorkspaceChanged before the title is refreshed. The method always returns false after
     * calling the superclass.
     */
    override fun setPendingIntent(intent: Intent?): Boolean {
        val extras = intent?.extras
        if (extras != null) {
            arguments = extras
            val workspaceGuid = arguments!!.getString("EXTRA_WORKSPACE_GUID")!!
            actionRelay.accept(WorkspaceEvent.WorkspaceChanged(workspaceGuid))
            val workspaceName = arguments!!.getString("EXTRA_WORKSPACE_NAME")!!
            setTitleInternal(workspaceName)
            updateToolbar()
        }
        super.setPendingIntent(intent)
        return false
    }

    /**
     * Only sync-completion intents are handled. Their "message" extra goes to onSyncFinished and
     * the intent is reported as consumed.
     */
    override fun handleSyncEvent(context: Context?, intent: Intent?): Boolean {
        if (intent != null && isSyncCompletionIntent(intent)) {
            onSyncFinished(intent.getStringExtra("message"))
            return true
        }
        return false
    }

    /**
     * new_notebook follows the current restrictions, which start out forbidding creation. The two
     * link items are only ever made visible here, and only when the test preference is on.
     */
    override fun onPrepareToolbarMenu(menu: Menu) {
        val restrictions = effectiveRestrictions
        menu?.findItem(R.id.new_notebook)?.setVisible(!restrictions.isNoCreateNotebooks())
        val showLinks: Boolean = AppPrefs.TestPrefs.SHOW_WORKSPACE_LINKS.value
        if (showLinks) {
            menu?.findItem(R.id.copy_space_web_link)?.setVisible(true)
            menu?.findItem(R.id.copy_space_native_link)?.setVisible(true)
        }
    }

    override fun getComponent(): Any {
        return component
    }

    /**
     * 352 is the request code used for the manage-space screen. The activity closes only if that
     * screen returns EXTRA_LEAVE_DETAIL_SCREEN as true; other request codes go to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 352) {
            if (data != null && data.getBooleanExtra("EXTRA_LEAVE_DETAIL_SCREEN", false)) {
                finishActivity()
            }
        } else super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must precede any read of factory or viewModel.
        component.inject8(this)
        // Both the name and the guid are required in the arguments; a missing one throws
        // IllegalArgumentException before super.onCreate runs.
        val workspaceName: String = arguments?.getString("EXTRA_WORKSPACE_NAME")
            ?: throw IllegalArgumentException("Missing workspace name")
        setTitleInternal(workspaceName)
        mNotebookRenameUtil = NotebookSubmitHelper(
            this@WorkspaceDetailFragment,
            account
        )
        // Notebook creation starts out disallowed, hiding new_notebook until the view model
        // supplies real restrictions.
        effectiveRestrictions = workspace.WorkspaceRestrictions()
        effectiveRestrictions.setNoCreateNotebooks(true)
        workspaceGuid = arguments?.getString("EXTRA_WORKSPACE_GUID")
            ?: throw IllegalArgumentException("Missing workspace GUID")
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Only the list and refresh container come from this layout. The toolbar, collapsing
        // layout, only-me text, coordinator and member facepile are looked up in the activity, so
        // its layout must contain them.
        val rootView: ViewGroup = inflater.inflate(R.layout.workspaces_detail_fragment, container, false) as ViewGroup

        // Set up the supportActionBar/toolbar
        setupToolbar(mActivity.findViewById<Toolbar>(R.id.toolbar))

        // Keep references to the views hosted by the activity
        toolbarLayout = mActivity.findViewById(R.id.collapsing_toolbar)
        onlyMeText = mActivity.findViewById(R.id.only_me)
        coordinatorLayout = mActivity.findViewById(R.id.coordinator_layout)
        getToolbar()?.setTitle(title)

        // Inflated without a parent. Its editText feeds the search stream in onStart, so this must
        // be set before onStart runs.
        editTextContainerView = inflater.inflate(R.layout.edit_text_container_view, null, false) as EditTextContainerView
        editTextContainerView.setUpLayout()
        editTextContainerView.setUpEditText()
        // Applies the dimension as left and right padding only, keeping the existing top and
        // bottom padding; the search header below gets the same treatment.
        mActivity.resources
            ?.getDimension(R.dimen.shared_with_workchat_left_right_padding)
            ?.toInt()
            ?.let { inset ->
                editTextContainerView.setPadding(inset, editTextContainerView.paddingTop, inset, editTextContainerView.paddingBottom)
            }
        editTextContainerView.editText?.setHint(R.string.workspace_search)

        layoutManager = LinearLayoutManager(mActivity)
        // Starts empty with the saved sort order. It is attached to the RecyclerView only when the
        // first finished result arrives.
        listAdapter = WorkspaceDetailAdapter(emptyList(), emptyList(), order)
        recyclerView = rootView.findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = this@WorkspaceDetailFragment.layoutManager
        }
        val refreshLayout = rootView.findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_container)
        // Pull-to-refresh may start only when neither the touched child nor the list can scroll
        // further up. This is the same rule as canChildScrollUp.
        refreshLayout.setOnChildScrollUpCallback { _, child ->
            (child != null && child.canScrollVertically(-1) || recyclerView.canScrollVertically(-1))
        }
        setupSwipeRefresh(refreshLayout, this)

        // Set up search stuff
        val searchLayout = inflater.inflate(R.layout.list_search_layout, null, false) as ViewGroup
        mActivity.resources
            ?.getDimension(R.dimen.shared_with_workchat_left_right_padding)
            ?.toInt()
            ?.let { inset ->
                searchLayout.setPadding(inset, searchLayout.paddingTop, inset, searchLayout.paddingBottom)
            }
        // Kept so getProgressEndOffset can measure it.
        searchHeader = searchLayout
        (searchLayout.findViewById<View>(R.id.search_hint) as TextView?)?.let { textView ->
            textView.ellipsize = TextUtils.TruncateAt.END
            textView.setSingleLine(true)
            textView.setText(R.string.workspace_search)
        }

        // Configure the members' facepile
        membersLayout = mActivity.findViewById(R.id.users_on_space)
        // Uses the expanded and collapsed avatar layouts; this fragment is registered as the
        // facepile's owner.
        membersLayout.setAvatarTemplates(
            R.layout.space_member_avatar,
            R.layout.space_member_avatar_collapsed,
            ""
        )
        membersLayout.setOwner(this)
        return rootView
    }

    /**
     * The link items only emit events; the copying happens when the view model answers with the
     * matching command in onStart. manage_space opens the tablet or phone screen with request code
     * 352, which onActivityResult checks.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.copy_space_native_link -> {
                actionRelay.accept(WorkspaceEvent.CreateSpaceNativeLink)
                return true
            }
            R.id.copy_space_web_link -> {
                actionRelay.accept(WorkspaceEvent.CreateSpaceWebLink)
                return true
            }
            R.id.manage_space -> {
                startActivityForResult(
                    Intent(mActivity, if (TabletUtils.isTablet()) ManageWorkspaceTabletActivity::class.java else ManageWorkspaceActivity::class.java)
                        .putExtra("EXTRA_WORKSPACE_GUID", workspaceGuid),
                    352
                )
                return true
            }
            R.id.new_notebook -> {
                mActivity.betterShowDialog(5626)
                return true
            }
            R.id.settings -> {
                startActivity(Intent(mActivity, EvernotePreferenceActivity::class.java))
                return true
            }
            else -> return super.onOptionsItemSelected(menuItem)
        }
    }

    override fun openNewNote() {}

    override fun onStart() {
        super.onStart()
        // Each state is logged on the main thread and shared through shareLatest; every
        // subscription below derives from this one stream.
        val state = viewModel.observeState()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "XDXDXDXDXD state $it")
                }
            }
            .shareLatest()

        // Show the notebooks and notes once loading is done
        disposables.add(
            state.map { it.searchResult }
                .doOnNext { (loading, notebooks, notes, error) ->
                    if (error != null) {
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "XDXDXDXDXD Error $error")
                        }
                    } else if (loading) {
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "XDXDXDXDXD Progress")
                        }
                    } else {
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "XDXDXDXDXD Arrays ${notebooks.joinToString()} ${notes.joinToString()}")
                        }
                    }
                }
                .filter { !it.inProgress }
                .distinctUntilChanged()
                .subscribe { listState ->
                    if (listState.error != null) {
                        // Only results that are no longer in progress and differ from the previous
                        // one reach this point. An error closes the screen and shows a generic
                        // toast.
                        finishActivity()
                        ToastUtils.show(R.string.unknown_error)
                    } else {
                        // The list counts as empty only when it has neither notebooks nor notes.
                        // The parent fragment must be a WorkspacePagerFragment, or the cast
                        // throws.
                        val isEmpty = listState.notebooks.isEmpty() && listState.notes.isEmpty()
                        (parentFragment as WorkspacePagerFragment).showEmptyState(isEmpty, effectiveRestrictions.isNoCreateNotebooks())
                        // The first result resets the data and attaches the adapter; later results
                        // replace the data in the already attached adapter.
                        if (recyclerView.adapter == null) {
                            listAdapter.resetData(listState.notebooks, listState.notes)
                            recyclerView.adapter = listAdapter
                        } else {
                            listAdapter.replaceData(listState.notebooks, listState.notes)
                        }
                    }
                })

        // Disable app bar collapsing layout scroll flags once the workspace is loaded
        disposables.add(
            state.map { it.workspaceDataObject }
                .filter { it.isNotEmpty }
                .subscribe { disableToolbarScrollFlags() }
        )

        // Passes only states with a loaded workspace, so the title, restrictions, guid and name
        // below are never taken from an empty placeholder.
        val availableState = state.filter { it.workspaceDataObject.isNotEmpty }

        // Update title
        disposables.add(
            availableState.map { it.workspaceDataObject.workspace.name ?: "" }
                .distinctUntilChanged()
                .subscribe { setToolbarTitle(it) }
        )

        // Update permissions
        disposables.add(
            availableState.map { it.workspaceDataObject.restrictions }
                .distinctUntilChanged()
                .subscribe {
                    // Invalidating the menu makes onPrepareToolbarMenu show or hide new_notebook
                    // under the new restrictions.
                    effectiveRestrictions = it
                    mActivity.invalidateOptionsMenu()
                }
        )

        // When workspace guid changes
        disposables.add(
            availableState.subscribe {
                // Keeps the guid in step with the loaded workspace; the notebook dialog and the
                // manage-space intent read it.
                workspaceGuid = it.workspaceDataObject.workspace.guid
            }
        )

        // Update members facepile
        disposables.add(
            state.map { it.members }
                .distinctUntilChanged()
                .doOnNext {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "members received by fragment $it")
                    }
                }
                .subscribe { updateMembers(it) }
        )

        // Skittle is ready
        disposables.add(
            state.filter { it.skittleState.skittleIsReady }
                .subscribe { skittle }
        )

        // Each state carries one command, and ofType below routes it by its subclass.
        val actions = state.map { it.command }

        // An Idle command ends the pull-to-refresh animation.
        disposables.add(
            actions.ofType(WorkspaceDetailState.Command.Idle::class.java)
                .subscribe { finishRefreshAnimation() }
        )

        // Handle create notebook dialog
        disposables.add(
            actions.ofType(WorkspaceDetailState.Command.CreateNotebook::class.java)
                .subscribe { mActivity.betterShowDialog(5626) }
        )

        // Handle copy space links
        disposables.add(
            actions.ofType(WorkspaceDetailState.Command.CreateSpaceWebLink::class.java)
                .subscribe { ClipboardUtils.copyToClipboard(it.url, true) }
        )
        disposables.add(
            actions.ofType(WorkspaceDetailState.Command.CreateSpaceNativeLink::class.java)
                .subscribe { ClipboardUtils.copyToClipboard(it.url, true) }
        )

        // Handle create notebook
        disposables.add(
            actions.ofType(WorkspaceDetailState.Command.OpenItem::class.java)
                .subscribe {
                    // An error is logged and shown as a generic toast. Otherwise any intent is
                    // started with request code -1, and a command with neither does nothing.
                    if (it.error != null) {
                        val error = it.error
                        if (Logger.isLoggable(6, null)) {
                            Logger.log(6, null, error, "Couldn't create new notebook inside of space")
                        }
                        ToastUtils.show(R.string.unknown_error)
                    } else if (it.intent != null) {
                        startIntentForResult(it.intent, -1)
                    }
                }
        )

        disposables.add(
            availableState
                .subscribe { workspaceName = it.workspaceDataObject.workspace.name ?: "" }
        )

        // Handle open intent
        disposables.add(
            actions.ofType(WorkspaceDetailState.Command.OpenMemberList::class.java)
                .subscribe { startIntentForResult(it.intent, -1) }
        )

        // Handle search
        val queryChanges = com.jakewharton.rxbinding2.widget.RxTextView.textChanges(editTextContainerView.editText!!)
            .map { it.toString() }
        // Each adapter click becomes an OpenWorkspaceItem event for the view model.
        val clickEvents = listAdapter.getItemClickRelay()
            .map { WorkspaceEvent.OpenWorkspaceItem(it) }
        val sortOrderChanges = listAdapter.getSortOrderRelay()
            .distinctUntilChanged()
        // combineLatest emits nothing until both the query and a sort order have arrived, so
        // startWith supplies an initial search with an empty query and the current order. Every
        // new sort order is also written to order so it survives recreation.
        val searchEvents = Observable.combineLatest(
            queryChanges,
            sortOrderChanges.doOnNext { order = it },
            SearchQueryCombiner
        ).startWith(WorkspaceEvent.Search("", order, false))

        // Feed all events into the view model
        disposables.add(
            Observable.merge(searchEvents, actionRelay, clickEvents, stateRelay)
                .subscribe(viewModel)
        )

        // Sent after the merged subscription exists, so the PublishRelay delivers it to the view
        // model.
        actionRelay.accept(WorkspaceEvent.Refresh)
    }

    override fun onStop() {
        // clear disposes every subscription but keeps the container usable for the next onStart.
        disposables.clear()
        super.onStop()
    }

    /**
     * The filter must be non-null. It gains the standard sync actions plus the local notebook
     * update action, and it is handed to the activity only while attached.
     */
    override fun configureSyncIntentFilter(syncIntent: IntentFilter?) {
        addSyncActions(syncIntent!!)
        syncIntent.addAction("com.obnevio.action.NOTEBOOK_LOCAL_UPDATED")
        if (isAttachedToActivity) {
            mActivity.setSyncIntentFilter(syncIntent)
        }
    }

    override fun handleKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    /**
     * Zero scroll flags keep the collapsing toolbar from collapsing. The check uses
     * coordinatorLayout because both views are assigned in onCreateView.
     */
    private fun disableToolbarScrollFlags() {
        if (this::coordinatorLayout.isInitialized) {
            (toolbarLayout.layoutParams as AppBarLayout.LayoutParams).scrollFlags = 0
            coordinatorLayout.requestLayout()
        }
    }

    /**
     * With zero or one member, the only-me text shows and the facepile wraps its content. With two
     * or more, the text hides and the facepile fills the width.
     */
    private fun updateMembers(members: List<AvatarInfo>) {
        membersLayout.setViewers(members, true)
        if (members.size <= 1) {
            onlyMeText.visibility = View.VISIBLE
            membersLayout.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            membersLayout.requestLayout()
        } else {
            onlyMeText.visibility = View.GONE
            membersLayout.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            membersLayout.requestLayout()
        }
    }

    companion object {
        /**
         * Mirrors the refresh callback from onCreateView: true if the child or the list can still
         * scroll up.
         */
        @JvmStatic
        fun canChildScrollUp(fragment: WorkspaceDetailFragment, parent: SwipeRefreshLayout, child: View?): Boolean =
            child != null && child.canScrollVertically(-1) || fragment.recyclerView.canScrollVertically(-1)

        /**
         * Packs the guid, the name and the account into an intent aimed at
         * WorkspaceDetailActivity. The name is stored as given, even when it is null.
         */
        fun createIntent(
            account: Account2,
            guid: String,
            workspaceName: String?
        ): Intent {
            val intent = Intent()
                .putExtra("EXTRA_WORKSPACE_GUID", guid)
                .putExtra("EXTRA_WORKSPACE_NAME", workspaceName)
            AccountUtils.accountManager().putAccountExtra(intent, account)
            val context = Evernote.getAppContext()
            if (TabletUtils.isTablet()) {
            }
            intent.setClass(context, WorkspaceDetailActivity::class.java)
            return intent
        }
    }
}
