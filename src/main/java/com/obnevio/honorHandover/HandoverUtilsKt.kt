/*
 * Lets a handed-over note be synced and opened. getNoteLaunchIntent runs NoteLaunchSubscriber on
 * the io scheduler, which writes the notebook guid into a shared Ref that the main-thread handler
 * reads if the notebook is locked; getNoteDetailIntent builds the intent both for direct opens and
 * after a password check succeeds.
 */
package com.obnevio.honorHandover

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentManager
import com.evernote.client.Account2
import com.evernote.client.SyncEvent2
import com.evernote.client.SyncService
import com.evernote.util.AccountUtils.accountManager
import com.obnevio.privatelock.PrivateLockManager
import io.reactivex.Single
import rx.android.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlin.jvm.internal.Ref
import logging3.Timber as Logger
import flags.FeatureFlags

fun syncNote(callback: ((Boolean) -> Unit)?): Disposable {
    if (Logger.isLoggable(4, null)) {
        Logger.log(4, null, null, "handoverLog#HandoverUtils doSyncNote")
    }
    val oneOptions = SyncService.SyncOptions().apply {
        syncType = SyncService.SyncOptionSource.BY_APP_IMP
    }
    SyncService.requestSync(oneOptions, "Handover note Sync request")
    // The subscription is made after the request, and the callback fires for each SyncDone event
    // until the returned Disposable is disposed.
    return SyncService.observeEvents(SyncEvent2.SyncDone::class.java).subscribe {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "handoverLog#HandoverUtils doSyncNote result=${it}")
        }
        callback?.invoke(it.success)
    }
}
fun getNoteLaunchIntent(
    context: Context?,
    noteGuid: String,
    manager: FragmentManager?,
    callback: ((Intent?) -> Unit)?
) {
    if (Logger.isLoggable(4, null)) {
        Logger.log(4, null, null, "handoverLog#HandoverUtils getNoteLaunchIntent noteGuid=$noteGuid")
    }
    // The account is read on the calling thread before the background check starts.
    val account = accountManager().account
    // Starts empty; the subscriber fills it only for space notes, before it emits.
    val notebookGuidForNote = Ref.ObjectRef<String>().apply {
        element = ""
    }

    // Any error becomes -1, so the callback then receives null.
    Single.create(NoteLaunchSubscriber(noteGuid, account, notebookGuidForNote))
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .onErrorReturnItem(-1)
        .subscribe {
            // These codes match NoteLaunchSubscriber's defaults; any other code gives null.
            when (it) {
                -2 -> {
                    // Without a FragmentManager, or if verification fails, the callback is never
                    // called.
                    manager?.let { fragmentManager->
                        PrivateLockManager.showPasswordVerifyDialogWithCallback(fragmentManager, notebookGuidForNote.element, { success: Boolean ->
                            if (success) {
                                callback?.invoke(com.obnevio.honorHandover.getNoteDetailIntent(account, context, noteGuid))
                            }
                        }, null)
                    }
                }

                -1 -> callback?.invoke(null)
                1 -> callback?.invoke(com.obnevio.honorHandover.getNoteDetailIntent(account, context, noteGuid))
                else -> callback?.invoke(null)
            }
        }
}

fun getNoteDetailIntent(account: Account2, context: Context?, target: String): Intent? {
    if (Logger.isLoggable(4, null)) {
        Logger.log(4, null, null, "handoverLog#HandoverUtils getNoteDetailIntent context=$context, noteGuid=$target")
    }
    val guid = target
    return context?.run {
        // Falls back to an explicit VIEW_NOTE intent when the UI helper returns none; a null
        // context returns null.
        account.uiHelper.getViewNoteIntent(guid, false)
            ?: Intent("com.obnevio.action.VIEW_NOTE").apply {
                setClass(context, FeatureFlags.NoteActivityProvider.getActivityClass())
                putExtra("note_guid", guid)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
    }
}
