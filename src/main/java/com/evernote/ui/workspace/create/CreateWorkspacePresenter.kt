/*
 * Turns view events for the create-workspace screen into a stream of CreateWorkspaceState.
 * attachView pipes the view's uiEvents into eventRelay. onCreate derives trimmed title, trimmed
 * description and workspace-type streams from that relay, combines title and description validity
 * with the outcome of the first create click, and pushes each state into stateRelay on the main
 * thread. The nested objects are the mapping steps those streams use.
 */
package com.evernote.ui.workspace.create

import android.util.Log
import com.evernote.android.permission.PresenterObservables
import com.evernote.client.tracker.Tracker as EventTracker
import com.evernote.clipper.PredicateIndexConsumer
import com.evernote.database.dao.CreateWorkspaceResult
import com.evernote.database.dao.DatabaseDao
import com.evernote.ui.BaseMviPresenter
import ext.io.reactivex.shared
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleSource
import rx.android.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function4
import net.grandcentrix.thirtyinch.TiPresenter
import lifecycle.LifecycleEvents
import logging3.Timber as Logger
import query.OptionalValue
import workspace.WorkspaceType

internal class CreateWorkspacePresenter(
        private val repository: DatabaseDao,
        internal val tracker: EventTracker) : BaseMviPresenter<CreateWorkspaceState, CreateWorkspaceEvent, CreateWorkspaceView>() {

    /**
     * Set in attachView. Calling detachView before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewDisposable: Disposable

    /**
     * BehaviorRelay keeps the latest state and replays it to each new subscriber, so a re-attached
     * view gets the current state at once.
     */
    internal val stateRelay: com.jakewharton.rxrelay2.BehaviorRelay<CreateWorkspaceState> = com.jakewharton.rxrelay2.BehaviorRelay.create()
    /**
     * Returns the same relay instance as stateRelay.
     */
    val stateRelay1: com.jakewharton.rxrelay2.BehaviorRelay<CreateWorkspaceState>
        get() = stateRelay
    /**
     * Relay without replay: an event pushed before a stream subscribes is not delivered to that
     * stream.
     */
    private val eventRelay: com.jakewharton.rxrelay2.PublishRelay<CreateWorkspaceEvent> = com.jakewharton.rxrelay2.PublishRelay.create()

    override fun attachView(view: CreateWorkspaceView) {
        super.attachView(view)
        // View actions feed eventRelay, so every stream built in onCreate reads from this
        // single source.
        viewDisposable = view.uiEvents().subscribe(eventRelay)
    }

    override fun onCreate() {
        super.onCreate()
        // distinctUntilChanged compares the raw events before trimming, so "  a" followed by "a"
        // both pass and both emit "a". With no startWith here, the validation and create streams
        // wait for the first title.
        val titleStream: Observable<String> = eventRelay.ofType(CreateWorkspaceEvent.TitleChanged::class.java)
                .distinctUntilChanged()
                .map(SelectorFunctionMapper(TitleTrimmer, 0))
                .shared()
        // startWith("") lets validation combine before any description is typed.
        val descriptionStream: Observable<String> = eventRelay.ofType(CreateWorkspaceEvent.DescriptionChanged::class.java)
                .distinctUntilChanged()
                .map(ListFunctionMapper(DescriptionTrimmer, 0))
                .startWith("")
        // Defaults to INVITE_ONLY until the directory flag is toggled; a toggle that maps to the
        // same type as before is dropped.
        val workspaceTypeStream: Observable<WorkspaceType> = eventRelay.ofType(CreateWorkspaceEvent.AddToSpaceDirectory::class.java)
                .map(WorkspaceTypeMapper(InviteTypeMapper))
                .distinctUntilChanged()
                .startWith(WorkspaceType.INVITE_ONLY)
        // take(1) lets only the first click through. withLatestFrom pairs it with the latest
        // title, description and type and calls getAccountEntries, emitting nothing if titleStream
        // has no value yet. flatMapSingle subscribes to the returned Single, the result is wrapped
        // as present, and startWith(empty) lets combineLatest emit before any creation.
        val createStream: Observable<OptionalValue<CreateWorkspaceResult>> = eventRelay.ofType(CreateWorkspaceEvent.CreateClicked::class.java)
                .take(1)
                .withLatestFrom(titleStream, descriptionStream, workspaceTypeStream,
                        Function4 { _: CreateWorkspaceEvent.CreateClicked, title: String, description: String, workspaceType: WorkspaceType ->
                            repository.getAccountEntries(title, description, workspaceType)
                        })
                .flatMapSingle(TypedFunctionMapper(PassThroughSingleMapper, 0))
                .map(OptionalWrapper)
                .startWith(OptionalValue.empty())

        /**
         * Combines the title and description validation into whether a workspace can be created
         */
        val createValidationStream: Observable<Boolean> = Observable
                .combineLatest(titleStream, descriptionStream, TitleDescriptionValidator)
                .startWith(false)
        // combineLatest emits on each change of either input and consecutive equal states are
        // dropped. An error from any upstream step, such as a failed create, becomes one error
        // state, after which the stream completes.
        val stateStream: Observable<CreateWorkspaceState> = Observable
                .combineLatest(createValidationStream, createStream, CreateStateCombiner)
                .distinctUntilChanged()
                .onErrorReturn(ErrorToStateMapper)
                .observeOn(AndroidSchedulers.mainThread())


        PresenterObservables.bindTo(stateStream, this).subscribe(stateRelay)

        // Tracks space-viewed once, on the first VIEW_ATTACHED lifecycle state.
        LifecycleEvents.of(this)
                .filter(ValidityPredicate(ViewAttachedFilter))
                .take(1)
                .subscribe { tracker.trackEvent("space-viewed", "success", "1") }
        // Runs SpaceCreatedLogger once, for the first state whose workspace is non-null.
        stateRelay
                .filter(ValuePredicate(HasWorkspaceFilter))
                .take(1)
                .subscribe(SpaceCreatedLogger(this))
    }

    override fun detachView() {
        // Stops forwarding view events before the base class detaches; a later attachView makes a
        // new subscription.
        viewDisposable.dispose()
        super.detachView()
    }

    /**
     * Maps an error to a state that closes the screen
     */
    internal object ErrorToStateMapper : (Throwable) -> CreateWorkspaceState {
        override fun invoke(error: Throwable): CreateWorkspaceState {
            if (Logger.isLoggable(Log.ERROR, null)) Logger.log(Log.ERROR, null, error, "Something bad happened, closing create workspace screen")
            // Create is disabled and no workspace is set, and the error itself travels in the
            // state.
            return CreateWorkspaceState(false, null, error)
        }
    }

    /**
     * Maps whether the workspace is discoverable from the user input
     */
    internal object InviteTypeMapper : (CreateWorkspaceEvent.AddToSpaceDirectory) -> WorkspaceType {
        override fun invoke(addToSpaceDirectory: CreateWorkspaceEvent.AddToSpaceDirectory): WorkspaceType {
            // Example: addToSpaceDirectory true gives DISCOVERABLE, false gives INVITE_ONLY.
            return if (addToSpaceDirectory.addToSpaceDirectory) WorkspaceType.DISCOVERABLE else WorkspaceType.INVITE_ONLY
        }
    }

    /**
     * Pass-through converter for create stream
     */
    internal object PassThroughSingleMapper : (Single<CreateWorkspaceResult>) -> SingleSource<out CreateWorkspaceResult> {
        override fun invoke(pass: Single<CreateWorkspaceResult>): SingleSource<out CreateWorkspaceResult> {
            // Returns the same Single, so flatMapSingle subscribes to the repository call as it
            // is.
            return pass
        }
    }

    /**
     * Converts non-nullable result to optional
     */
    internal object OptionalWrapper : (CreateWorkspaceResult) -> OptionalValue<CreateWorkspaceResult> {
        override fun invoke(result: CreateWorkspaceResult): OptionalValue<CreateWorkspaceResult> {
            return OptionalValue.of(result)
        }
    }

    /**
     * Trims `event.description` to prevent empty descriptions from containing white spaces
     */
    internal object DescriptionTrimmer : (CreateWorkspaceEvent.DescriptionChanged) -> String {
        override fun invoke(description: CreateWorkspaceEvent.DescriptionChanged): String {
            // Example: "  Plan  " becomes "Plan", and text of only spaces becomes empty.
            return description.description.trim()
        }
    }

    /**
     * Trims `event.title` to prevent empty titles from containing white spaces
     */
    internal object TitleTrimmer : (CreateWorkspaceEvent.TitleChanged) -> String {
        override fun invoke(title: CreateWorkspaceEvent.TitleChanged): String {
            return title.title.trim()
        }
    }
}
