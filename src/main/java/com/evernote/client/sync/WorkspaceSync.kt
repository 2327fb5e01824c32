/*
 * Pushes locally stored workspaces to the business service and writes the service's returned copy
 * back to the local store. syncWorkspaces and uploadWorkspaceByGuid pass each workspace to
 * uploadWorkspace, which creates it when its usn is zero or below and updates it otherwise. Any
 * exception there becomes a user notification, so one failed workspace doesn't stop the rest.
 * Creation also moves the backing notebook to the guid the service assigned, inside one database
 * transaction, then posts sync events. The companion keeps one lock object per account, so
 * backfill resets and sync runs for the same account run one at a time.
 */
package com.evernote.client.sync

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.evernote.client.Account2
import com.evernote.client.EvernoteService
import com.evernote.client.EvernoteSession
import com.evernote.client.NotebookRestrictionsMapper
import com.evernote.client.SyncEvent2
import com.evernote.client.SyncService
import com.evernote.client.SyncStateManager
import com.evernote.util.NotificationUtil
import logging3.Timber as Logger
import app.model3.WorkspaceModel

class WorkspaceSync(
        private val account: Account2,
        private val syncEventSender: SyncStateManager,
        private val syncErrorHandler: NotificationUtil) {

    private val db = account.databaseHelper.writableDatabase
    private val workspaceDao = account.workspaceDao()
    private val notebooks = account.notebooks()
    /**
     * Null when the account has no business session; create and update then skip the service call
     * and return null.
     */
    private val businessSession = EvernoteService.getSessionForAccount(account).businessSession

    companion object {
        /**
         * Read and written only while synchronized on the map itself, so concurrent first calls
         * for one account get the same lock object.
         */
        private val accountLocks = LinkedHashMap<Account2, Any>()

        // One lock object per account, created on first use.
        fun getAccountLock(account: Account2): Any = synchronized(accountLocks) {
            if (!accountLocks.containsKey(account)) {
                accountLocks[account] = Any()
            }
            // The !! cannot fail, because the entry was inserted above while the map lock was
            // still held.
            return accountLocks[account]!!
        }

        /**
         * Takes the same account lock as syncWithSession, so resetting business state cannot
         * interleave with a sync run for that account.
         */
        fun scheduleBackfill(account: Account2, db: SQLiteDatabase) = synchronized(getAccountLock(account)) {
            account.legacyDao.resetBusinessState(db)
        }

        @JvmStatic
        fun syncWithSession(account: Account2, session: EvernoteSession, context: Context, syncMode: Int): Unit = synchronized(getAccountLock(account)) {
            SyncService.runSync(session, context, account, syncMode)
        }
    }

    fun uploadWorkspaceByGuid(guid: String): WorkspaceModel? {
        // Blocks the calling thread until the lookup finishes; a null result skips the upload and
        // returns null.
        return workspaceDao.getItemOnce(guid).blockingGet()?.let {
            uploadWorkspace(it)
        }
    }

    fun syncWorkspaces() {
        // blockingForEach runs uploadWorkspace on this thread for each emitted item and returns
        // only when the stream terminates.
        workspaceDao.observeAllItems().blockingForEach(FunctionConsumer<WorkspaceModel> { uploadWorkspace(it) })
    }

    private fun createWorkspace(workspace: WorkspaceModel): WorkspaceModel? {
        return if (businessSession == null) {
            if (Logger.isLoggable(5, null)) {
                Logger.log(5, null, null, "User is not a part of a business. Not creating this workspace!")
            }
            null
        } else {
            // The service's copy supplies the guid, backing notebook guid and usn that replace the
            // local values, and the stored model is marked not dirty.
            val model = businessSession.createWorkspace(workspace.toWorkspace()).run {
                WorkspaceModel(
                        guid = guid,
                        contactId = contactId,
                        name = name,
                        backingNotebookGuid = backingNotebookGuid,
                        serviceCreated = serviceCreated,
                        serviceUpdated = serviceUpdated,
                        userId = userId,
                        usn = updateSequenceNum,
                        sharingUpdateCounter = sharingUpdateCounter,
                        isDirty = false,
                        descriptionText = descriptionText,
                        workspaceType = workspaceType
                )
            }
            // Saving the model and renaming the notebook commit together; if either throws,
            // endTransaction runs without setTransactionSuccessful, both roll back, and the
            // exception reaches uploadWorkspace.
            var guidRenamed = false
            db.beginTransaction()
            try {
                workspaceDao.saveItem(model, workspaceGuid = workspace.guid, inTransaction = true).blockingAwait()
                guidRenamed = notebooks.renameNotebookGuid(workspace.backingNotebookGuid, model.backingNotebookGuid)
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }

            if (guidRenamed) {
                // The backing notebook guid was renamed, so notify that shortcuts changed.
                syncEventSender.postSyncEvent(SyncEvent2.ShortcutsUpdated(account))
            }

            // requireNotNull throws if either backing guid is null; this happens after the commit,
            // so the saved data stays but uploadWorkspace reports a failure.
            syncEventSender.postSyncEvent(SyncEvent2.NotebookUploaded(account, requireNotNull(model.backingNotebookGuid), requireNotNull(workspace.backingNotebookGuid)))
            syncEventSender.postSyncEvent(SyncEvent2.WorkspaceUploaded(account, workspace.guid, model.guid))

            model
        }
    }

    private fun uploadWorkspace(workspace: WorkspaceModel): WorkspaceModel? {
        var updatedWorkspace: WorkspaceModel? = null
        try {
            // Example: usn 0 or -1 takes the create path, usn 12 the update path.
            updatedWorkspace = if (workspace.usn <= 0) {
                createWorkspace(workspace)
            } else {
                updateWorkspace(workspace)
            }
        } catch (exception: Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, exception, "Failed to upload workspace!!!! Notifying user and continuing sync...")
            }
            syncErrorHandler.notifyWorkspaceUploadFailure(account, exception, workspace.guid, workspace.name)
        }
        return updatedWorkspace
    }

    private fun updateWorkspace(workspace: WorkspaceModel): WorkspaceModel? {
        return if (businessSession == null) {
            if (Logger.isLoggable(5, null)) {
                Logger.log(5, null, null, "User is not a part of a business. Not creating this workspace!")
            }
            null
        } else {
            // A workspace without its own restrictions is checked against the mapper's defaults.
            val restrictions = workspace.workspaceRestrictions ?: NotebookRestrictionsMapper.defaultRestrictions

            // Fields the restrictions don't allow to be updated are not sent.
            val workspaceToPublish = workspace.toWorkspace().apply {
                if (restrictions.isNoUpdateName)
                    name = null
                if (restrictions.isNoUpdateDescription)
                    descriptionText = null
                if (restrictions.isNoUpdateType)
                    workspaceType = null
            }
            val model = businessSession.updateWorkspace(workspaceToPublish).run {
                WorkspaceModel(
                        guid = guid,
                        contactId = contactId,
                        name = name,
                        backingNotebookGuid = backingNotebookGuid,
                        serviceCreated = serviceCreated,
                        serviceUpdated = serviceUpdated,
                        userId = userId,
                        usn = updateSequenceNum,
                        sharingUpdateCounter = sharingUpdateCounter,
                        isDirty = false,
                        descriptionText = descriptionText,
                        workspaceType = workspaceType
                )
            }
            // Saves the service's result, not the local edit, so a restricted field keeps the
            // service's value locally.
            workspaceDao.saveItem(model).blockingAwait()
            // Example: with name updates forbidden, a local rename to X while the service still
            // returns Y sends a permission-denied notification, after the save above has already
            // happened.
            if ((restrictions.isNoUpdateName && model.name != workspace.name)
                    || (restrictions.isNoUpdateDescription && model.descriptionText != workspace.descriptionText)
                    || (restrictions.isNoUpdateType && model.workspaceType != workspace.workspaceType)) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "Not allowed to publish workspace changes")
                }
                // The EDAMUserException is only passed to the notifier, not thrown, so the method
                // still returns the model.
                syncErrorHandler.notifyWorkspaceUploadFailure(account, edam.EDAMUserException(edam.ErrorCode.PERMISSION_DENIED), workspace.guid, workspace.name)
            }

            model
        }
    }
}
