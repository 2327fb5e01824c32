package com.evernote.ui.workspace.detail

import android.content.Intent
import com.evernote.Evernote
import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.client.Account2
import com.evernote.client.SyncStateManager
import com.evernote.database.dao.DatabaseDao
import com.evernote.database.dao.NoteWorkspaceItem
import com.evernote.database.dao.NotebookWorkspaceItem
import com.evernote.database.dao.WorkspaceItem
import com.evernote.notebook.NotebookManager
import com.evernote.ui.phone.DrawerNoteListActivity
import com.evernote.ui.workspace.detail.WorkspaceDetailState.Command
import com.evernote.ui.workspace.detail.WorkspaceDetailState.SearchResult
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * State of the workspace detail screen: the workspace and its members, the notebooks and notes
 * found for the entered text and order, the command to run and the skittle readiness. Events come
 * from the fragment through accept.
 */
class WorkspaceDetailViewModel(
    private val dao: DatabaseDao,
    private val account: Account2,
    private val syncStateManager: SyncStateManager,
    private val workspaceGuid: String,
    private val notebookManager: NotebookManager
) : ObservableViewModel<WorkspaceDetailState, WorkspaceEvent>() {

    /** A search to run, and whether it follows a Back command (then it runs without delay). */
    data class ContentChange(val search: WorkspaceEvent.Search, val back: Boolean)

    override fun onCreated() {
        val events = uiEvents().share()
        val guids = events.ofType(WorkspaceEvent.WorkspaceChanged::class.java)
            .map { it.workspaceGuid }
            .startWith(workspaceGuid)
            .distinctUntilChanged()
            .replay(1)
            .autoConnect()

        // A refresh syncs, then reloads the workspace and its members
        val refreshes = events.ofType(WorkspaceEvent.Refresh::class.java)
            .switchMapSingle { syncStateManager.observeFullSync().onErrorReturnItem(false) }
            .map { Unit }
            .startWith(Unit)
        val workspace = Observable.combineLatest(guids, refreshes, BiFunction<String, Unit, String> { guid, _ -> guid })
            .switchMapSingle { guid -> dao.getStatus(guid).zipWith(dao.getAvatars(guid), BiFunction(::Pair)).subscribeOn(Schedulers.io()) }

        val commands = Observable.merge(
            listOf(
                events.ofType(WorkspaceEvent.Back::class.java).withLatestFrom(guids, GuidSelector).map { Command.Back },
                events.ofType(WorkspaceEvent.Cancel::class.java).withLatestFrom(guids, WorkspaceGuidSelector).map { Command.Idle },
                events.ofType(WorkspaceEvent.Dismiss::class.java).withLatestFrom(guids, WorkspaceGuidFromEventSelector).map { Command.Idle },
                events.ofType(WorkspaceEvent.OpenWorkspaceItem::class.java).map { openItem(it.item) },
                events.ofType(WorkspaceEvent.MemberClick::class.java).withLatestFrom(guids, BiFunction<WorkspaceEvent.MemberClick, String, Command> { _, guid ->
                    Command.OpenMemberList(dao.createIntent(guid))
                }),
                events.ofType(WorkspaceEvent.NewNoteClick::class.java).withLatestFrom(guids, BiFunction<WorkspaceEvent.NewNoteClick, String, Command> { click, guid ->
                    Command.NewNoteItem(guid, click.noteType)
                }),
                events.ofType(WorkspaceEvent.CreateNotebook::class.java).withLatestFrom(guids, CreateNotebookPairer)
                    .switchMapSingle { (event, _) ->
                        notebookManager.createNotebook(event.name, null, event.makeOffline)
                            .map<Command> { guid -> Command.OpenItem(notebookIntent(event.name, guid), null) }
                            .onErrorReturn { Command.OpenItem(null, it) }
                    }
            )
        ).share().startWith(Command.Idle)

        // Searches: a changed text waits a moment (delaySearch), unless it follows Back
        val searches = events.ofType(WorkspaceEvent.Search::class.java).scan(SearchStateReducer)
        val searchResults = Observable.combineLatest(searches, commands, SearchCommandCombiner)
            .withLatestFrom(guids, ContentChangeGuidPairer)
            .switchMap { (change, guid) ->
                val load = dao.observeItems(guid, change.search.order)
                    .toList()
                    .map { items ->
                        val text = change.search.enteredText
                        val notes = mutableListOf<NoteWorkspaceItem>()
                        items.filter(DaoPredicate).forEach { NoteListCollector(notes, it) }
                        NotebookNotesCombiner.apply(
                            items.filter(NegatedDaoPredicate).filter { it.name.contains(text, true) },
                            notes.filter { it.name.contains(text, true) }
                        )
                    }
                    .onErrorReturn { SearchResult(false, emptyList(), emptyList(), it.message ?: it.toString()) }
                    .toObservable()
                    .subscribeOn(Schedulers.io())
                (if (change.search.delaySearch && !change.back) load.delaySubscription(300, TimeUnit.MILLISECONDS) else load)
                    .startWith(SearchResult.EMPTY)
            }
            .startWith(SearchResult.EMPTY)

        val skittleReady = events.ofType(WorkspaceEvent.SkittleIsReady::class.java)
            .map { it.skittleIsReady }
            .startWith(false)

        bindState(
            Observable.combineLatest(workspace, searchResults, commands, skittleReady, WorkspaceStateCombiner)
                .scan(StateMergeFunction)
        )
    }

    /** Notebooks open in the note list; notes in the note view (an error when it has no intent for the guid). */
    private fun openItem(item: WorkspaceItem): Command = when (item) {
        is NotebookWorkspaceItem -> Command.OpenItem(notebookIntent(item.name, item.guid), null)
        is NoteWorkspaceItem -> account.uiHelper.getViewNoteIntent(item.guid, true)
            ?.let { Command.OpenItem(it, null) }
            ?: Command.OpenItem(null, IllegalStateException("No intent for note ${item.guid}"))
    }

    private fun notebookIntent(name: String, guid: String): Intent =
        Intent(Evernote.getAppContext(), DrawerNoteListActivity::class.java)
            .putExtra("NAME", name)
            .putExtra("KEY", guid)
            .putExtra("FILTER_BY", 2)
            .putExtra("LINKED_NB", guid)
}
