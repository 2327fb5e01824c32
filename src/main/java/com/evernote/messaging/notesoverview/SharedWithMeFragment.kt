/*
 * Shows the items shared with the current account in a ListView, and the whole screen is driven by
 * one view model. The view model's state stream feeds the adapter, the filter bar, the empty
 * views, the sort label and the floating group header. User input goes back into the view model as
 * SharedWithMeAction values: clicks, a filter picked in the child filter fragment, the sort
 * dialog's result and sync broadcasts. Views are built in onViewCreated and the Rx subscriptions
 * are made in onStart and cleared in onStop, so the adapter and searchManager must exist before
 * onStart runs. View lookups go through findCachedView, whose cache is emptied when the view
 * hierarchy is destroyed.
 */
package com.evernote.messaging.notesoverview

import account.AccountExtras
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.AbsListView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.android.arch.mvvm.ObservableViewModelInstructor
import io.reactivex.rxkotlin.plusAssign
import com.evernote.client.MessageSyncService
import com.evernote.client.tracker.Tracker
import com.evernote.messaging.SharedWithMeItem as MessageAttachment
import com.evernote.messaging.notesoverview.filter.ShareFilterType as FilterType
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment
import com.evernote.messaging.notesoverview.shortcut.CreateShortcutDialog
import com.evernote.messaging.notesoverview.sort.SortOptionsDialogFragment
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.ToolbarSearchController as ListSearchManager
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.ui.widget.CustomSwipeRefreshLayout
import com.evernote.util.TabletUtils
import com.evernote.util.StatusBarUtils as ToolbarUtil
import com.evernote.util.ViewUtil2
import com.google.android.material.snackbar.Snackbar
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.widget.scrollEvents
import com.obnevio.R
import com.obnevio.base.BaseFragment
import app.component.ComponentResolver
import ext.io.reactivex.shared
import io.reactivex.Observable
import io.reactivex.Scheduler
import rx.android.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.withLatestFrom
import logging3.Timber as Logger
import app.messaging.prefs.messageAttachmentGroupOrder
import shortcut.ShortcutHints
import javax.inject.Inject
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Filter choices made in the child SharedWithMeFilterFragment arrive through
 * onShareFilterSelected, which closes that child and forwards the choice to the view model.
 */
class SharedWithMeFragment : BaseFragment(), SharedWithMeFilterFragment.OnShareFilterSelectedListener {

    companion object {

        /**
         * onActivityResult matches on this value to pick out the sort dialog's result, so it must
         * match the code passed to setTargetFragment.
         */
        private const val SORT_TYPE_REQUEST_CODE = 6129

        /**
         * Returned by getDialogId.
         */
        const val DEFAULT_FLAG = 0

        /**
         * Restores the search header row (it stays hidden while search is active), removes the
         * filter child, resets the filter to DEFAULT and re-enables pull to refresh.
         */
        fun clearFilterFragment(fragment: SharedWithMeFragment) {
            fragment.setSearchHeaderVisible(true)

            // Any exception from the removal is logged and swallowed, so the filter reset and the
            // refresh re-enable below still run.
            try {
                fragment.removeChildFragment()
                fragment.findCachedView(R.id.child_fragment_container)!!.visibility = View.GONE
            } catch (e: Exception) {
                // Logs only when the logger reports this level as loggable.
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, e, "Unexpected exception removing filterFragment")
                }
            }

            // The reset goes through the view model, so the filter bar is redrawn from the next
            // state emission rather than here.
            fragment.viewModel.accept(
                    SharedWithMeAction.ChangeFilterItem(SharedWithMeFilterFragment.ShareFilterItem.DEFAULT))
            fragment.findCachedView(R.id.pull_to_refresh_container)!!.isEnabled = true
        }

        /**
         * Installed as the search close callback; posting to mHandler runs the clear after the
         * current close callback has returned instead of inside it.
         */
        fun postClearFilter(fragment: SharedWithMeFragment) {
            fragment.mHandler.post { clearFilterFragment(fragment) }
        }

        /**
         * Installed as the search opened callback, so the search header row is hidden while the
         * search bar is active.
         */
        fun hideSearchHeaderIfActive(fragment: SharedWithMeFragment) {
            if (fragment.searchManager.isSearchActive()) {
                fragment.setSearchHeaderVisible(false)
            }
        }

        /**
         * A ViewStub can be inflated only once, because it removes itself from the hierarchy. The
         * null check makes the first show inflate it and set its texts, and later calls only
         * toggle visibility. Hiding before the first show does nothing and leaves the stub
         * uninflated.
         */
        fun setEmptyViewVisible(fragment: SharedWithMeFragment, visible: Boolean) {
            if (visible) {
                if (fragment.emptyView == null) {
                    // find the empty view
                    val emptyViewStub = fragment.findCachedView(R.id.empty_view) as ViewStub
                    // inflate it and show it
                    fragment.emptyView = emptyViewStub.inflate() as ViewGroup

                    fragment.emptyView!!.findViewById<TextView>(R.id.empty_view_title).setText(R.string.shared_is_empty_title)
                    fragment.emptyView!!.findViewById<TextView>(R.id.empty_view_text).setText(R.string.shared_is_empty_desc)
                }

                // The image is set again on every show, not only at inflation.
                fragment.emptyView!!.visibility = View.VISIBLE
                fragment.emptyView!!.findViewById<ImageView>(R.id.empty_view_image)
                        .setImageResource(R.drawable.redesign_shortcut_empty)
            } else if (fragment.emptyView != null) {
                fragment.emptyView!!.visibility = View.GONE
            }
        }

        /**
         * Uses the same inflate-once pattern as setEmptyViewVisible, but for the empty state of a
         * filtered list.
         */
        fun setEmptyFilterViewVisible(fragment: SharedWithMeFragment, visible: Boolean) {
            if (visible) {
                if (fragment.emptyFilterView == null) {
                    val emptyViewStub = fragment.findCachedView(R.id.filter_empty_view) as ViewStub
                    fragment.emptyFilterView = emptyViewStub.inflate() as ViewGroup
                }
                fragment.emptyFilterView!!.visibility = View.VISIBLE
            } else if (fragment.emptyFilterView != null) {
                fragment.emptyFilterView!!.visibility = View.GONE
            }
        }

        /**
         * Rebuilds the filter chip from scratch each time: the old chip views are removed first,
         * then one chip is added for the current filter, or the whole bar is hidden when the item
         * is null.
         */
        fun updateFilterBar(fragment: SharedWithMeFragment, shareFilterItem: SharedWithMeFilterFragment.ShareFilterItem?) {
            val text = fragment.findCachedView(R.id.filter_bar_container)!!
                    .findViewById<FrameLayout>(R.id.filter_item_view)

            text.removeAllViews()

            if (shareFilterItem != null) {
                (fragment.findCachedView(R.id.filter_bar_container) as FrameLayout).visibility = View.VISIBLE

                // For example, a NOTES filter adds a chip with the notes label and the all-notes
                // icon, and NOTEBOOKS adds the notebooks label with the notebook icon.
                when (shareFilterItem.filterType) {
                    FilterType.NOTEBOOKS -> fragment.addFilterItem(
                            text,
                            R.string.notebooks,
                            shareFilterItem.filterType
                    )
                    FilterType.NOTES -> fragment.addFilterItem(
                            text,
                            R.string.notes,
                            shareFilterItem.filterType
                    )
                    FilterType.SENDER -> {
                        val bindingHolder = LayoutInflater.from(fragment.requireContext())
                                .inflate(R.layout.shared_by_filter_item, null, false)
                        text.addView(bindingHolder)

                        // A SENDER filter must carry a non-null sender; its contact name and
                        // avatar fill the inflated row.
                        val shareGroup = shareFilterItem.sender!!
                        val name = bindingHolder.findViewById<TextView>(R.id.shared_by_name)
                        name.setTextAppearance(R.style.shared_filter_bar_text)
                        name.text = shareGroup.contactName
                        val avatar = bindingHolder.findViewById<AvatarImageView>(R.id.shared_by_avatar)
                        avatar.loadAvatar(shareGroup.photoUrl)
                    }
                    FilterType.DEFAULT -> TODO()
                }
            } else {
                (fragment.findCachedView(R.id.filter_bar_container) as FrameLayout).visibility = View.GONE
            }
            // The bar's visibility changes the toolbar's shadow, so the shadow is recomputed after
            // either branch.
            ToolbarUtil.updateShadow(fragment.requireActivity(), fragment)
        }

        /**
         * The flag is stored before updateShadow runs, because shouldToolbarCastShadow reads it.
         * INVISIBLE keeps the header's layout space, so the list does not jump. Nothing happens
         * when the view is not found.
         */
        fun updateFloatingHeader(fragment: SharedWithMeFragment, visible: Boolean, s: String) {
            fragment.floatingHeaderVisible = visible
            fragment.findCachedView(R.id.floating_header)?.let {
                it.visibility = if (visible) View.VISIBLE else View.INVISIBLE
                ToolbarUtil.updateShadow(fragment.requireActivity(), fragment)

                fragment.findCachedView(R.id.floating_header)!!
                        .findViewById<TextView>(R.id.title).text = s
            }
        }
    }

    /**
     * Used by viewModelDelegate; it is filled by the injection in onCreate, so viewModel must not
     * be read before that.
     */
    @Inject
    lateinit var factory: ViewModelProvider.Factory

    /**
     * Every state-driven UI update is moved onto this scheduler before it touches views.
     */
    @Inject
    lateinit var mainThreadScheduler: Scheduler

    /**
     * True only when the fragment was created without saved state. It is cleared after the first
     * adapter update, so the tablet auto-open runs at most once.
     */
    private var isInitialLoad = false

    /**
     * Assigned in onViewCreated; dismissSearch checks isInitialized because it may be called
     * before that.
     */
    private lateinit var searchManager: ListSearchManager

    private lateinit var adapter: SharedWithMeAdapter
    /**
     * Stays null until the empty-state stub is first shown.
     */
    private var emptyView: ViewGroup? = null
    private var emptyFilterView: ViewGroup? = null
    private lateinit var searchHeader: ViewGroup
    /**
     * Read by shouldToolbarCastShadow: no toolbar shadow while the floating header is showing.
     */
    private var floatingHeaderVisible: Boolean = false

    /**
     * Maps view ids to views found under getView(). It must be cleared whenever the hierarchy is
     * destroyed, or lookups would return views from the old hierarchy.
     */
    private val viewCache = LinkedHashMap<Int, View>()

    /**
     * Injection comes first because factory and mainThreadScheduler are used by everything after
     * it. The page view is tracked only on a fresh creation, not on re-creation from saved state.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val builder = ComponentResolver.resolve(this, SharedWithMeComponentProvider::class.java).builder
        builder.setFragment(this)
        builder.build().inject(this)

        setToolbarTitle(getString(R.string.sharing_title))
        isInitialLoad = bundle == null
        if (bundle == null) {
            Tracker.trackPageView("/workChat_shared_content")
        }
    }

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View {
        return layoutInflater.inflate(R.layout.message_notes_overview_fragment, viewGroup, false)
    }

    /**
     * The cached views belong to the hierarchy that was just destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    /**
     * Each of these actions pushes an EmptyAction into the view model. Any other action returns
     * false and is not consumed here. Keep this set in step with configureSyncIntentFilter.
     */
    override fun handleSyncEvent(context: Context?, intent: Intent?): Boolean {
        // Each matching broadcast pushes EmptyAction, which carries no data, into the view model;
        // returning true marks the broadcast as handled.
        when (intent?.action) {
            "com.obnevio.action.MESSAGE_SYNC_DONE",
            "com.obnevio.action.ACTION_LINKED_NOTEBOOK_ADDED",
            "com.obnevio.action.THREAD_STATE_UPDATED" -> viewModel.accept(SharedWithMeAction.EmptyAction)
            else -> return false
        }
        return true
    }

    /**
     * Starts a message sync for this account; the sync broadcasts in configureSyncIntentFilter are
     * what handleSyncEvent reacts to.
     */
    override fun startPullToRefreshSync() {
        MessageSyncService.startSync(account)
    }

    /**
     * Builds every view-side collaborator: the toolbar, swipe refresh, search header, search
     * manager, filter bar and adapter. All of them must exist before the onStart subscriptions use
     * them.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        Tracker.trackEvent("SHARING_NOTE", "Share_with_me_page", "ShowPage", null)

        val toolbar = findCachedView(R.id.toolbar_include) as Toolbar
        this.toolbar = toolbar
        toolbar.overflowIcon = resources.getDrawable(R.drawable.ic_more_green)
        toolbar.navigationIcon = resources.getDrawable(R.drawable.ic_back_green)

        val swipeRefreshLayout = findCachedView(R.id.pull_to_refresh_container) as SwipeRefreshLayout
        this.swipeRefreshLayout = swipeRefreshLayout
        // The swipe layout asks this callback whether its child can still scroll up, and so when a
        // pull starts a refresh.
        swipeRefreshLayout.setOnChildScrollUpCallback(DelegatingCallbacks(this))

        setupSwipeRefresh(swipeRefreshLayout, this)

        val layoutInflater = LayoutInflater.from(requireContext())
        // Inflated with the list as parent only for layout params, without attaching; it is then
        // added as a list header, so list positions are offset by headerViewsCount.
        searchHeader = layoutInflater.inflate(
                R.layout.list_search_layout,
                findCachedView(R.id.list) as ListView,
                false) as ViewGroup

        val searchButton = searchHeader.findViewById<View>(R.id.search_button)

        val findViewById = searchHeader.findViewById<TextView>(R.id.search_hint)
        findViewById.ellipsize = TextUtils.TruncateAt.END
        findViewById.isSingleLine = true
        findViewById.setText(R.string.find_shared_note_notebooks)

        (findCachedView(R.id.list) as ListView).addHeaderView(searchHeader)

        val searchTextWatcher = SearchTextWatcher(this)
        searchManager = ListSearchManager(
                requireActivity(),
                this,
                requireActivity().getString(R.string.find_shared_note_notebooks),
                searchTextWatcher,
                searchHeader,
                searchButton,
                findCachedView(R.id.list) as ListView)
        // An offset provider is installed only for business accounts.
        if (account.info().isBusinessAccount()) {
            searchManager.setOffsetProvider(ClipperUrlResolver())
        }
        searchManager.setOpenedCallback { hideSearchHeaderIfActive(this) }
        searchManager.setCloseCallback { postClearFilter(this) }
        // Opening search first removes any filter child fragment, so the filter list and search do
        // not show together.
        searchManager.setOpenStartCallback { removeChildFragment() }
        searchButton.setOnClickListener(searchManager)

        // Attached directly to the container (attachToRoot true), then the container is styled.
        layoutInflater.inflate(R.layout.filter_bar_layout, findCachedView(R.id.filter_bar_container) as FrameLayout, true)
        ViewUtil2.applyStyle(requireActivity(), findCachedView(R.id.filter_bar_container) as FrameLayout, true)

        adapter = SharedWithMeAdapter(requireActivity(), account, this, searchManager)
        (findCachedView(R.id.list) as ListView).adapter = adapter
    }

    override fun onStart() {
        super.onStart()

        // Both streams are deduplicated so an unchanged list or order does not refresh the
        // adapter. They are shared because several subscriptions below reuse them.
        val sharedItems = viewModel.observeState()
                .map(StateItemsExtractor)
                .distinctUntilChanged()
                .shared()

        val sortOrder = viewModel.observeState()
                .map(StateOrderExtractor)
                .distinctUntilChanged()
                .shared()

        // combineLatest waits until both items and order have emitted, then re-renders the adapter
        // whenever either changes.
        disposables += Observables.combineLatest(sharedItems, sortOrder)
                .observeOn(mainThreadScheduler)
                .subscribe { (shares, order) ->
                    adapter.update(shares, order)

                    // On a fresh start on a dual-pane tablet, the item at adapter position 1 is
                    // opened automatically, but only if it is a MessageAttachment.
                    if (isInitialLoad) {
                        isInitialLoad = false

                        val activity = requireActivity()
                        val startingItem = adapter.getItem(1)
                        if (startingItem is MessageAttachment
                                && TabletUtils.isTablet()
                                && activity is TabletMainActivity
                                && activity.isDualPane()) {
                            adapter.sendItem(startingItem)
                        }
                    }
                }

        // The filter bar is redrawn only when the rendered filter item changes, not on every
        // state.
        disposables += viewModel
                .observeState()
                .map(StateActionExtractor)
                .distinctUntilChanged()
                .observeOn(mainThreadScheduler)
                .subscribe { renderedFilterItem ->
                    updateFilterBar(this, renderedFilterItem.filterItem)
                }

        // Not deduplicated: the empty views follow every state emission, and a Snackbar is shown
        // for each emitted state that has showFle set.
        disposables += viewModel.observeState().observeOn(mainThreadScheduler)
                .subscribe { state ->
                    setEmptyViewVisible(this, state.showEmptyState)

                    setEmptyFilterViewVisible(this, state.showFilterEmptyState)

                    if (state.showFle) {
                        Snackbar.make(
                                findCachedView(R.id.search_list_root_container) as LinearLayout,
                                R.string.shared_with_me_fle,
                                Snackbar.LENGTH_LONG)
                                .show()
                    }
                }

        // Updates the sort label, and turns the arrow to 180 degrees for reverse order or 0
        // degrees otherwise.
        disposables += sortOrder.observeOn(mainThreadScheduler)
                .subscribe { order ->
                    (findCachedView(R.id.floating_header)!!.findViewById<TextView>(R.id.sort_order))
                            .text = getSortOrderLabel(order.orderType)
                    (findCachedView(R.id.floating_header)!!.findViewById<ImageView>(R.id.down_arrow))
                            .animate()
                            .rotation(
                                    if (order.reverse) 180f else 0f
                            )
                }

        // The floating header shows only while the list is scrolling and the first visible row is
        // past position 0. Its title is the group title at the first visible row minus the header
        // rows: with firstVisibleItem 4 and one header, groupTitleAt(3) is used, and a null title
        // becomes an empty string.
        disposables += (findCachedView(R.id.list) as ListView).scrollEvents()
                .withLatestFrom(sharedItems) { absListViewScrollEvent, shareList ->
                    val headerVisible = absListViewScrollEvent.scrollState() != AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                            && absListViewScrollEvent.firstVisibleItem() > 0
                    // startWith makes the header start hidden with an empty title. The progress
                    // end target is reset on each change because getProgressEndOffset depends on
                    // the header's visibility.
                    Pair(
                            headerVisible,
                            shareList.groupTitleAt(
                                    absListViewScrollEvent.firstVisibleItem()
                                            - (findCachedView(R.id.list) as ListView).headerViewsCount
                            ) ?: ""
                    )
                }
                .distinctUntilChanged()
                .startWith(Pair(false, ""))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { (headerVisible, title) ->
                    updateFloatingHeader(this, headerVisible, title)
                    (findCachedView(R.id.pull_to_refresh_container) as SwipeRefreshLayout)
                            .setProgressViewEndTarget(true, getProgressEndOffset())
                }

        // A click on the floating header or the adapter's header flips the reverse flag of the
        // latest order. Because of withLatestFrom, clicks made before sortOrder first emits are
        // dropped.
        disposables += Observable.merge(findCachedView(R.id.floating_header)!!.clicks(), adapter.headerClicks)
                .withLatestFrom(sortOrder) { _, order ->
                    SharedWithMeAction.ChangeSortOrder(!order.reverse)
                }
                .subscribe(viewModel)

        // Each item click becomes an ItemClick action carrying the clicked item.
        disposables += adapter.itemClicks.map(ItemToClickAction).subscribe(viewModel)

        // The clear icon resets the filter to DEFAULT through the view model.
        disposables += (findCachedView(R.id.filter_bar_container) as FrameLayout)
                .findViewById<ImageView>(R.id.clear_filter_text_image_view)
                .clicks()
                .map(ClearFilterMapper)
                .subscribe(viewModel)
    }

    /**
     * clear(), not dispose(), keeps the CompositeDisposable usable; after dispose() every
     * subscription added in the next onStart would be disposed at once.
     */
    override fun onStop() {
        disposables.clear()
        super.onStop()
    }

    /**
     * Keep this action set in step with the actions handled in handleSyncEvent.
     */
    override fun configureSyncIntentFilter(syncIntent: IntentFilter?) {
        syncIntent?.addAction("com.obnevio.action.MESSAGE_SYNC_DONE")
        syncIntent?.addAction("com.obnevio.action.THREAD_STATE_UPDATED")
        syncIntent?.addAction("com.obnevio.action.ACTION_LINKED_NOTEBOOK_ADDED")
    }

    /**
     * Always passes true for shouldShowCoordinator, whatever the caller asked for.
     */
    override fun applyToolbarState(invalidate: Boolean, shouldShowCoordinator: Boolean) {
        super.applyToolbarState(invalidate, true)
    }

    override fun shouldToolbarCastShadow(): Boolean {
        return !floatingHeaderVisible
    }

    /**
     * The header row shows only when it is requested and search is not active; otherwise it is
     * GONE.
     */
    private fun setSearchHeaderVisible(visible: Boolean) {
        val childAt = searchHeader.getChildAt(0)
        val z = visible && !searchManager.isSearchActive()
        val i = if (z) View.VISIBLE else View.GONE

        childAt.visibility = i
    }

    /**
     * Removes any fragment in the child container and hides the container; this runs when search
     * opens and when a filter is chosen.
     */
    internal fun removeChildFragment() {
        val findFragmentById = childFragmentManager.findFragmentById(R.id.child_fragment_container)
        if (findFragmentById != null) {
            childFragmentManager.beginTransaction().remove(findFragmentById).commit()
        }
        (findCachedView(R.id.child_fragment_container)!!).visibility = View.GONE
    }

    /**
     * The icon depends only on the type: NOTES gets the all-notes icon and every other type gets
     * the notebook icon.
     */
    @SuppressLint("InflateParams")
    private fun addFilterItem(viewGroup: ViewGroup, @StringRes i: Int, filterType: Int) {
        val inflate = LayoutInflater.from(requireContext())
                .inflate(R.layout.shared_filter_type_item, null, false)
        viewGroup.addView(inflate)
        inflate.findViewById<TextView>(R.id.filter_text).setText(i)
        inflate.findViewById<ImageView>(R.id.filter_icon).setImageResource(
                when (filterType) {
                    FilterType.NOTES -> R.mipmap.ic_notebook_allnote
                    else -> R.drawable.redesign_vd_notebook
                }
        )
    }

    /**
     * The when covers every SortKey value, so adding a key fails to compile until a label is given
     * here.
     */
    fun getSortOrderLabel(orderType: MessageAttachmentGroup.SortKey): String =
            when (orderType) {
                MessageAttachmentGroup.SortKey.USER -> getString(R.string.shared_by)
                MessageAttachmentGroup.SortKey.DATE_SHARED -> getString(R.string.sort_date_shared)
                MessageAttachmentGroup.SortKey.TITLE -> getString(R.string.title)
            }

    /**
     * At the top of the list the offset is 5/3 of the measured search header height, so a 60 px
     * header gives 300 / 3 = 100. Further down it is twice the floating header's height when that
     * header is visible, and DEFAULT_END_OFFSET otherwise. The result is never below
     * DEFAULT_END_OFFSET.
     */
    override fun getProgressEndOffset(): Int {
        val list = findCachedView(R.id.list) as ListView

        val offset = if (list.firstVisiblePosition == 0) {
            ViewUtil2.measureHeight(searchHeader) * 5 / 3
        } else {
            if (findCachedView(R.id.floating_header) != null) {
                if (findCachedView(R.id.floating_header)!!.visibility == View.VISIBLE) {
                    findCachedView(R.id.floating_header)!!.height * 2
                } else {
                    CustomSwipeRefreshLayout.DEFAULT_END_OFFSET
                }
            } else {
                CustomSwipeRefreshLayout.DEFAULT_END_OFFSET
            }
        }

        return Math.max(CustomSwipeRefreshLayout.DEFAULT_END_OFFSET, offset)
    }

    /**
     * Each handled menu id returns true, and unknown ids go to the superclass.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        var sortOrder: MessageAttachmentGroupOrder
        when (menuItem.itemId) {
            R.id.create_android_shortcut -> {
                Tracker.trackEvent("internal_android_option", "MessageNotesOverview", "createShortcut", 0L)
                val activeEvernoteAccount = account
                val rTitle = getToolbarTitle()
                val intent = getEffectiveIntent()

                // With no intent or no extras, Bundle.EMPTY is stored in the shortcut instead.
                val extras: Bundle? = intent?.extras

                val createShortcutDialog = CreateShortcutDialog()
                val bundle = Bundle()
                AccountExtras.putAccount(bundle, activeEvernoteAccount)
                ShortcutHints.putTitle(bundle, rTitle)
                ShortcutHints.putExtras(bundle, extras ?: Bundle.EMPTY)
                createShortcutDialog.arguments = bundle
                createShortcutDialog.show(childFragmentManager, "CreateShortcutDialog")
            }
            R.id.settings -> {
                val intent = Intent(requireContext(), EvernotePreferenceActivity::class.java)
                startActivity(intent)
            }
            R.id.sort_options -> {
                Tracker.trackEvent("internal_android_option", "MessageNotesOverview", "sort", 0L)
                Tracker.trackEvent("sharing", "show_sort_by", "blank")
                // The dialog gets the current order and this fragment as its target, so its choice
                // comes back through onActivityResult with SORT_TYPE_REQUEST_CODE.
                sortOrder = viewModel.sortOrder
                val newInstance = SortOptionsDialogFragment()
                val arguments = Bundle()
                arguments.messageAttachmentGroupOrder = sortOrder
                newInstance.arguments = arguments
                newInstance.setTargetFragment(this, SORT_TYPE_REQUEST_CODE)
                newInstance.show(requireFragmentManager(), "SortOptionsDialogFragment")
            }
            R.id.sync -> {
                // The refresh animation starts before the sync, which runs for the current
                // account.
                beginRefreshAnimation()
                MessageSyncService.startSync(account)
            }
            else -> return super.onOptionsItemSelected(menuItem)
        }
        return true
    }

    override fun getOptionsMenuResId(): Int = R.menu.messages_notes_overview_fragment

    override fun clearViews() {
        viewCache.clear()
    }

    /**
     * Returns null when the view is not created yet or the id is absent. Misses are not cached, so
     * a later call searches again; hits stay cached until viewCache is cleared.
     */
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = getView()?.findViewById(id) ?: return null
            viewCache[id] = view
        }
        return view
    }

    override fun getFragmentName() = "SharedWithMeFragment"
    override fun isMessageThreadList() = true
    override fun getDialogId() = DEFAULT_FLAG

    /**
     * The child is removed before the new filter is pushed, so the list shows under the filter bar
     * again.
     */
    override fun onShareFilterSelected(shareFilterItem: SharedWithMeFilterFragment.ShareFilterItem) {
        removeChildFragment()
        viewModel.accept(SharedWithMeAction.ChangeFilterItem(shareFilterItem))
    }

    /**
     * Can be called before onViewCreated; the isInitialized guard avoids reading the lateinit
     * property before it is set.
     */
    fun dismissSearch() {
        if (::searchManager.isInitialized && searchManager.isSearchActive()) {
            searchManager.closeSearch()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        when (requestCode) {
            SORT_TYPE_REQUEST_CODE -> {
                // Only the order type is forwarded; missing order data falls back to the default
                // order, and a result with no extras changes nothing.
                intent?.extras?.let {
                    viewModel.accept(SharedWithMeAction.ChangeOrderType(
                            (it.messageAttachmentGroupOrder ?: MessageAttachmentGroupOrder.default).orderType
                    ))
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, intent)
        }
    }

    private var cachedViewModel: SharedWithMeViewModel? = null
    /**
     * On first access it fetches the view model with the injected factory, registers one
     * ObservableViewModelInstructor on the lifecycle and caches the result, so the observer is
     * never added twice.
     */
    private val viewModelDelegate = object : ReadOnlyProperty<Fragment, SharedWithMeViewModel> {
        override fun getValue(thisRef: Fragment, property: KProperty<*>): SharedWithMeViewModel {
            if (cachedViewModel == null) {
                val viewModel = ViewModelProviders.of(thisRef, factory).get(SharedWithMeViewModel::class.java)
                thisRef.lifecycle.addObserver(ObservableViewModelInstructor(viewModel))
                cachedViewModel = viewModel
            }
            return cachedViewModel!!
        }
    }

    internal val viewModel: SharedWithMeViewModel by viewModelDelegate
    /**
     * Holds every onStart subscription, so all of them can be cleared together in onStop.
     */
    private val disposables = CompositeDisposable()

    /**
     * Stateless singleton mapper that wraps each clicked item in an ItemClick action.
     */
    private object ItemToClickAction : (MessageAttachment) -> SharedWithMeAction.ItemClick {
        override fun invoke(it: MessageAttachment) = SharedWithMeAction.ItemClick(it)
    }

    /**
     * Ignores the click value and always yields the DEFAULT filter.
     */
    private object ClearFilterMapper : (Unit) -> SharedWithMeAction.ChangeFilterItem {
        override fun invoke(p1: Unit): SharedWithMeAction.ChangeFilterItem =
                SharedWithMeAction.ChangeFilterItem(SharedWithMeFilterFragment.ShareFilterItem.DEFAULT)
    }

    /**
     * These extractors pull one slice of the state, so each stream can be deduplicated on its own.
     */
    private object StateItemsExtractor : (SharedWithMeState) -> List<MessageAttachmentGroup> {
        override fun invoke(it: SharedWithMeState) = it.attachmentGroups
    }

    private object StateActionExtractor : (SharedWithMeState) -> SharedWithMeState.RenderedFilterItem {
        override fun invoke(it: SharedWithMeState) = it.renderedFilterItem
    }

    private object StateOrderExtractor : (SharedWithMeState) -> MessageAttachmentGroupOrder {
        override fun invoke(it: SharedWithMeState) = it.order
    }
}
