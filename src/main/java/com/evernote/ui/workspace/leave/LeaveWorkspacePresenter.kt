package com.evernote.ui.workspace.leave

import io.reactivex.rxkotlin.plusAssign
import com.evernote.client.Account2
import com.evernote.client.EvernoteService
import com.evernote.client.SyncStateManager
import com.evernote.ui.BaseMviPresenter
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import com.evernote.android.permission.with
import logging3.Timber as b_2

class LeaveWorkspacePresenter(
    private val guid: String,
    private val account: Account2,
    private val syncEventSender: SyncStateManager,
    private val availability: com.evernote.ui.helper.DisplayUtils
) : BaseMviPresenter<LeaveWorkspaceState, LeaveWorkspaceEvent, LeaveWorkspaceView>() {

    private lateinit var viewDisposable: CompositeDisposable

    /**
     * BehaviorRelay replays the latest state to each new subscriber, such as a restarted dialog.
     */
    private val stateRelay = BehaviorRelay.create<LeaveWorkspaceState>()
    private val eventRelay = PublishRelay.create<LeaveWorkspaceEvent>()

    override fun attachView(view: LeaveWorkspaceView) {
        super.attachView(view)
        viewDisposable = CompositeDisposable()
        // eventRelay outlives each view, so a view that attaches again feeds the same running
        // flow.
        viewDisposable += view.uiEvents().subscribe(eventRelay)
    }

    override fun onCreate() {
        super.onCreate()

        // Without availability, NO_NETWORK is emitted at once and no sync or server call starts.
        if (availability.isOffline()) {
            stateRelay.accept(LeaveWorkspaceState(false, LeaveWorkspaceResult.NO_NETWORK))
            return
        }

        /*  The flow here looks as follows:
            1. Wait for a sync to complete; cancelling the dialog aborts it.
            2. Call the server to leave the workspace.
            3. Wait for another sync; its failure is ignored.
            Any other error ends with a failure result.
        */

        // Completes once the user cancels
        val doAbort = eventRelay
                .ofType(LeaveWorkspaceEvent.CancelEvent::class.java)
                .firstElement()
                .ignoreElement()

        // If cancel arrives first, takeUntil fails the Single with CancellationException, which
        // cancelResult turns into CANCELED. A timeout gives TimeoutException and so FAILURE.
        val firstSync = syncEventSender
                .observeFullSync()
                .takeUntil(doAbort)

                // Make sure this doesn't hang around forever
                .timeout(15, TimeUnit.SECONDS)

                // A cancellation isn't logged as an error
                .doOnError { throwable ->
                    if (throwable !is CancellationException) {
                        if (b_2.isLoggable(6, null)) {
                            b_2.log(6, null, null, "An error occurred during the first sync")
                        }
                    }
                }

                .map { success ->
                    if (!success) {
                        // error() throws IllegalStateException, which ends the flow with FAILURE.
                        error("The first sync failed")
                    }
                    success
                }

                // Shared by both result chains below
                .cache()

        // This is not tied to cancel, because the workspace has already been left by then.
        val secondSync = syncEventSender
                .observeFullSync()

                .timeout(15, TimeUnit.SECONDS)

                .onErrorReturn(SecondSyncErrorHandler)

        val leaveWorkspace = Completable
                .fromAction { leaveRemoteWorkspace() }
                .subscribeOn(Schedulers.io())

                // Make sure this doesn't hang around forever
                .timeout(15, TimeUnit.SECONDS)

                .doOnError {
                    if (b_2.isLoggable(6, null)) {
                        b_2.log(6, null, null, "An error occurred during leaving a space")
                    }
                }

        // This runs only after a successful first sync. Any earlier error also fails this chain.
        val leaveSpaceAndWaitForSyncResult = firstSync

                // If the first sync completed, call the leave space API
                .ignoreElement()
                .andThen(leaveWorkspace)

                // Then wait for the second sync
                .andThen(secondSync)
                .map { LeaveWorkspaceState(false, LeaveWorkspaceResult.SUCCESS) }

        // Emits a state without a result once the first sync succeeded, or the canceled result
        val cancelResult = firstSync
                .map { LeaveWorkspaceState(false, null) }
                .onErrorResumeNext { error: Throwable ->
                    if (error is CancellationException) {
                        Single.just(LeaveWorkspaceState(false, LeaveWorkspaceResult.CANCELED))
                    } else {
                        Single.error<LeaveWorkspaceState>(error)
                    }
                }

        // On success the states are (true, null), then (false, null), then (false, SUCCESS).
        // cancelResult subscribes first, so on cancel CANCELED arrives before this chain's error
        // becomes FAILURE. Scan then keeps CANCELED, and distinctUntilChanged drops the repeat.
        Single.merge(cancelResult, leaveSpaceAndWaitForSyncResult)
                .onErrorReturn { LeaveWorkspaceState(false, LeaveWorkspaceResult.FAILURE) }
                .scan(ResultMerger)
                .startWith(LeaveWorkspaceState(
                        cancelable = true,
                        result = null
                ))
                .toObservable().with(this)
                .distinctUntilChanged()
                .subscribe(stateRelay)
    }

    override fun detachView() {
        // Only the detached view's event link is dropped here.
        viewDisposable.dispose()
        super.detachView()
    }

    private fun leaveRemoteWorkspace() {
        account.run {
            val session = EvernoteService.getSessionForAccount(this)
            // A missing business session throws inside fromAction and ends in FAILURE.
            val userStoreClient = session.getBusinessSession()!!
            userStoreClient.leaveWorkspace(guid)
        }
    }

    /**
     * This is exposed as Observable, so callers can read states but not push them.
     */
    fun resultStates(): Observable<LeaveWorkspaceState> = stateRelay
}
