/*
 * Keeps the local SQLite record of workspaces, their notebook links and their memberships, and
 * exposes it through RxJava types. Reads go through ProviderQueries builders that map cursor rows
 * into WorkspaceModel, WorkspaceDataObject, NotebookModel or AvatarEntry values. Writes go through
 * ContentWriter or the writable SQLiteDatabase directly. Saving runs putWorkspace, which compares
 * update sequence numbers, may check restrictions and text formats, moves dependent rows when the
 * guid changes, and then pushes the model into the relay that observeActiveItems hands out.
 * Creating a workspace chains notebook creation, a default save and a membership write for the
 * current user, blocking on each step in turn.
 */
package com.evernote.database.dao

import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import android.util.Log
import com.evernote.Evernote
import com.evernote.PermissionException
import com.evernote.client.Account2 as AppAccount
import com.evernote.client.NotebookRestrictionsMapper
import com.evernote.client.UserProfileCache
import com.evernote.notebook.NotebookManager
import com.evernote.provider.ContentWriter
import com.evernote.provider.ProviderQueries
import com.evernote.ui.avatar.AvatarEntry
import com.evernote.ui.workspace.members.WorkspaceMembersActivity
import com.evernote.util.AccountUtils
import com.evernote.util.TabletUtils
import query.Converter as CursorConverter
import app.image.NotebookRestrictions
import ext.com.evernote.client.ErrorMapper
import io.reactivex.Single
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableSource
import logging3.Timber as Logger
import app.model3.NotebookModel
import app.model3.WorkspaceMembershipModel
import app.model3.WorkspaceModel
import com.obnevio.ai.assistant.WorkspaceUtils
import com.evernote.ui.note.nativehistory.NativeHistoryHelper
import scheduler.DatabaseSchedulers as NoteSchedulers
import app.enums.RecipientType
import workspace.NotebookRecord
import privilege.PrivilegeLevel
import workspace.WorkspaceRestrictions
import workspace.WorkspaceType
import com.evernote.ui.validation.TextValidator
import java.io.IOException
import java.util.Objects
import java.util.concurrent.Callable

/**
 * Every query and write below is scoped to the account passed in, whose database, user id and note
 * store provider all come from this one object.
 */
class WorkspaceDao(private val accountProperty: AppAccount) : DatabaseDao {

    /**
     * A publish relay keeps no past values, so a subscriber only sees workspaces passed to
     * putWorkspace after it subscribed.
     */
    private val workspaceChanges = com.jakewharton.rxrelay2.PublishRelay.create<WorkspaceModel>()

    /**
     * Removes every membership row stored under the given guid; deleteItem calls it, and so does
     * saveItems before it writes the new member rows.
     */
    private fun deleteMembershipsForWorkspace(workspaceGuid: String) {
        val writer = ContentWriter.create(accountProperty)
        writer.table("workspaces_membership")
        writer.where("workspace_guid=?", workspaceGuid)
        writer.delete()
    }

    /**
     * Builds a WorkspaceDataObject from a row shaped like getStatus's query: column 0 must be the
     * grouped count(*) of notebook links, and the named columns must be present. It blocks on
     * countMembers and on two note store calls, one for the linked guid of the backing notebook
     * and one for its note count, so the calling thread waits for all of them.
     */
    internal fun readWorkspaceRow(cursorFromRow: Cursor): WorkspaceDataObject {
        val notebookRecord = readWorkspace(cursorFromRow)
        val restrictions = NotebookRestrictionsMapper.decodeRestrictions(cursorFromRow.getInt(cursorFromRow.getColumnIndex("workspace_restrictions")))
        val notebookRestrictions = com.evernote.data.restrictions.NotebookRestrictionsUtil.fromInt(cursorFromRow.getInt(cursorFromRow.getColumnIndex("notebook_restrictions")))
        val memberCount = countMembers(notebookRecord.getGuid()).blockingGet()
        // For example, a workspace with three ordinary notebooks plus its backing notebook has
        // four link rows, so count(*) is 4 and notebookCount is 3.
        val notebookCount = cursorFromRow.getInt(0) - 1; //Adjusting for the backing notebook
        val remoteGuid = getAccountProperty().getNoteStoreProvider().getLinkedNotebookGuid(notebookRecord.getBackingNotebookGuid())
        val noteCount = getAccountProperty().getNoteStoreProvider().getNoteCountForNotebook(remoteGuid, true, true)
        return WorkspaceDataObject(notebookRecord, notebookCount, noteCount, memberCount, restrictions, notebookRestrictions)
    }

    /**
     * Same mapping as readWorkspaceRow, used by getLatestStatus, whose query selects no
     * description_text or workspace_type column, so readWorkspace leaves those two fields unset.
     */
    private fun readWorkspaceRowForNotebook(cursorFromRow: Cursor): WorkspaceDataObject {
        val notebookRecord = readWorkspace(cursorFromRow)
        val restrictions = NotebookRestrictionsMapper.decodeRestrictions(cursorFromRow.getInt(cursorFromRow.getColumnIndex("workspace_restrictions")))
        val notebookRestrictions = com.evernote.data.restrictions.NotebookRestrictionsUtil.fromInt(cursorFromRow.getInt(cursorFromRow.getColumnIndex("notebook_restrictions")))
        val memberCount = countMembers(notebookRecord.getGuid()).blockingGet()
        val notebookCount = cursorFromRow.getInt(0) - 1; //Adjusting for the backing notebook
        val remoteGuid = getAccountProperty().getNoteStoreProvider().getLinkedNotebookGuid(notebookRecord.getBackingNotebookGuid())
        val noteCount = getAccountProperty().getNoteStoreProvider().getNoteCountForNotebook(remoteGuid, true, true)
        return WorkspaceDataObject(notebookRecord, notebookCount, noteCount, memberCount, restrictions, notebookRestrictions)
    }

    /**
     * Inserts or updates one workspace row keyed by workspaceGuid, the guid the row had before
     * this save. A missing row is inserted with replace. An existing row is updated only when the
     * incoming usn is greater than the stored one or overrideRestrictions is set: stored usn 12
     * with incoming 12 skips the write unless overrideRestrictions is true, while incoming 13 goes
     * ahead.
     */
    private fun putWorkspace(
            workspaceGuid: String,
            workspace: WorkspaceModel,
            fromRemote: Boolean,
            overrideRestrictions: Boolean
    ) {
        // Blocks on the Maybe; an absent row gives null, and the usn then defaults to -1, so any
        // incoming usn of 0 or more would count as newer.
        val existingItemCurrent = getItemOnce(workspaceGuid).blockingGet()
        val currentUsn = existingItemCurrent?.usn ?: -1
        val writableDatabase: SQLiteDatabase = accountProperty.getDatabase().getWritableDatabase()
        if (existingItemCurrent == null) {
            val cv = workspace.toContentValues()
            writableDatabase.replace("workspaces", null, cv)
            // The new-workspaces preference is raised only for inserts not flagged fromRemote
            // where neither userId nor contactId equals the current user id; a null userId or
            // contactId counts as not matching.
            if (!fromRemote &&
                (workspace.userId == null || workspace.userId != accountProperty.getUserId()) &&
                (workspace.contactId == null || workspace.contactId != accountProperty.getUserId())
            ) {
                if (Logger.isLoggable(Log.DEBUG, null)) {
                    Logger.log(Log.DEBUG, null, null, "put(): new workspaces in the database!")
                }
                AccountUtils.prefs().hasNewWorkspaces.setValue(true)
            }
        } else if (workspace.usn > currentUsn || overrideRestrictions) {
            // Only for saves flagged fromRemote are the stored restrictions checked against the
            // fields that change. A changed description under isNoUpdateDescription, a changed
            // name under isNoUpdateName, or a different type under isNoUpdateType throws
            // PermissionException before anything is written.
            if (fromRemote) {
                val workspaceRestrictions = existingItemCurrent.workspaceRestrictions
                if (workspaceRestrictions != null && ((workspaceRestrictions.isNoUpdateDescription() && !TextUtils.equals(existingItemCurrent.descriptionText, workspace.descriptionText)) ||
                                (workspaceRestrictions.isNoUpdateName() && !TextUtils.equals(existingItemCurrent.name, workspace.name)) ||
                                (workspaceRestrictions.isNoUpdateType() && existingItemCurrent.workspaceType !== workspace.workspaceType))) {
                    if (Logger.isLoggable(Log.WARN, null)) {
                        Logger.log(Log.WARN, null, null, "put(): Insufficient permissions to do update")
                    }
                    throw PermissionException()
                }

                val name = workspace.name
                val description = workspace.descriptionText
                // The name is checked before the description, so when both are invalid the error
                // is BAD_DATA_FORMAT_NAME; a null name or description is not checked at all.
                val dataFormatError = if (name != null && !TextValidator.isValidTitle(name)) {
                    DataFormatError.BAD_DATA_FORMAT_NAME
                } else if (description != null && !TextValidator.isValidDescription(description)) {
                    DataFormatError.BAD_DATA_FORMAT_DESC
                } else {
                    DataFormatError.NO_ERROR
                }
                if (dataFormatError !== DataFormatError.NO_ERROR) {
                    if (Logger.isLoggable(Log.WARN, null)) {
                        Logger.log(Log.WARN, null, null, "put(): Invalid parameters")
                    }
                    // Thrown inside the action that saveItem wraps in Completable.fromAction, so
                    // it reaches subscribers as an error and the row is left as it was.
                    throw DaoException(dataFormatError)
                }
            }
            // The where clause uses the old guid, so it still finds the row when the model carries
            // a new guid.
            writableDatabase.update(
                    "workspaces",
                    workspace.toContentValues(),
                    "guid=?",
                    arrayOf(workspaceGuid)
            )

            // When the model's guid differs from the old one, link and membership rows are moved
            // to the new guid, and a guid_updates row records the old-to-new pair with usn 0.
            // Without this step, notebook links and members would stay filed under a guid the
            // workspace no longer has.
            if (!TextUtils.equals(workspaceGuid, workspace.guid)) {
                run {
                    val cv = ContentValues()
                    cv.put("workspace_guid", workspace.guid)
                    writableDatabase.update("workspaces_to_notebook", cv, "workspace_guid=?", arrayOf(workspaceGuid))
                }
                run {
                    val cv = ContentValues()
                    cv.put("workspace_guid", workspace.guid)
                    writableDatabase.update("workspaces_membership", cv, "workspace_guid=?", arrayOf(workspaceGuid))
                }
                run {
                    val cv = ContentValues()
                    cv.put("new_guid", workspace.guid)
                    cv.put("old_guid", workspaceGuid)
                    cv.put("usn", 0)
                    writableDatabase.insert("guid_updates", null, cv)
                }
            }
        }
        // Emitted after either branch, and also when the usn check skipped the write, so observers
        // see every save attempt that got this far.
        workspaceChanges.accept(workspace)
    }

    /**
     * Used by observeStatuses, whose query adds the backing notebook's remote guid as
     * backing_notebook_remote_guid, so the note count is requested directly without first
     * resolving the linked guid. A note store failure is logged and counted as 0 notes, so one bad
     * workspace does not end the stream. memberCount is left 0 here; addMemberCount fills it in
     * later.
     */
    internal fun readWorkspaceRowWithNoteCount(cursorFromRow: Cursor): WorkspaceDataObject {
        val notebookRecord = readWorkspace(cursorFromRow)
        val backingNotebookGuid = cursorFromRow.getString(cursorFromRow.getColumnIndex("backing_notebook_remote_guid"))
        val noteCount: Int = try {
            getAccountProperty().getNoteStoreProvider().getNoteCountForNotebook(backingNotebookGuid, true, true)
        } catch (t: Throwable) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, t, "error while getting note count")
            }
            0
        }
        val notebookCount = cursorFromRow.getInt(0) - 1; //Adjusting for the backing notebook
        val restrictions = NotebookRestrictionsMapper.decodeRestrictions(cursorFromRow.getInt(cursorFromRow.getColumnIndex("workspace_restrictions")))
        val notebookRestrictions = com.evernote.data.restrictions.NotebookRestrictionsUtil.fromInt(cursorFromRow.getInt(cursorFromRow.getColumnIndex("notebook_restrictions")))
        return WorkspaceDataObject(notebookRecord, notebookCount, noteCount, 0, restrictions, notebookRestrictions)
    }

    /**
     * Maps a linked notebook guid to the local notebook guid through the note store; getSnapshot
     * uses it before reading restrictions.
     */
    private fun findNotebookGuidForLinked(linkedNotebookGuid: String): String
            = getAccountProperty().getNoteStoreProvider().getNotebookGuidOf(linkedNotebookGuid)

    /**
     * Reads the stored usn of one workspace synchronously; -1 stands for no row, which
     * observeBoolean turns into false.
     */
    private fun queryWorkspaceUsn(workspaceGuid: String): Int {
        val qsp = ProviderQueries.forTable("workspaces")
                .columns("usn")
                .whereEquals("guid", workspaceGuid)
                .execute(accountProperty)
        return qsp.first(CursorConverter.INTEGER).orElse(-1)
    }

    /**
     * Builds the list behind observeItems: one NotebookWorkspaceItem per notebook linked to the
     * workspace, each carrying its active notes in the requested order. It runs one notes query
     * per linked notebook, all on the calling thread.
     */
    private fun queryItemsInWorkspace(workspaceGuid: String, order: NoteSortOrder): List<NotebookWorkspaceItem> {
        val workspaceRows: List<ItemInWorkspaceRow> =
                ProviderQueries.forTable(
                        "workspaces w " +
                                "JOIN workspaces_to_notebook wtn ON w.guid = wtn.workspace_guid " +
                                "JOIN remote_notebooks r ON wtn.notebook_guid=r.notebook_guid"
                )
                        .columns(
                                "wtn.notebook_guid",
                                "w.backing_notebook_guid",
                                "r.guid",
                                "r.share_name",
                                "r.service_updated"
                        )
                        .whereEquals("w.guid", workspaceGuid)
                        .execute(accountProperty)
                        .toList { c ->
                            ItemInWorkspaceRow(
                                notebookGuid = c.getString(0),
                                backingNotebookGuid = c.getString(1),
                                linkedNotebookGuid = c.getString(2),
                                notebookName = c.getString(3),
                                notebookUpdated = c.getLong(4)
                            )
                        }

        // Each notebook's update time is the newest updated value among its notes, falling back to
        // its own service_updated only when it has no active notes. For example, notes updated at
        // 100 and 250 in a notebook updated at 300 give 250.
        val result = workspaceRows.map { row ->
            val noteTable = ProviderQueries.forTable("linked_notes")
                    .columns("title", "guid", "updated")
                    .where("linked_notebook_guid=? AND is_active=1 ")
                    .args(row.linkedNotebookGuid)
            // Title ordering is case-insensitive and only breaks ties between notes with the same
            // updated time.
            val stringSortClause = when (order) {
                NoteSortOrder.UPDATED_ASC -> "updated ASC, title COLLATE NOCASE"
                NoteSortOrder.UPDATED_DESC -> "updated DESC, title COLLATE NOCASE"
            }
            val notesOfNotebook = noteTable.orderBy(stringSortClause)
                    .execute(accountProperty)
                    .toList { c -> NoteWorkspaceItem(c.getString(0), c.getString(1), c.getLong(2)) }
            var updated = row.notebookUpdated
            if (notesOfNotebook.isNotEmpty()) {
                updated = notesOfNotebook.reduce { acc, next -> if (acc.updatedOn < next.updatedOn) next else acc }.updatedOn
            }
            // The last argument marks the workspace's own backing notebook so callers can tell it
            // apart from ordinary notebooks.
            NotebookWorkspaceItem(row.notebookName, row.linkedNotebookGuid, updated, notesOfNotebook, row.notebookGuid == row.backingNotebookGuid)
        }
        // Notebooks are sorted again by that derived update time, in the same direction used for
        // the notes.
        return when (order) {
            NoteSortOrder.UPDATED_ASC -> result.sortedBy { it.updatedOn }
            NoteSortOrder.UPDATED_DESC -> result.sortedByDescending { it.updatedOn }
        }
    }

    /**
     * Creates a workspace in a fixed order: a fresh random guid, a business notebook tied to that
     * guid, the backing notebook's details, the workspace row through saveItemDefaults, and
     * finally a membership for the current user with EDIT_AND_MANAGE. Every step blocks the
     * calling thread, which getAccountEntries moves to the io scheduler.
     */
    private fun createWorkspaceWithNotebook(name: String, description: String, type: WorkspaceType): CreateWorkspaceResult {
        val s = Evernote.randomUuid()
        val workspace = WorkspaceModel(
                s,
                name = name,
                backingNotebookGuid = null,
                userId = null,
                usn = 0,
                workspaceRestrictions = WorkspaceRestrictions(),
                notebookRestrictions = NotebookRestrictions(),
                isDirty = true,
                descriptionText = description,
                workspaceType = type
        )

        val notebookGuid: String = NotebookManager(accountProperty).createBusinessNotebook(
                name, null, false, workspace.guid, true).blockingGet()
        val backingNotebook = accountProperty.getNoteStoreProvider().getNotebookNoteHistory(notebookGuid, true)
        // backingNotebookGuid starts null and is set here, before the save, so the stored row
        // already points at the new notebook.
        workspace.backingNotebookGuid = backingNotebook.guid
        saveItemDefaults(workspace).blockingAwait()
        val user = accountProperty.getUserId()
        // The creator is written as the only member, with both recipient id and user id taken from
        // the current account's user id.
        saveItems(notebookGuid, listOf(
                WorkspaceMembershipModel(
                        workspace.guid,
                        RecipientType.USER,
                        user.toLong(),
                        user,
                        null, null, null, PrivilegeLevel.EDIT_AND_MANAGE
                )
        )).blockingAwait()
        return CreateWorkspaceResult(workspace, backingNotebook)
    }

    /**
     * Fills a NotebookRecord from named columns. The nine base columns must be present.
     * description_text and workspace_type are read only when the query selected them, because
     * getColumnIndex returns -1 for a missing column.
     */
    private fun readWorkspace(cursorFromRow: Cursor): NotebookRecord {
        val notebookRecord = NotebookRecord()
        notebookRecord.setGuid(cursorFromRow.getString(cursorFromRow.getColumnIndex("guid")))
        notebookRecord.setContactId(cursorFromRow.getInt(cursorFromRow.getColumnIndex("contact_id")))
        notebookRecord.setName(cursorFromRow.getString(cursorFromRow.getColumnIndex("name")))
        notebookRecord.setBackingNotebookGuid((cursorFromRow.getString(cursorFromRow.getColumnIndex("backing_notebook_guid"))))
        notebookRecord.setServiceCreated(cursorFromRow.getLong(cursorFromRow.getColumnIndex("service_created")))
        notebookRecord.setServiceUpdated(cursorFromRow.getLong(cursorFromRow.getColumnIndex("service_updated")))
        notebookRecord.setUserId(cursorFromRow.getInt(cursorFromRow.getColumnIndex("user_id")))
        notebookRecord.setUpdateSequenceNum(cursorFromRow.getInt(cursorFromRow.getColumnIndex("usn")))
        notebookRecord.setSharingUpdateCounter(cursorFromRow.getInt(cursorFromRow.getColumnIndex("sharing_update_counter")))

        var fieldIndex: Int
        fieldIndex = cursorFromRow.getColumnIndex("description_text")
        if (fieldIndex >= 0)
            notebookRecord.setDescriptionText(cursorFromRow.getString(fieldIndex));

        fieldIndex = cursorFromRow.getColumnIndex("workspace_type")
        if (fieldIndex >= 0)
            // findByValue turns the stored integer back into a WorkspaceType.
            notebookRecord.setWorkspaceType(WorkspaceType.findByValue(cursorFromRow.getInt(fieldIndex)));
        return notebookRecord
    }

    fun getAccountProperty(): AppAccount {
        return accountProperty
    }

    /**
     * The inner join with user_profile drops members whose recipient has no profile row, so only
     * those with a profile are counted; count(*) always yields one row, which is 0 when nothing
     * matches.
     */
    fun countMembers(workspaceGuid: String): Single<Int> {
        return ProviderQueries.forTable("workspaces_membership w join user_profile u on w.recipient_id=u.user_id")
                .columns("count(*)")
                .where("w.workspace_guid=?")
                .args(workspaceGuid)
                .executeAsync(accountProperty, CursorConverter.INTEGER)
                .firstOrError()
    }

    /**
     * Reads notebook_restrictions from the workspace that contains the given notebook;
     * firstOrError fails the Single when the notebook is in no workspace.
     */
    fun getNotebookRestrictions(linkedNotebookGuid: String): Single<NotebookRestrictions> {
        val b = ProviderQueries.forTable("workspaces JOIN workspaces_to_notebook ON guid = workspace_guid")
                .columns("notebook_restrictions")
                .where("notebook_guid = ?")
                .args(linkedNotebookGuid)

        val s = b.executeAsync(accountProperty) { rf ->
            com.evernote.data.restrictions.NotebookRestrictionsUtil.fromInt(rf.getInt(0))
        }
        return s.firstOrError()
    }

    /**
     * Reads the workspace_restrictions integer and decodes it; completes empty when no workspace
     * has this guid.
     */
    override fun getWatermark(workspaceGuid: String): Maybe<WorkspaceRestrictions> {
        val maybeFromSingle = ProviderQueries.forTable("workspaces")
                .columns("workspace_restrictions")
                .where("guid=?")
                .args(workspaceGuid)

        val mapped = maybeFromSingle.executeAsync(accountProperty) { c ->
            NotebookRestrictionsMapper.decodeRestrictions(c.getInt(0))
        }

        return mapped.firstElement()
    }

    /**
     * Returns the workspace's backing notebook guid, or completes empty for an unknown workspace;
     * observeFlag uses it to leave out the backing notebook.
     */
    override fun getEtag(workspaceGuid: String): Maybe<String> {
        return ProviderQueries.forTable("workspaces")
                .columns("backing_notebook_guid")
                .where("guid=?")
                .args(workspaceGuid)
                .executeAsync(accountProperty, CursorConverter.STRING)
                .firstElement()
    }

    /**
     * Wraps createWorkspaceWithNotebook so its blocking steps run on the io scheduler when
     * subscribed; errors are logged and still passed on to the subscriber.
     */
    override fun getAccountEntries(
            name: String,
            description: String,
            type: WorkspaceType
    ): Single<CreateWorkspaceResult> {
        return Single.fromCallable(Callable { createWorkspaceWithNotebook(name, description, type) })
                .doOnError { e ->
                    if (Logger.isLoggable(Log.ERROR, null)) {
                        Logger.log(Log.ERROR, null, e, "Failed to create workspace")
                    }
                }
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
    }

    /**
     * Resolves the linked guid to a local notebook guid on the database scheduler, then looks up
     * the restrictions of the workspace holding that notebook.
     */
    override fun getSnapshot(linkedNotebookGuid: String): Single<NotebookRestrictions> {
        val fromSingle =
                Single.fromCallable(Callable { findNotebookGuidForLinked(linkedNotebookGuid) })
                        .subscribeOn(NoteSchedulers.db(false))
        val restrictions = fromSingle.flatMap<NotebookRestrictions> { guid ->
            getNotebookRestrictions(guid)
        }
        return restrictions
    }

    /**
     * Emits the items of queryItemsInWorkspace one by one, but only after the whole list has been
     * built. If getting the writable database throws IOException, the work runs on the io
     * scheduler instead.
     */
    override fun observeItems(guid: String, order: NoteSortOrder): Observable<NotebookWorkspaceItem> {
        return Single.fromCallable(Callable { queryItemsInWorkspace(guid, order) })
                .flattenAsObservable<NotebookWorkspaceItem> { c -> c }
                .subscribeOn(try {
                    NoteSchedulers.forDatabase(accountProperty.getDatabase().getWritableDatabase())
                } catch (t: IOException) {
                    io.reactivex.schedulers.Schedulers.io()
                })
    }

    /**
     * Members come out ordered by service_created ascending and are turned into avatars by
     * AvatarCursorSource; errors pass through ErrorMapper before toList collects the entries into
     * one list.
     */
    override fun getAvatars(workspaceGuid: String): Single<List<AvatarEntry>> {
        val query = """
                        SELECT w.recipient_id, u.photo_url, w.privilege, w.service_created
                        FROM workspaces_membership w join user_profile u on w.recipient_id=u.user_id
                        WHERE w.workspace_guid=?
                        ORDER BY service_created ASC
                        """.trimIndent()
        return Observable.create(AvatarCursorSource(accountProperty, query, arrayOf(workspaceGuid), this))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .onErrorResumeNext(ErrorMapper<AvatarEntry, AvatarEntry>(true))
                .toList()
    }

    /**
     * No scheduler is set, so the query runs on whichever thread subscribes.
     */
    override fun getUsn(workspaceGuid: String): Single<Int> {
        return Single.fromCallable(Callable { queryWorkspaceUsn(workspaceGuid) })
    }

    /**
     * Grouping by guid makes count(*) the number of the workspace's notebook links, backing
     * notebook included, which readWorkspaceRow reads as column 0. A workspace with no link rows
     * gives no row from the inner join, so the Single fails.
     */
    override fun getStatus(guid: String): Single<WorkspaceDataObject> {
        return ProviderQueries.forTable("workspaces JOIN workspaces_to_notebook ON guid = workspace_guid")
                .columns(
                        "count(*)",
                        "guid",
                        "contact_id",
                        "name",
                        "backing_notebook_guid",
                        "service_created",
                        "service_updated",
                        "user_id",
                        "usn",
                        "sharing_update_counter",
                        "workspace_restrictions",
                        "notebook_restrictions",
                        "description_text",
                        "workspace_type"
                )
                .let { it as ProviderQueries.TableQueryBuilder }.groupBy("guid")
                .where("guid = ?")
                .args(guid)
                .executeAsync(accountProperty) { c ->
                    readWorkspaceRow(c)
                }
                .firstOrError()
    }

    /**
     * Hands out the relay itself; nothing is read from the database, and only saves made after
     * subscription are seen.
     */
    override fun observeActiveItems(): Observable<WorkspaceModel> {
        return workspaceChanges
    }

    /**
     * Emits every workspace row whose is_dirty flag is 1, the flag that saveItemDefaults sets
     * before saving.
     */
    override fun observeAllItems(): Observable<WorkspaceModel> {
        return ProviderQueries.forTable("workspaces")
                .whereEquals("is_dirty", "1")
                .executeAsync(accountProperty) { c -> WorkspaceUtils.workspaceFromCursor(c) }
    }

    /**
     * Completes empty when no row has this guid; putWorkspace blocks on it to choose between
     * insert and update.
     */
    override fun getItemOnce(workspaceGuid: String): Maybe<WorkspaceModel> {
        return ProviderQueries.forTable("workspaces")
                .whereEquals("guid", workspaceGuid)
                .executeAsync(accountProperty) { c -> WorkspaceUtils.workspaceFromCursor(c) }
                .firstElement()
    }

    /**
     * Emits workspaces whose needs_catch_up flag is 1; removeItem clears that flag again.
     */
    override fun observePendingItems(): Observable<WorkspaceModel> {
        return ProviderQueries.forTable("workspaces")
                .whereEquals("needs_catch_up", "1")
                .executeAsync(accountProperty) { c -> WorkspaceUtils.workspaceFromCursor(c) }
    }

    /**
     * Stores the update counter that observeCount later reads back.
     */
    override fun setVersion(workspaceGuid: String, workspaceUpdateCount: Int) {
        ContentWriter.create(accountProperty).apply {
             table("workspaces")
             putInt("workspace_update_count", workspaceUpdateCount)
             where("guid=?", workspaceGuid)
             updateOrLog()
        }
    }

    /**
     * Returns the notebooks of this workspace; when [flag] is set, the backing notebook is left out.
     */
    override fun observeFlag(workspaceGuid: String, flag: Boolean): Observable<NotebookModel> {
        // With the flag unset, returns every notebook linked to the workspace, the backing
        // notebook included, newest service_updated first.
        if (!flag) {
            return ProviderQueries
                    .forTable("remote_notebooks rnb join workspaces_to_notebook wtn on rnb.notebook_guid=wtn.notebook_guid")
                    .columns("rnb.*")
                    .where("wtn.workspace_guid=?")
                    .args(workspaceGuid)
                    .orderBy("rnb.service_updated DESC")
                    .executeAsync(accountProperty) { c -> NativeHistoryHelper.notebookFromCursor(c, true) }
        }
        // With the flag set, looks up the backing notebook guid and reuses the unfiltered query
        // without that notebook. An unknown workspace gives an empty stream, because getEtag then
        // completes empty.
        val backingNotebookGuidSource = getEtag(workspaceGuid)
        return backingNotebookGuidSource.flatMapObservable<NotebookModel> { backingNotebookGuid ->
            observeFlag(workspaceGuid, false)
                    .filter { it.guid != backingNotebookGuid }
        }
    }

    /**
     * The subquery finds the workspace containing the given notebook, and grouping by its guid
     * makes count(*) cover all of that workspace's links, not only the matching one. The Single
     * fails when the notebook is in no workspace.
     */
    override fun getLatestStatus(notebookGuid: String): Single<WorkspaceDataObject> {
        return ProviderQueries.forTable("workspaces JOIN workspaces_to_notebook ON guid = workspace_guid")
                .columns(
                        "count(*)",
                        "guid",
                        "contact_id",
                        "name",
                        "backing_notebook_guid",
                        "service_created",
                        "service_updated",
                        "user_id",
                        "usn",
                        "sharing_update_counter",
                        "workspace_restrictions",
                        "notebook_restrictions"
                )
                .let { it as ProviderQueries.TableQueryBuilder }.groupBy("guid")
                .where("guid IN (SELECT workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = ?)")
                .args(notebookGuid)
                .executeAsync(accountProperty) { c ->
                    readWorkspaceRowForNotebook(c)
                }
                .firstOrError()
    }

    /**
     * Deletes the workspace row, then its notebook links, then its memberships, each through its
     * own writer.
     */
    override fun deleteItem(workspaceGuid: String) {
        val writer = ContentWriter.create(accountProperty)
        writer.table("workspaces")
        writer.where("guid=?", workspaceGuid)
        writer.delete()
        val newWriter = ContentWriter.create(accountProperty)
        newWriter.table("workspaces_to_notebook")
        newWriter.where("workspace_guid=?", workspaceGuid)
        newWriter.delete()
        deleteMembershipsForWorkspace(workspaceGuid)
    }

    /**
     * Replaces a workspace's whole membership list: old rows are deleted, then each new one is
     * written with replace, so an empty list leaves no members.
     */
    override fun saveItems(
            guid: String,
            memberships: List<WorkspaceMembershipModel>
    ): Completable {
        return Completable.fromAction {
            val writableDatabase: SQLiteDatabase = accountProperty.getDatabase().getWritableDatabase()
            try {
                // setTransactionSuccessful is reached only when every write succeeds; an exception
                // skips it, and endTransaction in finally then rolls the inserts back.
                writableDatabase.beginTransaction()

                deleteMembershipsForWorkspace(guid)

                memberships.forEach {
                    writableDatabase.replace("workspaces_membership", null, it.toContentValues())
                }
                writableDatabase.setTransactionSuccessful();
            } finally {
                writableDatabase.endTransaction();
            }
        }
                .subscribeOn(NoteSchedulers.db(false));
    }


    /**
     * Defers putWorkspace to subscription time on the database scheduler chosen by inTransaction.
     * workspaceGuid must be the guid the row had before any change, since putWorkspace matches on
     * it. allowExtraWorkspaces is passed as putWorkspace's fromRemote flag, which turns on the
     * restriction and format checks. allowCreate is passed as overrideRestrictions, which forces
     * an update even without a higher usn.
     */
    override fun saveItem(
            workspace: WorkspaceModel,
            allowCreate: Boolean,
            workspaceGuid: String, //Old passed-in guid before it got changed
            inTransaction: Boolean,
            allowExtraWorkspaces: Boolean
    ): Completable {
        return Completable.fromAction {
                    putWorkspace(
                            workspaceGuid,
                            workspace,
                            allowExtraWorkspaces,
                            allowCreate
                    )
                }
                .subscribeOn(NoteSchedulers.db(inTransaction))
    }

    /**
     * Marks the model dirty so observeAllItems picks it up, and saves with allowCreate and
     * allowExtraWorkspaces both set. For an existing row, that forces the update and runs the
     * restriction and format checks.
     */
    override fun saveItemDefaults(item: WorkspaceModel): Completable {
        item.isDirty = true
        return saveItem(
                workspace = item,
                allowCreate = true,
                allowExtraWorkspaces = true
        )
    }

    /**
     * Returns the guid column of the remote_notebooks row for the workspace's backing notebook;
     * fails if either the workspace or that notebook row is missing.
     */
    override fun getTitle(workspaceGuid: String): Single<String> {
        return ProviderQueries.forTable("remote_notebooks")
                .columns("guid")
                .where("notebook_guid = (SELECT backing_notebook_guid FROM workspaces WHERE guid = ?)")
                .args(workspaceGuid)
                .executeAsync(accountProperty, CursorConverter.STRING)
                .firstOrError()
    }

    /**
     * Reverse lookup: takes a backing notebook guid and returns the guid of the workspace built on
     * it, failing when none matches.
     */
    override fun getSubtitle(workspaceGuid: String): Single<String> {
        return ProviderQueries.forTable("workspaces")
                .columns("guid")
                .whereEquals("backing_notebook_guid", workspaceGuid)
                .executeAsync(accountProperty, CursorConverter.STRING)
                .firstOrError()
    }

    /**
     * Clears needs_catch_up only; the row stays, so the workspace just drops out of
     * observePendingItems.
     */
    override fun removeItem(workspaceGuid: String) {
        val writer = ContentWriter.create(accountProperty);
        writer.table("workspaces")
        writer.putInt("needs_catch_up", 0)
        writer.where("guid=?", workspaceGuid)
        writer.updateOrLog()
    }

    /**
     * Lists workspaces sorted case-insensitively by name, with one grouped row per workspace whose
     * count(*) is its number of notebook links. The inner joins leave out any workspace without
     * links or without a remote_notebooks row for its backing notebook.
     */
    override fun observeStatuses(): Observable<WorkspaceDataObject> {
        val workspaces = ProviderQueries.forTable("workspaces w " +
                "JOIN workspaces_to_notebook wtn ON w.guid = wtn.workspace_guid " +
                "JOIN remote_notebooks rnb ON rnb.notebook_guid=w.backing_notebook_guid")
                .columns("count(*)",
                        "w.guid",
                        "w.contact_id",
                        "w.name",
                        "w.backing_notebook_guid",
                        "w.service_created",
                        "w.service_updated",
                        "w.user_id",
                        "w.usn",
                        "w.sharing_update_counter",
                        "w.workspace_restrictions",
                        "w.notebook_restrictions",
                        "rnb.guid AS backing_notebook_remote_guid")
                .let { it as ProviderQueries.TableQueryBuilder }.groupBy("w.guid")
                .orderBy("name COLLATE NOCASE")
                .executeAsync(accountProperty) { c ->
                    readWorkspaceRowWithNoteCount(c)
                }

        // the member counts are looked up one row after the other, prefetching two rows
        val statuses: Observable<WorkspaceDataObject> = workspaces.concatMap(this::addMemberCount, 2)
        return statuses
    }

    /**
     * Pairs an already-built row with its member count and returns a copy carrying that count,
     * leaving the original object unchanged.
     */
    private fun addMemberCount(item: WorkspaceDataObject): ObservableSource<out WorkspaceDataObject> {
        val itemSingle = Single.just(item)
        return Single.zip(itemSingle, countMembers(item.workspace.getGuid())) { row, memberCount ->
            row.copy(memberCount = memberCount)
        }.toObservable()
    }

    /**
     * True when the workspace row exists, since queryWorkspaceUsn returns -1 when no row is found.
     */
    override fun observeBoolean(workspaceGuid: String): Single<Boolean> {
        return getUsn(workspaceGuid).map { b -> b != -1 }
    }

    /**
     * Returns the counter written by setVersion; completes empty for an unknown workspace.
     */
    override fun observeCount(workspaceGuid: String): Maybe<Int> {
        return ProviderQueries.forTable("workspaces")
            .columns("workspace_update_count")
            .where("guid=?")
            .args(workspaceGuid)
            .executeAsync(accountProperty, CursorConverter.INTEGER)
            .firstElement()
    }

    /**
     * Builds an explicit intent for WorkspaceMembersActivity carrying the workspace guid under
     * EXTRA_WORKSPACE_GUID and the account, so the screen opens for this DAO's account.
     */
    override fun createIntent(workspaceGuid: String): Intent {
        val it = Intent()
        it.putExtra("EXTRA_WORKSPACE_GUID", workspaceGuid)
        AccountUtils.accountManager().putAccountInIntent(it, getAccountProperty())
        val workspaceContext = Evernote.getAppContext()
        if (TabletUtils.isTablet()) {
        }
        it.setClass(workspaceContext, WorkspaceMembersActivity::class.java)
        return it
    }

    /**
     * Runs the avatar query on subscription and emits one AvatarEntry per member row, reading
     * columns by position: recipient id, photo url, privilege. The DAO is used to reach the
     * account's messaging manager and the profile cache for each name and email.
     */
    class AvatarCursorSource(
            private val account: AppAccount,
            private val query: String,
            private val queryArgs: Array<String>,
            private val workspaceDao: WorkspaceDao
    ) : ObservableOnSubscribe<AvatarEntry> {

        override fun subscribe(emitter: ObservableEmitter<AvatarEntry>) {
            try {
                account.getDatabase().getWritableDatabase().rawQuery(query, queryArgs).use { cursor ->
                    if (cursor == null || cursor.getCount() == 0) {
                        return@use
                    }
                    // Stops early once the subscriber disposes, so no further name or profile
                    // lookups are made.
                    while (cursor.moveToNext() && !emitter.isDisposed()) {
                        val entry = AvatarEntry()
                        entry.userId = cursor.getInt(0)
                        entry.photoUrl = cursor.getString(1)
                        entry.privilege = cursor.getInt(2)
                        // A failed name lookup is logged and the entry is still emitted without a
                        // name; the email lookup below fails the same way.
                        try {
                            entry.name = workspaceDao.getAccountProperty().getMessagingManager().getUserName(entry.userId, null)
                        } catch (ignore: Exception) {
                            if (Logger.isLoggable(Log.ERROR, null)) {
                                Logger.log(Log.ERROR, null, null, "error getting user info for " + entry.userId)
                            }
                        }
                        try {
                            val itemProfile = UserProfileCache.getInstance().getProfile(workspaceDao.getAccountProperty(), Integer.parseInt(entry.userId.toString()))
                            // The email is copied only when the cached profile has one set.
                            if (itemProfile.isSetEmail())
                                entry.email = itemProfile.getEmail()
                        } catch (ignore: Exception) {
                            if (Logger.isLoggable(Log.ERROR, null)) {
                                Logger.log(Log.ERROR, null, null, "error getting email info for " + entry.userId)
                            }
                        }

                        emitter.onNext(entry)
                    }
                }
            } catch (thrown: Throwable) {
                // tryOnError passes the failure on only while the subscriber is still there, and
                // does not hand it to the global error handler.
                emitter.tryOnError(thrown)
            } finally {
                // Completes after a normal run or an empty result; skipped once the subscriber has
                // disposed.
                if (!emitter.isDisposed()) {
                    emitter.onComplete()
                }
            }
        }
    }

    /**
     * One joined row from queryItemsInWorkspace before notes are attached; linkedNotebookGuid is
     * the remote_notebooks guid used to find the notebook's linked_notes.
     */
    private data class ItemInWorkspaceRow(
            val notebookGuid: String,
            val backingNotebookGuid: String,
            val linkedNotebookGuid: String,
            val notebookName: String,
            val notebookUpdated: Long
    )
}
