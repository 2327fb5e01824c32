/*
 * Presents the workspace dashboard as a stream of WorkspaceDashboardState for one workspace guid.
 * On create, it combines the guid, which is replaced when a sync reports the workspace uploaded
 * under a new guid, with connectivity. For each distinct pair, it builds a dashboard url when
 * online or emits an offline state otherwise. Results flow into a behavior relay that state
 * exposes, and view events are forwarded into a separate relay between attachView and detachView.
 */
package com.evernote.ui.workspace.detail

import android.content.Context
import com.evernote.android.arch.rx.binding.ConnectivityStatusSource
import com.evernote.android.permission.with
import com.evernote.client.Account2
import com.evernote.client.SyncEvent2
import com.evernote.client.SyncStateManager
import com.evernote.ui.BaseMviPresenter
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import app.ext.isNightMode
import io.reactivex.Observable
import io.reactivex.Single
import rx.android.AndroidSchedulers
import io.reactivex.disposables.Disposable

class WorkspaceDashboardPresenter(
        private val context: Context,
        private val accountManager: SyncStateManager,
        private val prefetcher: WorkspaceDashboardPrefetcher,
        private val account: Account2,
        private val connectivityChecker: ConnectivityStatusSource,
        private val guid: String
) : BaseMviPresenter<WorkspaceDashboardState, Any, WorkspaceDashboardView>() {

    /**
     * Receives the attached view's UI events while a view is attached.
     */
    private val eventRelay = PublishRelay.create<Any>()
    /**
     * Keeps the latest state so that a new subscriber to state gets it immediately.
     */
    private val stateRelay = BehaviorRelay.create<WorkspaceDashboardState>()

    /**
     * Assigned in attachView; calling detachView before any attachView throws because it is still
     * uninitialized.
     */
    private lateinit var viewDisposable: Disposable

    override fun attachView(view: WorkspaceDashboardView) {
        super.attachView(view)
        viewDisposable = view.uiEvents().subscribe(eventRelay)
    }

    override fun onCreate() {
        super.onCreate()

        // The guid stream starts with the constructor's guid and switches to newGuid when a
        // WorkspaceUploaded event names that guid as oldGuid. combineLatest emits nothing until
        // connectivity has also emitted, and its source order must match GuidOnlinePairFunction's
        // casts. distinctUntilChanged skips repeated guid and online pairs, and any error ends the
        // stream with one error state that carries the constructor's guid.
        Observable.combineLatest(
                accountManager.syncEvents
                        .ofType(SyncEvent2.WorkspaceUploaded::class.java)
                        .filter { it.oldGuid == guid }
                        .map { it.newGuid }
                        .startWith(guid),
                connectivityChecker.observeConnectivity(),
                GuidOnlinePairFunction)
                .distinctUntilChanged()
                .flatMapSingle { (currentGuid, online) ->
                    loadDashboard(currentGuid, online)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { error ->
                    WorkspaceDashboardState(guid = guid, online = true, error = error)
                }
                .with(this)
                .subscribe(stateRelay)
    }

    override fun detachView() {
        // Stops forwarding UI events before the base class detaches the view.
        viewDisposable.dispose()

        super.detachView()
    }

    /**
     * Replays the latest state, then emits only changes as judged by data class equality.
     */
    val state: Observable<WorkspaceDashboardState>
        get() = stateRelay.distinctUntilChanged()

    /**
     * When online, an empty url Maybe becomes a NoSuchElementException through toSingle, which the
     * onErrorReturn in onCreate turns into an error state.
     */
    private fun loadDashboard(guid: String, online: Boolean): Single<WorkspaceDashboardState> =
            if (online) {
                prefetcher.buildDashboardUrl(account, guid, context.isNightMode())
                        .toSingle()
                        .map(GuidStateMapper(guid))
            } else {
                // Offline states carry no url and rely on the default online value of false.
                Single.just(WorkspaceDashboardState(guid = guid))
            }

}
