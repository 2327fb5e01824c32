/*
 * Turns the view's UI events into list states: events enter a relay, repeats are dropped, and
 * after a 200 ms wait a DAO query builds a WorkspacesListState. switchMap cancels any pending or
 * running query when a new event arrives. The latest state lives in a behavior relay exposed by
 * getSearchState, which outlives view attach and detach.
 */
package com.evernote.ui.workspace.list

import com.evernote.android.permission.with as bindToPresenter
import com.evernote.database.dao.DatabaseDao
import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.preferences.WorkspacePreferenceSet
import com.evernote.ui.BaseMviPresenter
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.internal.operators.observable.ObservableJust
import java.util.concurrent.TimeUnit

class WorkspaceListPresenter(
    private val prefs: WorkspacePreferenceSet,
    private val workspaceDao: DatabaseDao
) : BaseMviPresenter<WorkspacesListState, WorkspacesListUiState, WorkspacesListView>() {
    /**
     * Seeded with EMPTY, so getSearchState subscribers get a state at once and the loading state
     * can reuse the last results.
     */
    private val searchStateRelay = BehaviorRelay.createDefault(WorkspacesListState.EMPTY)
    private val uiStateRelay: PublishRelay<WorkspacesListUiState> = PublishRelay.create()
    /**
     * Set anew on each attach; calling detachView before any attachView throws, since this
     * property is lateinit.
     */
    private lateinit var attachDisposable: CompositeDisposable

    override fun attachView(view: WorkspacesListView) {
        super.attachView(view)

        attachDisposable = CompositeDisposable()
        attachDisposable.add(
            view.uiEvents().subscribe(uiStateRelay)
        )
    }

    override fun onCreate() {
        super.onCreate()

        // An event is dropped unless its context or text changed or it sets forceRefresh:
        // ("a","x",false) twice in a row passes once, but a following ("a","x",true) passes again.
        uiStateRelay
            .distinctUntilChanged { prevState, newState ->
                !prevState.isDifferentFrom(newState)
            }
            .switchMap { uiState ->
                io.reactivex.plugins.RxJavaPlugins
                    .onAssembly(ObservableJust(kotlin.Pair(uiState.context, uiState.enteredText)))
                    .delay(DEBOUNCE_TIME_MS, TimeUnit.MILLISECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .switchMapSingle {
                        // Runs only if no newer event arrives within 200 ms: "a" then "ab" 100 ms
                        // later yields one query, for "ab".
                        workspaceDao.observeStatuses().toList()
                            .map { results ->
                                SearchState(
                                    inProgress = false,
                                    results = results,
                                    error = null
                                )
                            }
                    }
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .onErrorReturn { throwable ->
                        if (logging3.Timber.isLoggable(6, null)) {
                            logging3.Timber.log(6, null, throwable, "XDXDXDXDXD error encountered")
                        }
                        // Recovering inside switchMap ends only this search, so later events still
                        // search.
                        SearchState(false, emptyList(), "Error encountered $throwable")
                    }
                    .startWith(
                        SearchState(
                            inProgress = true,
                            results = searchStateRelay.value?.results ?: emptyList(),
                            error = null
                        )
                    )
            }
            .map { searchState ->
                WorkspacesListState(
                    inProgress = searchState.inProgress,
                    results = searchState.results,
                    showTooltip = when {
                        // Needs both preferences true and at least one result; the loading state
                        // uses the previous results here.
                        prefs.hasNewWorkspaces.value ->
                            prefs.shouldShowWorkspacesTooltip.value && searchState.results.isNotEmpty()
                        else -> false
                    },
                    error = searchState.error
                )
            }
            .hide()
            .bindToPresenter(this)
            .subscribe(searchStateRelay)
    }

    override fun detachView() {
        attachDisposable.dispose()
        super.detachView()
    }

    fun getSearchState(): Observable<WorkspacesListState> =
        searchStateRelay.hide()

    companion object {
        private const val DEBOUNCE_TIME_MS = 200L
    }

    /**
     * One query's outcome before the tooltip rule is applied.
     */
    data class SearchState(
        val inProgress: Boolean,
        val results: List<WorkspaceDataObject>,
        val error: String?
    )
}
