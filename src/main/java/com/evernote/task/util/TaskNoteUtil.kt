/*
 * Opens a note linked from a task, checks whether a note link can still be reached, and puts
 * actions behind the private-lock password dialog. openLinkedNote runs NoteCreationCallback on the
 * io scheduler and acts on its integer result on the main thread. isUriAccessible turns a link
 * into a guid and passes it to isSpaceNote. isSpaceNote blocks the calling thread while it waits
 * on DAO observables. checkNoteLock hands the value emitted by MultiCallbackAdapter to the
 * password dialog as the notebook id, and passes any error straight to the caller's callback.
 */
package com.evernote.task.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentManager
import com.evernote.publicinterface.EvernoteLinks
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao
import com.obnevio.privatelock.PrivateLockManager
import app.print.ToastUtils2
import flags.FeatureFlags
import io.reactivex.Observable
import io.reactivex.Single
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import logging3.Timber as LogUtil

object TaskNoteUtil {

    /**
     * 打开关联笔记
     */
    @JvmStatic
    fun openLinkedNote(context: Context?, noteGuid: String?, fm: FragmentManager) {
        val account = AccountUtils.accountManager().account
        // notebook guid of the note, used for the private lock dialog
        val notebookGuidForNote = Ref.ObjectRef<String>()
        // Starts empty and is given to NoteCreationCallback. Whatever it holds when a 102 result
        // arrives becomes the notebook id for the password dialog.
        notebookGuidForNote.element = ""
        // onErrorReturnItem(101) turns any failure from the callback into 101, so a failed lookup
        // shows the not-active toast instead of reaching the subscriber as an error.
        Single.create(NoteCreationCallback(noteGuid, account, notebookGuidForNote))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem(101)
            .subscribe {
                // 100: open the note, 101: note not active, 102: private lock
                when (it) {
                    100 -> {
                        // With a null context this branch does nothing, and no toast is shown
                        // either.
                        context?.apply {
                            // 开启
                            var intent: Intent? = account.uiHelper.getViewNoteIntent(noteGuid, true)
                            // If uiHelper gives no intent, an explicit VIEW_NOTE intent is built
                            // for the activity class chosen by FeatureFlags, with the guid passed
                            // as the "note_guid" extra.
                            if (intent == null) {
                                intent = Intent("com.obnevio.action.VIEW_NOTE")
                                intent.setClass(context, FeatureFlags.NoteActivityProvider.getActivityClass())
                                intent.putExtra("note_guid", noteGuid)
                                // If the note activity is already in the task, CLEAR_TOP finishes
                                // the activities above it instead of stacking a second copy.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            }
                            startActivity(intent)
                        }
                    }
                    101 -> {
                        ToastUtils.show(R.string.task_linked_note_is_not_active)
                    }
                    102 -> {
                        // The note is opened only when verification returns true. A false result
                        // or a cancel (onCancel is null) leaves the user where they are.
                        PrivateLockManager.showPasswordVerifyDialogWithCallback(
                            fm = fm,
                            noteBookId = notebookGuidForNote.element,
                            verifyResult = { result ->
                                if (result) {
                                    context?.apply {
                                        // This repeats the intent building of the 100 branch, so
                                        // any change to one should be made to the other as well.
                                        var intent: Intent? = account.uiHelper.getViewNoteIntent(noteGuid, true)
                                        if (intent == null) {
                                            intent = Intent("com.obnevio.action.VIEW_NOTE")
                                            intent.setClass(context, FeatureFlags.NoteActivityProvider.getActivityClass())
                                            intent.putExtra("note_guid", noteGuid)
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        }
                                        startActivity(intent)
                                    }
                                }
                            },
                            onCancel = null
                        )
                    }
                }
            }
    }

    fun isUriAccessible(uri: Uri): Boolean {
        val accountManager = AccountUtils.accountManager()
        val account = accountManager.account
        // A URI that getNoteLinkInfo cannot resolve yields null, and the method then returns true,
        // so non-note URIs always pass.
        val result = EvernoteLinks.getNoteLinkInfo(account, uri)
        if (result != null) {
            // When the check fails, the toast is shown here, before false is returned.
            if (!isSpaceNote(result.guid)) {
                ToastUtils2.showToast(R.string.note_not_found_ensure_access)
                return false
            }
        }
        return true
    }

    fun isSpaceNote(noteGuid: String?): Boolean {
        val noteDao = VelviTraNoteDao()
        val account = AccountUtils.accountManager().account
        // Both an empty stream (the blockingSingle default) and any exception count as not active.
        val isSpaceNote = try {
            noteDao.isNoteActive(noteGuid).blockingSingle(false)
        } catch (e: Exception) {
            false
        }
        // For an active note, existence is checked through subscribeNoteExists, and a null guid
        // gives false without querying. Any other note goes through the uiHelper path.
        return if (isSpaceNote) {
            // check co-space note
            (if (noteGuid != null) {
                Observable.create<Boolean> { emitter ->
                    VelviTraNoteDao.subscribeNoteExists(noteDao, noteGuid, emitter)
                }
            } else {
                Observable.just(false)
            }).blockingSingle(false)
        } else {
            // check personal note
            try {
                // If isLinkedNote or the access check throws, the check is retried once as a
                // non-linked note. An exception from that retry is not caught.
                account.uiHelper.isNoteAccessible(noteGuid, account.uiHelper.isLinkedNote(noteGuid))
            } catch (e: Exception) {
                account.uiHelper.isNoteAccessible(noteGuid, false)
            }
        }
    }

    fun checkNoteLock(uri: Uri, fragmentManager: FragmentManager, needDoLogic: (Throwable?) -> Unit) {
        Single.create(MultiCallbackAdapter(uri))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
            PrivateLockManager.showPasswordVerifyDialogWithCallback(
                fm = fragmentManager,
                noteBookId = it as String?,
                verifyResult = { result -> if (result) needDoLogic(null) },
                onCancel = null
            )
        }, {
            if (LogUtil.isLoggable(4, null)) {
                LogUtil.log(4, null, null, it.toString())
            }
            // The error path hands the throwable to needDoLogic. The success path calls
            // needDoLogic(null) only after the password is verified.
            needDoLogic(it)
        })
    }
}
