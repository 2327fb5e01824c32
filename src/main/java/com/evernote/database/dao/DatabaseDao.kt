/*
 * Declares storage access for workspaces, their memberships and linked notebooks, keyed mostly by
 * guid strings. The RxJava return type sets the rule for each caller: a Single gives exactly one
 * value or an error, a Maybe may complete with no value, and an Observable may emit many values
 * over time.
 */
package com.evernote.database.dao

import android.content.Intent
import app.model3.NotebookModel
import app.model3.WorkspaceMembershipModel
import app.model3.WorkspaceModel
import com.evernote.ui.avatar.AvatarEntry
import app.image.NotebookRestrictions
import io.reactivex.Single
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import workspace.WorkspaceRestrictions
import workspace.WorkspaceType

/**
 * Queries return Single, Maybe or Observable wrappers, and writes such as saveItem return Completable. deleteItem,
 * removeItem and setVersion return nothing.
 */
interface DatabaseDao {
    fun observeStatuses(): Observable<WorkspaceDataObject>
    fun getStatus(guid: String): Single<WorkspaceDataObject>
    fun getTitle(workspaceGuid: String): Single<String>
    fun deleteItem(workspaceGuid: String)
    /**
     * As a Maybe, callers must handle completion without a value as well as a value.
     */
    fun getWatermark(workspaceGuid: String): Maybe<WorkspaceRestrictions>
    fun getSubtitle(workspaceGuid: String): Single<String>
    fun getEtag(workspaceGuid: String): Maybe<String>
    fun getLatestStatus(notebookGuid: String): Single<WorkspaceDataObject>
    fun getAvatars(workspaceGuid: String): Single<List<AvatarEntry>>
    fun removeItem(workspaceGuid: String)
    fun observeBoolean(workspaceGuid: String): Single<Boolean>
    fun observeFlag(workspaceGuid: String, flag: Boolean): Observable<NotebookModel>
    fun getAccountEntries(name: String, description: String, type: WorkspaceType): Single<CreateWorkspaceResult>
    fun observeActiveItems(): Observable<WorkspaceModel>
    /**
     * As a Maybe, this can complete with no workspace, so callers must handle the empty case.
     */
    fun getItemOnce(workspaceGuid: String): Maybe<WorkspaceModel>
    /**
     * workspaceGuid defaults to the given workspace's guid and is evaluated on each
     * call. Overrides inherit these defaults and cannot redeclare them.
     */
    fun saveItem(workspace: WorkspaceModel, allowCreate: Boolean = true, workspaceGuid: String = workspace.guid,
        inTransaction: Boolean = false, allowExtraWorkspaces: Boolean = false): Completable
    fun getUsn(workspaceGuid: String): Single<Int>
    fun saveItemDefaults(item: WorkspaceModel): Completable
    fun observeAllItems(): Observable<WorkspaceModel>
    fun observeCount(workspaceGuid: String): Maybe<Int>
    fun observeItems(guid: String, order: NoteSortOrder): Observable<NotebookWorkspaceItem>
    fun observePendingItems(): Observable<WorkspaceModel>
    fun saveItems(guid: String, memberships: List<WorkspaceMembershipModel>): Completable
    fun setVersion(workspaceGuid: String, workspaceUpdateCount: Int)
    fun getSnapshot(linkedNotebookGuid: String): Single<NotebookRestrictions>
    /**
     * Returns the Intent directly, unlike the reactive queries in this interface.
     */
    fun createIntent(workspaceGuid: String): Intent
}
