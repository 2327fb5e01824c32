/*
 * Drives the manage-workspace screen as an MVI pipeline: view events flow into uiRelay, are
 * combined with the workspace loaded from the database, and come out as ManageWorkspaceState
 * values in stateRelay. The loaded guid follows upload sync events, so reloads and saves target
 * the newest guid. Each field stream starts from the stored value and then follows trimmed edits.
 * onCreate builds the whole chain once, attachView may run repeatedly and only rewires the view's
 * events, and onDestroy disposes both.
 */
package com.evernote.ui.workspace.manage

import workspace.WorkspaceType
import io.reactivex.rxkotlin.plusAssign
import com.evernote.client.SyncEvent2
import com.evernote.client.SyncStateManager
import com.evernote.client.tracker.Tracker as EventTracker
import com.evernote.database.dao.DatabaseDao
import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.ui.BaseMviPresenter
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import ext.io.reactivex.shared
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import query.OptionalValue as Optional
import app.model3.WorkspaceModel
import logging3.Timber as Logger

class ManageWorkspacePresenter(
    private val workspaceGuid: String,
    private val workspaceDao: DatabaseDao,
    private val syncEventSender: SyncStateManager,
    tracker: EventTracker
) : BaseMviPresenter<ManageWorkspaceState, ManageWorkspaceEvent, ManageWorkspaceView>() {

    /**
     * Holds only the current view's event subscription and is replaced on every attachView.
     */
    private lateinit var viewDisposable: CompositeDisposable
    /**
     * Holds the state pipeline built in onCreate for the whole presenter lifetime.
     */
    private val presenterDisposable = CompositeDisposable()
    private val tracker: EventTracker
    /**
     * Replays the latest state to each new observer, for example a view attached again.
     */
    private val stateRelay: BehaviorRelay<ManageWorkspaceState>
    /**
     * Receives view events and outlives view attachments, so the pipeline never needs rebuilding.
     */
    private val uiRelay: PublishRelay<ManageWorkspaceEvent>

    init {
        this.tracker = tracker
        this.stateRelay = BehaviorRelay.create()
        this.uiRelay = PublishRelay.create()
    }

    override fun attachView(view: ManageWorkspaceView) {
        super.attachView(view)

        // Disposing the old subscription keeps a reattached view from feeding every event into
        // uiRelay twice.
        if (::viewDisposable.isInitialized) {
            viewDisposable.dispose()
        }
        viewDisposable = CompositeDisposable()
        viewDisposable += view.uiEvents().subscribe(uiRelay)
    }

    override fun onCreate() {
        super.onCreate()

        // Current guid of the workspace, updated when a sync event reports a new one
        val valueChanged = syncEventSender.syncEvents.ofType(SyncEvent2.WorkspaceUploaded::class.java)
            .map { it.newGuid }
            .startWith(this.workspaceGuid)
            .distinctUntilChanged()
            .shared()

        // switchMapSingle drops a pending load when a new guid arrives, so only the newest
        // workspace is emitted.
        val state = valueChanged
            .switchMapSingle { workspaceDao.getStatus(it) }
            .shared()

        val titleEvent = uiRelay.ofType(ManageWorkspaceEvent.TitleChanged::class.java)
            .map { it.title.trim() }

        // The stored name comes first; the relay is subscribed only after that single value, and a
        // null name becomes "". Trimming plus distinctUntilChanged turns "Team " after "Team" into
        // no emission.
        val title = titleEvent.startWith(state
            .take(1)
            .map { r13 ->
                r13.workspace.name
                    ?: ""
            })
            .distinctUntilChanged()
            .shared()

        val descriptionEvent = uiRelay
            .ofType(ManageWorkspaceEvent.DescriptionChanged::class.java)
        val description = descriptionEvent
            .map { it.description.trim() }
            .startWith(state
                .take(1)
                .map { r13 ->
                    r13.workspace.descriptionText
                        ?: ""
                })
            .distinctUntilChanged()
            .shared()

        val addToSpaceDirectoryEvent = uiRelay
            .ofType(ManageWorkspaceEvent.AddToSpaceDirectory::class.java)
        // A true opt-in maps to DISCOVERABLE and false to INVITE_ONLY; a stored null type also
        // starts as INVITE_ONLY.
        val spaceType = addToSpaceDirectoryEvent
            .map { event ->
                if (event.addToSpaceDirectory) {
                    WorkspaceType.DISCOVERABLE
                } else {
                    WorkspaceType.INVITE_ONLY
                }
            }
            .startWith(state
                .take(1)
                .map { r3 ->
                    r3.workspace.workspaceType
                        ?: WorkspaceType.INVITE_ONLY
                })
            .distinctUntilChanged()
            .shared()

        // startWith(false) gives combineLatest a value before title, description and state have
        // all emitted.
        val allChanges = Observable.combineLatest(title, description, state, WorkspaceValidator)
            .startWith(false)
            .distinctUntilChanged()

        // Only the first save request is handled; later taps are ignored.
        val requestSave = uiRelay.ofType(ManageWorkspaceEvent.SaveRequestedEvent::class.java)
            .take(1)

        // A save request is dropped unless the guid and all three field streams have already
        // emitted.
        val saveResult = requestSave
            .withLatestFrom(valueChanged, title, description, spaceType) { _: ManageWorkspaceEvent.SaveRequestedEvent,
                                                                           guid: String,
                                                                           newTitle: String,
                                                                           newDescription: String,
                                                                           type: WorkspaceType ->
                saveWorkspace(guid, newTitle, newDescription, type)
            }
            .switchMapSingle { it }
            .startWith(Optional.empty())

        val requestCancel = uiRelay.ofType(ManageWorkspaceEvent.CancelRequestedEvent::class.java)

        // A command is emitted once and then cleared again
        val commandResult = requestCancel
            .withLatestFrom(valueChanged, GuidToCommandFunction)
            .flatMap({ Observable.just(it, Optional.empty()) }, false, Int.MAX_VALUE)
            .startWith(Optional.empty())

        val wsState = state
            .startWith(WorkspaceDataObject.EMPTY)

        // The filter passes a state when save is disabled or the workspace is loaded, so
        // WorkspaceDataObject.EMPTY from the wsState start never shows with save enabled.
        presenterDisposable += Observable.combineLatest(
            allChanges,
            wsState,
            commandResult,
            saveResult,
            SaveStateCombiner
        ).filter { !it.savedEnabled || it.workspace.isNotEmpty }
            .onErrorReturn {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, it, "Something bad happened, closing create workspace screen")
                }
                // An error anywhere, including a failed save, ends the chain with this last state
                // carrying the throwable.
                ManageWorkspaceState(false, WorkspaceDataObject.EMPTY, null, null, it)
            }
            .subscribe(stateRelay)
    }

    override fun onDestroy() {
        viewDisposable.dispose()
        presenterDisposable.dispose()
        super.onDestroy()
    }

    fun observeState(): Observable<ManageWorkspaceState> {
        return stateRelay
    }

    // Saves the edited workspace marked as dirty, unless nothing was changed
    private fun saveWorkspace(
        guid: String,
        title: String,
        description: String,
        type: WorkspaceType
    ): Single<Optional<WorkspaceModel>> {
        // toSingle fails when no item exists for the guid, and that error reaches onErrorReturn in
        // onCreate.
        return workspaceDao.getItemOnce(guid).toSingle()
            .flatMap { original ->
                val updated = original.copy(name = title, descriptionText = description, workspaceType = type)
                // Equal copies, such as unchanged title, description and type, skip the write and
                // return the unchanged model.
                if (original == updated) {
                    Single.just(Optional.of(updated))
                } else {
                    val dirtyWorkspace = updated.copy(isDirty = true)
                    workspaceDao.saveItemDefaults(dirtyWorkspace).toSingleDefault(Optional.of(dirtyWorkspace))
                }
            }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
