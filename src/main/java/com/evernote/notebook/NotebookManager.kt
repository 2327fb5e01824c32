/*
 * Creates personal and business notebooks and renames or restacks existing ones by writing rows
 * through the account's content provider. Each operation is wrapped in an RxJava Single that runs
 * on the io scheduler. Each public method hands the work to a private emit function, which checks
 * the name and stack against one regex, builds ContentValues, writes them and signals the emitter.
 * The public wrapper then logs or maps errors and broadcasts a local-update intent. The emit
 * functions block on other Rx sources with blockingGet and blockingAwait, which is why they run on
 * io threads. Successful creations start a sync directly, and an update that reports true starts
 * one through its wrapper.
 */
package com.evernote.notebook

import android.content.Intent
import android.text.TextUtils
import com.evernote.Evernote
import com.evernote.client.Account2
import com.evernote.client.ClientHelper
import com.evernote.client.EvernoteService
import com.evernote.client.SyncService
import com.evernote.edam.type.CanMoveToContainerRestrictions
import com.evernote.edam.type.CanMoveToContainerStatus
import com.evernote.provider.ProviderQueries
import com.evernote.publicinterface.ProviderContract
import com.evernote.ui.helper.CursorRow
import com.evernote.util.AccountUtils
import app.ext.sendAppBroadcast
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.schedulers.Schedulers
import logging3.Timber as Logger
import app.util.CommonUtils
import java.util.regex.Pattern

/**
 * All state is the account passed in, and every provider, DAO and store call goes through it, so
 * one instance works for exactly one account.
 */
class NotebookManager(private val account: Account2) {

    fun createNotebook(
        name: String,
        stack: String?,
        setAsDefault: Boolean
    ): Single<String> {
        // Emits the new notebook guid. doOnError only logs, so the error still reaches the
        // subscriber. doOnEvent runs on both outcomes, so a failed creation still broadcasts, with
        // a null guid.
        return Single.create(SingleOnSubscribe<String> { emitter ->
            emitNotebookCreation(name, stack, setAsDefault, emitter)
        })
            .subscribeOn(Schedulers.io())
            .doOnError { e ->
                if (Logger.isLoggable(5, null)) {
                    logging3.Timber.log(5, null, e, "Couldn't create notebook ${name}")
                }
            }
            .doOnEvent { guid, _ ->
                sendNotebookLocalUpdated(guid, name, true)
            }
    }

    fun createBusinessNotebook(
        name: String,
        stack: String?,
        setAsDefault: Boolean,
        businessGuid: String?,
        syncImmediately: Boolean
    ): Single<String> {
        // This follows the same chain as createNotebook. The business path may also attach the
        // notebook to a workspace and narrow its permissions before the insert.
        return Single.create(SingleOnSubscribe<String> { emitter ->
            emitBusinessNotebookCreation(name, stack, setAsDefault, businessGuid, syncImmediately, emitter)
        })
            .subscribeOn(Schedulers.io())
            .doOnError { e ->
                if (Logger.isLoggable(5, null)) {
                    logging3.Timber.log(5, null, e, "Couldn't create business notebook ${name}")
                }
            }
            .doOnEvent { guid, _ ->
                sendNotebookLocalUpdated(guid, name, true)
            }
    }

    fun updateNotebook(
        guid: String,
        newName: String,
        stack: String?,
        syncAfterFail: Boolean,
        businessGuid: String?
    ): Single<Boolean> {
        // onErrorReturn turns every failure, including a rejected name, into false, so subscribers
        // only ever receive a Boolean. A true result, meaning at least one row changed, starts a
        // sync, and the broadcast runs either way.
        return Single.create(SingleOnSubscribe<Boolean> { emitter ->
            emitNotebookUpdate(newName, stack, syncAfterFail, guid, businessGuid, emitter)
        })
            .subscribeOn(Schedulers.io())
            .onErrorReturn { false }
            .doOnSuccess { shouldRetry: Boolean ->
                if (shouldRetry) {
                    startSyncService()
                }
            }
            .doOnEvent { _, _ -> sendNotebookLocalUpdated(guid, newName, true) }
    }

    private fun emitBusinessNotebookCreation(
        name: String,
        stack: String?,
        setAsDefault: Boolean,
        businessGuid: String?,
        syncImmediately: Boolean,
        emitter: SingleEmitter<String>
    ) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "createBusinessNotebook()::name=$name::stack=$stack")
        }
        // Names are 1-100 characters, without control characters and without leading or trailing whitespace
        if (!Pattern.matches(
                "^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$",
                name
            ) || stack != null && !Pattern.matches(
                "^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$",
                stack
            )
        ) {
            // tryOnError drops the error if the subscriber has already disposed instead of
            // throwing it. The return stops before anything is written.
            emitter.tryOnError(IllegalArgumentException("Name didn't pass regex"))
            return
        }
        val cv = EvernoteService.createBusinessNotebookValues(
            name,
            stack,
            account, setAsDefault
        )
        // One timestamp fills the order and both service times, so a new row sorts by its creation
        // time and starts with equal created and updated values.
        val now = System.currentTimeMillis()
        cv.put("nb_order", now)
        cv.put("service_created", now)
        cv.put("service_updated", now)
        // With syncImmediately the row is written as not dirty and given usn 1. Otherwise these
        // columns keep whatever createBusinessNotebookValues put in.
        if (syncImmediately) {
            cv.put("dirty", false)
            cv.put("usn", 1)
        }
        val linkedNotebookGuid = resolveLinkedGuid(businessGuid)
        if (linkedNotebookGuid != null) {
            // Blocks for the workspace item. With no item or no restrictions, the notebook keeps
            // its permissions unchanged.
            val workspaceModel = account.databaseDao.getItemOnce(linkedNotebookGuid).blockingGet()
            val workspaceRestrictions = workspaceModel?.workspaceRestrictions
            if (workspaceRestrictions != null) {
                if (workspaceRestrictions.isNoCreateNotebooks) {
                    emitter.tryOnError(IllegalStateException("No permissions to create notebook in this workspace"))
                    return
                } else {
                    // Narrow the notebook's permissions to what the workspace allows
                    val asMutableInt: Int = cv.getAsInteger("permissions")
                    // The packed permissions integer is expanded, adjusted and packed back with
                    // toInt, so only the flags set here change.
                    val inflated = com.evernote.data.restrictions.NotebookRestrictionsUtil.fromInt(asMutableInt)
                    if (workspaceRestrictions.isNoCanMoveNotebook) {
                        val containerRestrictions = CanMoveToContainerRestrictions()
                        containerRestrictions.setCanMoveToContainer(CanMoveToContainerStatus.INSUFFICIENT_CONTAINER_PRIVILEGE)
                        inflated.setCanMoveToContainerRestrictions(containerRestrictions)
                    }
                    if (workspaceRestrictions.isNoManageShares) {
                        inflated.setNoShareNotes(true)
                        inflated.setNoShareNotesWithBusiness(true)
                        inflated.setNoCreateSharedNotebooks(true)
                    }
                    cv.put("permissions", com.evernote.data.restrictions.NotebookRestrictionsUtil.toInt(inflated))
                }
            }
        }
        // If the subscriber has already disposed, nothing is inserted and the emitter is left
        // unsignalled.
        if (!emitter.isDisposed) {
            val uri = account.timeProvider.insert(ProviderContract.LinkedNotebookUri.CONTENT_URI, cv)
            if (uri != null) {
                if (linkedNotebookGuid != null) {
                    // The workspace link is awaited before onSuccess, so a subscriber receives the
                    // guid only after the association has completed.
                    account.noteStoreProvider.updateWorkspaceAssociation(
                        cv.getAsString("notebook_guid"),
                        linkedNotebookGuid, true
                    ).blockingAwait()
                }
                val guid = cv.getAsString("notebook_guid")
                // onSuccess runs the downstream operators, including the broadcast, on this thread
                // before the count update, default setting and sync below. A failure in those
                // later calls can no longer reach the subscriber.
                emitter.onSuccess(guid)
                Evernote.updateCountsInBackground(account, true, false, false, false, false, false)
                if (setAsDefault) {
                    // The business path passes true as the second argument, where the personal
                    // path passes false.
                    account.noteStoreProvider.setDefaultNotebook(guid, true, true)
                }
                startSyncService()
            } else {
                emitter.tryOnError(IllegalStateException("Couldn't create business notebook"))
            }
        }
    }

    private fun emitNotebookCreation(
        name: String,
        stack: String?,
        setAsDefault: Boolean,
        emitter: SingleEmitter<String>
    ) {
        // The same name and stack rule applies as in emitBusinessNotebookCreation, and a rejected
        // name ends the call with nothing written.
        if (!Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$").matcher(name)
                .matches() || stack != null && !Pattern.matches(
                "^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$",
                stack
            )
        ) {
            emitter.tryOnError(IllegalArgumentException("Name didn't pass regex"))
        } else {
            val now = System.currentTimeMillis()
            val cv = EvernoteService.createNotebookValues(
                name, stack, setAsDefault
            )
            cv.put("nb_order", now)
            cv.put("service_created", now)
            cv.put("service_updated", now)
            if (!emitter.isDisposed) {
                val uri = account.timeProvider.insert(ProviderContract.NotebookUri.CONTENT_URI, cv)
                if (uri != null) {
                    // Personal notebooks carry their id under guid, while the business values use
                    // notebook_guid.
                    val guid = cv.getAsString("guid")
                    emitter.onSuccess(guid)
                    Evernote.updateCountsInBackground(account, true, false, false, false, false, false)
                    if (setAsDefault) {
                        account.noteStoreProvider.setDefaultNotebook(guid, false, true)
                    }
                    startSyncService()
                } else {
                    emitter.tryOnError(IllegalStateException("Couldn't create notebook"))
                }
            }
        }
    }

    /**
     * Maps a business guid to a linked notebook guid by blocking on the notes provider. A null
     * input returns null without a lookup, which callers treat as no workspace.
     */
    private fun resolveLinkedGuid(linkedNotebookGuid: String?): String? {
        return if (linkedNotebookGuid != null) {
            account.notesProvider.getGuidSingle(linkedNotebookGuid).blockingGet()
        } else {
            null
        }
    }

    private fun emitNotebookUpdate(
        newName: String,
        stack: String?,
        syncImmediately: Boolean,
        notebookGuid: String,
        businessGuid: String?,
        emitter: SingleEmitter<Boolean>
    ) {
        if (!Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$").matcher(newName)
                .matches() || stack != null && !Pattern.matches(
                "^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$", stack
            )
        ) {
            emitter.tryOnError(IllegalArgumentException("Name didn't pass regex"))
        } else {
            // Every update writes the stack, which may be null, and marks the row dirty.
            val cv = CommonUtils.newContentValues("stack", stack)
            cv.put("dirty", true)
            // This flag, passed in as syncAfterFail, selects the linked-notebook table and its
            // share_name column. Otherwise the personal notebook table and its name column are
            // updated.
            if (syncImmediately) {
                var res = false
                // Reads the current share name and stack so that only changed fields get per-field
                // dirty flags.
                val row: CursorRow? = ProviderQueries.forUri(
                    ProviderContract.LinkedNotebookUri.withGuid(
                        notebookGuid
                    )
                ).columns(
                    "share_name",
                    "stack"
                ).execute(
                    account
                ).first(CursorRow.ROW_CONVERTER).orNull()
                if (row != null) {
                    val originalSharedName = row.getString(0)
                    val originalStack = row.getString(1)
                    // TextUtils.equals treats two nulls as equal. Renaming Work to Work sets no
                    // flag, while Work to Home sets share_name_dirty. If no row is found, neither
                    // flag is set, but the update below still runs.
                    if (!TextUtils.equals(originalSharedName, newName)) {
                        cv.put("share_name_dirty", true)
                    }
                    if (!TextUtils.equals(originalStack, stack)) {
                        cv.put("stack_dirty", true)
                    }
                }
                cv.put("share_name", newName)
                ClientHelper.updateLinkedNotebookInfo(account, notebookGuid, newName, stack)
                val sharedNotebookUpdateCount =
                    account.timeProvider.update(
                        ProviderContract.LinkedNotebookUri.CONTENT_URI, cv,
                        "guid=?", arrayOf(notebookGuid)
                    )
                // res reflects only this row update; the workspace steps below do not change it.
                if (sharedNotebookUpdateCount > 0) {
                    res = true
                }
                // Looks up the backing notebook of the linked one and then the workspace it
                // currently belongs to, blocking on each.
                val backingGuid = account.noteStoreProvider.getNotebookGuidOf(notebookGuid)
                val resolvedLinkedGuid = account.noteStoreProvider.getWorkspaceGuids(backingGuid).blockingGet()
                if (resolvedLinkedGuid != null) {
                    val workSpaceModel =
                        account.databaseDao.getItemOnce(resolvedLinkedGuid).blockingGet()
                    if (workSpaceModel != null) {
                        // A workspace's own backing notebook must not be moved
                        if (TextUtils.equals(workSpaceModel.backingNotebookGuid, backingGuid)) {
                            if (Logger.isLoggable(6, null)) {
                                Logger.log(6, null, null, "Cannot edit backing notebook! exiting")
                            }
                            // Returns after the rename has already been written, skipping only the
                            // workspace reassociation.
                            emitter.onSuccess(res)
                            return
                        }
                    }
                }
                val overriddenLinkedNotebookGuid = resolveLinkedGuid(businessGuid)
                // Reassociates only when the requested workspace differs from the current one.
                // With both null nothing is called, and a null businessGuid against a current
                // workspace passes null as the target.
                if (!TextUtils.equals(resolvedLinkedGuid, overriddenLinkedNotebookGuid)) {
                    account.noteStoreProvider.updateWorkspaceAssociation(
                        backingGuid, overriddenLinkedNotebookGuid, true
                    ).blockingAwait()
                }
                emitter.onSuccess(res)
            } else {
                cv.put("name", newName)
                val ret =
                    account.timeProvider.update(ProviderContract.NotebookUri.CONTENT_URI, cv, "guid=?", arrayOf(notebookGuid))
                // Succeeds with false when no personal notebook row has this guid.
                emitter.onSuccess(ret > 0)
            }
        }
    }

    /**
     * Every caller in this class passes isNew as true, including the update path. The intent also
     * carries the account info alongside the guid, flag and name.
     */
    private fun sendNotebookLocalUpdated(guid: String?, name: String?, isNew: Boolean) {
        val context = Evernote.getAppContext();
        val intent = Intent(
            "com.obnevio.action.NOTEBOOK_LOCAL_UPDATED"
        )
        AccountUtils.accountManager().putAccountInfo(intent, account)
        intent.putExtra("guid", guid)
        intent.putExtra("EXTRA_IS_NEW_NOTEBOOK", isNew)
        intent.putExtra("name", name)
        context.sendAppBroadcast(intent)
    }

    private fun startSyncService() {
        // Requests a sync with the first option false and source BY_APP_IMP. It is called after
        // each successful creation, and from updateNotebook when its result is true.
        SyncService.startSync(Evernote.getAppContext(), SyncService.SyncOptions(false, SyncService.SyncOptionSource.BY_APP_IMP), "Evernote service(1)," + NotebookManager::class.java.name)
    }
}
