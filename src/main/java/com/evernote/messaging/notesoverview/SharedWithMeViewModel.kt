/*
 * Turns UI actions for the shared-with-me list into a stream of SharedWithMeState and records
 * analytics. Search term, filter item, sort order and refresh actions are combined into
 * SearchRequest values. Each request first yields a searching state, then, throttled on the IO
 * scheduler, a state holding the loaded groups. A second set of subscriptions watches the
 * published state and actions to persist the sort order and send tracking events.
 */
package com.evernote.messaging.notesoverview

import android.annotation.SuppressLint
import messaging.AttachmentType
import com.evernote.AppPrefs
import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.client.analytics.AnalyticsService as EventTracker
import com.evernote.messaging.notesoverview.filter.ShareFilterType
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment
import ext.io.reactivex.mapNotNull
import ext.io.reactivex.replayRefCount as replayingShare
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.ofType
import logging3.Timber as Logger
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * The IO scheduler passed in is used both for reading the stored order and for loading groups.
 */
@SuppressLint("StaticFieldLeak")
class SharedWithMeViewModel(
    private val attachmentGroupFactory: AttachmentGroupLoader,
    private val tracker: EventTracker,
    private val prefs: MessageAttachmentGroupOrderReader,
    private val ioScheduler: Scheduler
) : ObservableViewModel<SharedWithMeState, SharedWithMeAction>() {

    /**
     * Equality, which distinctUntilChanged relies on, covers only the four constructor values, so
     * requests that differ only in requestId count as equal.
     */
    data class SearchRequest(
        val searchTerm: String,
        val sortOrder: MessageAttachmentGroupOrder,
        val filterItem: SharedWithMeFilterFragment.ShareFilterItem,
        val forceRefresh: Boolean
    ) {
        companion object {

            /**
             * Shared by every SearchRequest in the process, so ids keep rising across view model
             * instances.
             */
            private val requestCounter = AtomicInteger(0)
        }

        /**
         * Set once at construction, e.g. 1 for the first request and 2 for the next; it is outside
         * equals and hashCode.
         */
        val requestId: Int = requestCounter.incrementAndGet()
    }

    override fun onCreated() {
        val filterItemStream = observeFilterItem()
        val refreshingStream = observeRefreshing()
        val searchTermStream = observeSearchTerm()

        // Reads the stored order once on the IO scheduler and replays it, so the type and reverse
        // streams below share one read.
        val readSortOrder: Observable<MessageAttachmentGroupOrder> =
            Observable
                .fromCallable { prefs.groupOrder }
                .subscribeOn(ioScheduler)
                .replayingShare()

        // Starts with the stored order type, then follows each ChangeOrderType action.
        val orderType = uiEvents()
            .ofType<SharedWithMeAction.ChangeOrderType>()
            .map { it.orderType }
            .startWith(readSortOrder.map { it.orderType })

        // Same pattern for the reverse flag, taken from ChangeSortOrder actions.
        val reverseOrder = uiEvents()
            .ofType<SharedWithMeAction.ChangeSortOrder>()
            .map { it.reverse }
            .startWith(readSortOrder.map { it.reverse })

        // A refresh emits true then false. The true request differs from the last one, so it
        // passes distinctUntilChanged but is then dropped. The following false request differs
        // from that true one, so an identical search is sent again and the groups reload.
        val searchRequests = Observables
            .combineLatest(
                searchTermStream,
                Observables
                    .combineLatest(orderType, reverseOrder) { type, reversed ->
                        MessageAttachmentGroupOrder(type, reversed)
                    }
                    .scan { _, current -> current },
                filterItemStream,
                refreshingStream
            ) { searchTerm, sortOrder, filterItem, forceRefresh ->
                SearchRequest(searchTerm, sortOrder, filterItem, forceRefresh)
            }
            .distinctUntilChanged()
            .filter { !it.forceRefresh }
            .replayingShare()

        // Each request immediately yields an event with no groups and isSearching true, so a
        // loading state shows before results arrive.
        val loadingEvents = searchRequests
            .map { loadContent -> SearchStateChangedEvent(loadContent, emptyList(), true) }

        // Requests arriving within 200 ms are dropped except the newest. The load runs inside map
        // on the IO scheduler thread and blocks it until the groups return.
        val loadedEvents = searchRequests
            .throttleLatest(200L, TimeUnit.MILLISECONDS, ioScheduler)
            .map { loadContent ->
                SearchStateChangedEvent(
                    loadContent,
                    attachmentGroupFactory.load(
                        loadContent.searchTerm,
                        loadContent.sortOrder,
                        loadContent.filterItem
                    ),
                    false
                )
            }

        // Because loading and loaded events are merged, each request that gets through the
        // throttle produces two states in a row.
        val state: Observable<SharedWithMeState> = Observable
            .merge(loadingEvents, loadedEvents)
            // only the very first event of the stream keeps isFirstSearch set
            .scan { _, current ->
                SearchStateChangedEvent(current.request, current.groups, current.isSearching, false)
            }
            .map {
                // The first-use hint is offered only when there are groups and the preference says
                // it has not been shown yet.
                val showFleOnItem: Boolean = if (it.groups.isNotEmpty()) {
                    !AppPrefs.sharedWithMeFleShown.value
                } else {
                    false
                }
                // Setting the preference here limits the hint to one state; later states read it
                // back as already shown.
                if (showFleOnItem) {
                    AppPrefs.sharedWithMeFleShown.setValue(true)
                }

                // NOTES and NOTEBOOKS items are always rendered. A SENDER item is rendered only
                // when a sender is set, and any other type renders no item.
                val fleShownItem: SharedWithMeFilterFragment.ShareFilterItem?
                when (it.request.filterItem.filterType) {
                    ShareFilterType.NOTES, ShareFilterType.NOTEBOOKS -> fleShownItem = it.request.filterItem
                    ShareFilterType.SENDER -> fleShownItem = if (it.request.filterItem.sender != null)
                        it.request.filterItem
                    else
                        null
                    else -> fleShownItem = null
                }

                // Neither empty flag is set for the first state, since isFirstSearch is only true
                // there. The first flag means an empty list with a blank term; the second means an
                // empty list for a non-blank term.
                SharedWithMeState(
                    it.groups,
                    it.request.sortOrder,
                    SharedWithMeState.RenderedFilterItem(fleShownItem),
                    it.groups.isEmpty() && it.request.searchTerm.isBlank() && !it.isFirstSearch,
                    it.groups.isEmpty() && !it.request.searchTerm.isBlank() && !it.isFirstSearch,
                    showFleOnItem,
                    it.isSearching
                )
            }

        // Binding comes first because the internal subscriptions read the state back through
        // observeState.
        bindState(state)
        setupInternalSubscriptions()
    }

    /**
     * None of these subscriptions feeds back into the state, and each ends when the view model is
     * destroyed.
     */
    private fun setupInternalSubscriptions() {
        //region Save sort order

        observeState()
            .map { it.order }
            .distinctUntilChanged()
            .untilDestroyed()
            .subscribe { order ->
                AppPrefs.messageNotesOverviewSortByNew.setValue(order.orderType.ordinal)
                // The order type is stored as its ordinal, so reordering that enum would change
                // what the stored values mean.
                AppPrefs.sharedWithMeReverseSortBy.setValue(order.reverse)
            }

        //endregion

        //region Track item selection

        uiEvents()
            .ofType<SharedWithMeAction.ItemClick>()
            .untilDestroyed()
            .subscribe { e ->
                when (e.item.type) {
                    // Only note and notebook clicks are tracked; other attachment types are
                    // ignored.
                    AttachmentType.NOTE -> tracker.trackDataWarehouseEvent(
                        "sharing",
                        "select_shared_item",
                        "note")
                    AttachmentType.NOTEBOOK -> tracker.trackDataWarehouseEvent(
                        "sharing",
                        "select_shared_item",
                        "notebook")
                    else -> {
                    }
                }
            }

        //endregion

        //region Track sort option

        observeState()
            .map { it.order.orderType }
            .distinctUntilChanged()
            .skip(1)
            .untilDestroyed()
            .subscribe { a ->
                tracker.trackDataWarehouseEvent(
                    "sharing",
                    "select_sort_option",
                    a.gaLabel
                )
            }

        //endregion

        //region Track manual filter

        observeSearchTerm()
            .filter { !it.isBlank() }
            .take(1)
            .untilDestroyed()
            .subscribe {
                // Sent once per view model: take(1) ends the subscription after the first
                // non-blank term.
                tracker.trackDataWarehouseEvent(
                    "sharing",
                    "set_filter",
                    "manual_input")
            }

        //endregion

        //region Track filter type

        val filterItemStream = observeState().mapNotNull { it.renderedFilterItem.filterItem }

        // Rendered items that are null or DEFAULT send nothing; the rest are tracked by filter
        // type.
        filterItemStream
            .filter { it != SharedWithMeFilterFragment.ShareFilterItem.DEFAULT }
            .untilDestroyed()
            .subscribe { b ->
                when (b.filterType) {
                    ShareFilterType.NOTES -> {
                        tracker.trackDataWarehouseEvent(
                            "sharing",
                            "set_filter",
                            "notes")
                    }

                    ShareFilterType.NOTEBOOKS -> {
                        tracker.trackDataWarehouseEvent(
                            "sharing",
                            "set_filter",
                            "notebooks")
                    }

                    ShareFilterType.SENDER -> {
                        tracker.trackDataWarehouseEvent(
                            "sharing",
                            "set_filter",
                            "sender")
                    }

                    else -> {
                        // Filter types other than the three above are logged rather than tracked.
                        if (Logger.isLoggable(2, null)) {
                            Logger.log(2, null, null, "Not tracking $b")
                        }
                    }
                }
            }

        //endregion
    }

    /**
     * Reads from the order reader on each access, on the calling thread, not from the current
     * state.
     */
    val sortOrder: MessageAttachmentGroupOrder
        get() = prefs.groupOrder

    /**
     * Starts with DEFAULT so that combineLatest can emit before any filter is chosen.
     */
    private fun observeFilterItem(): Observable<SharedWithMeFilterFragment.ShareFilterItem> {
        return uiEvents()
            .ofType<SharedWithMeAction.ChangeFilterItem>()
            .map { it.filterItem }
            .startWith(SharedWithMeFilterFragment.ShareFilterItem.DEFAULT)
    }

    /**
     * Each EmptyAction becomes a true-then-false pulse. The start value false lets the first
     * request emit.
     */
    private fun observeRefreshing(): Observable<Boolean> {
        return uiEvents()
            .ofType<SharedWithMeAction.EmptyAction>()
            .flatMap { Observable.just(true, false) }
            .startWith(false)
    }

    /**
     * Starts with an empty term, so the first request searches with no term.
     */
    private fun observeSearchTerm(): Observable<String> {
        return uiEvents()
            .ofType<SharedWithMeAction.RunSearch>()
            .map { it.searchTerm }
            .startWith("")
    }

    /**
     * isFirstSearch defaults to true; the scan in onCreated clears it on every event after the
     * first.
     */
    data class SearchStateChangedEvent(
        val request: SearchRequest,
        val groups: List<MessageAttachmentGroup>,
        val isSearching: Boolean,
        val isFirstSearch: Boolean = true
    )
}
