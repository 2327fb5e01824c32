/*
 * Loads workspace member avatars for the current query and publishes each outcome as a state read
 * through observeState. Finished syncs and view events, fed in once attachView runs, are merged
 * into refresh triggers, and each trigger starts a database load that replaces any load still
 * running. onCreate builds this pipeline, and detachView needs a prior attachView.
 */
package com.evernote.ui.workspace.members

import com.evernote.android.permission.PresenterObservables
import com.evernote.client.SyncEvent2
import com.evernote.client.SyncStateManager
import com.evernote.database.dao.DatabaseDao
import com.evernote.ui.BaseMviPresenter
import com.evernote.ui.avatar.AvatarEntry
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.internal.operators.observable.ObservableWithLatestFrom
import io.reactivex.internal.operators.observable.ObservableCache
import java.util.Objects

class WorkspaceMembersPresenter(
	private val dao: DatabaseDao,
	private val account: SyncStateManager,
	initialQuery: String
) : BaseMviPresenter<WorkspaceMembersState, WorkspaceMembersUiState, WorkspaceMembersView>() {

	/**
	 * Keeps the latest state and replays it to new observers; it starts in progress with no
	 * results.
	 */
	private val presenterStateRelay = BehaviorRelay.createDefault(WorkspaceMembersState.empty)
	private val uiStateRelay = PublishRelay.create<WorkspaceMembersUiState>()
	/**
	 * Holds a value from construction, so every trigger finds a query to pair with.
	 */
	private val queryRelay = BehaviorRelay.createDefault(initialQuery)

	private lateinit var attachDisposable: CompositeDisposable

	override fun attachView(view: WorkspaceMembersView) {
		val tView = view as WorkspaceMembersView
		super.attachView(tView)
		attachDisposable = CompositeDisposable()
		// The pipeline built in onCreate reads view events from this relay.
		attachDisposable.add(tView.uiEvents().subscribe(uiStateRelay))
	}

	override fun onCreate() {
		super.onCreate()

		// Each finished sync becomes a forced refresh trigger.
		val syncUiStates = account.syncEvents
			.ofType(SyncEvent2.SyncDone::class.java)
			.map(InitialUiStateMapper)
		// cache the sync-driven ui states (initial capacity 16)
		io.reactivex.internal.functions.ObjectHelper.verifyPositive(16, "initialCapacity")
		// Replays every sync-driven trigger seen so far to each later subscriber.
		val initialStateObs: Observable<WorkspaceMembersUiState> = io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCache(syncUiStates, 16))

		// View events are logged, then shared so the merge uses one upstream subscription.
		val uiObs = PresenterObservables.bindTo(uiStateRelay.doOnNext(UiStateLogger), this)
			.distinctUntilChanged(ForceRefreshCondition)
			.share()

		val mergedObs = Observable.merge(initialStateObs, uiObs)
		// Pairs each trigger with the latest query; each load first emits an in-progress state
		// that keeps the results held at that moment, then the loaded list or an error state, all
		// pushed into the state relay.
		Objects.requireNonNull(queryRelay, "other is null")
		// pair each ui state with the latest query
		io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableWithLatestFrom<WorkspaceMembersUiState, String, String>(mergedObs, WorkspaceGuidSelector, queryRelay))
			.switchMap { query ->
				dao.getAvatars(query)
					.toObservable()
					.doOnNext(ConsumerAdapter(ViewersIgnorer))
					.map(StateMapAdapter(ViewersToState))
					.onErrorReturn(StateMapFunction(ErrorToState))
					.startWith(
						WorkspaceMembersState(
							inProgress = true,
							results = presenterStateRelay.value?.results ?: emptyList(),
							error = null
						)
					)
			}
			.hide()
			.subscribe(presenterStateRelay)
	}

	override fun detachView() {
		// attachView must run before this, because an unset lateinit property throws
		// UninitializedPropertyAccessException.
		attachDisposable.dispose()
		super.detachView()
	}

	/**
	 * Hidden so callers can only read; a new observer gets the current state at once.
	 */
	fun observeState() = presenterStateRelay.hide()

	private object InitialUiStateMapper : (SyncEvent2.SyncDone) -> WorkspaceMembersUiState {
		override fun invoke(event: SyncEvent2.SyncDone): WorkspaceMembersUiState {
			return WorkspaceMembersUiState(forceRefresh = true)
		}
	}

	private object ForceRefreshCondition : (WorkspaceMembersUiState, WorkspaceMembersUiState) -> Boolean {
		override fun invoke(
			previous: WorkspaceMembersUiState,
			newValue: WorkspaceMembersUiState
		): Boolean {
			// A trigger with forceRefresh false counts as equal to the one before and is dropped,
			// except the first; for example, events false, false, true pass as false, true.
			return !newValue.forceRefresh
		}
	}

	private object WorkspaceGuidSelector : (WorkspaceMembersUiState, String) -> String {
		override fun invoke(uiState: WorkspaceMembersUiState, query: String): String {
			// The trigger's own value is ignored; only the query reaches the load.
			return query
		}
	}

	private object UiStateLogger : (WorkspaceMembersUiState) -> Unit {
		override fun invoke(uiState: WorkspaceMembersUiState) {
			if (logging3.Timber.isLoggable(3, null)) {
				logging3.Timber.log(3, null, null, "UiState changed $uiState")
			}
		}
	}

	private object ErrorToState : (Throwable) -> WorkspaceMembersState {
		override fun invoke(error: Throwable): WorkspaceMembersState {
			// Clears the results and falls back to toString when the error has no message.
			return WorkspaceMembersState(
				inProgress = false,
				results = emptyList(),
				error = error.message ?: error.toString()
			)
		}
	}

	private object ViewersToState : (List<AvatarEntry>) -> WorkspaceMembersState {
		override fun invoke(viewers: List<AvatarEntry>): WorkspaceMembersState {
			return WorkspaceMembersState(
				inProgress = false,
				results = viewers,
				error = null
			)
		}
	}

	// no-op
	private object ViewersIgnorer : (List<AvatarEntry>) -> Unit {
		override fun invoke(viewers: List<AvatarEntry>) {}
	}
}
