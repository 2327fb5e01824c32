/*
 * Bottom confirmation dialog that deletes the note behind one excerpt. Tapping delete first
 * checks, off the main thread, whether the note belongs to a shared space. The result is posted
 * back to the view's thread, which deletes through the shared-space request or through the current
 * personal account. Each completed path shows a done toast, posts RxDeleteNotes with the guid on
 * RxBus and dismisses the dialog.
 */
package com.obnevio.cyrilin.note.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.obnevio.rxbus.RxBus
import app.errors.RetryHandler
import com.caverock.androidsvg.g
import com.evernote.ui.helper.NoteDeleteHelper
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import logging3.Timber
import com.obnevio.R
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao as VelviTraNoteDbHelper
import com.obnevio.velvitra.request.VelviTraNoteRequest
import com.obnevio.everheadset.bean.RxDeleteNotes
import com.obnevio.cyrilin.excerpt.model.EMExcerptItemModel
import com.obnevio.retrofit.error.ApiErrors
import java.util.concurrent.TimeUnit

class DeleteNoteDialog(
    activity: FragmentActivity,
    private val excerptItem: EMExcerptItemModel
) : Dialog(activity, R.style.PelteLioFontStyleBottomDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_cyrilin_delete_note)
        window?.let {
            // Bottom gravity, the bottom-dialog animation and a half-transparent background, then
            // MATCH_PARENT both ways so that background covers the whole screen.
            val params = it.apply { setGravity(Gravity.BOTTOM); setWindowAnimations(R.style.BottomDialog_Animation); setBackgroundDrawableResource(R.color.penkit_dialog_bg_half_transparent) }.attributes
            params?.width = WindowManager.LayoutParams.MATCH_PARENT
            params?.height = WindowManager.LayoutParams.MATCH_PARENT
            it.attributes = params
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            onDeleteClick(it)
        }
    }

    private fun onDeleteClick(v: View) {
        // The space lookup blocks for up to a second, so it runs on a plain worker thread instead
        // of the UI thread.
        Thread {
            // blockingFirst("") yields an empty id if the stream completes with no item. A timeout
            // after 1000 ms throws instead and is only logged by the outer onFailure, so nothing
            // is deleted.
            runCatching {
                // 删除前先检查一下这条笔记有没有分享到共享空间
                // 如果有，那么走共空的删除流程，否则走个人笔记的删除流程
                val velviTraId = VelviTraNoteDbHelper().getSpaceIdForNote(excerptItem.guid)
                    .timeout(1000, TimeUnit.MILLISECONDS)
                    .blockingFirst("")
                // Deleting shows toasts and dismisses the dialog, so it is posted back to the
                // clicked view's UI thread.
                v.post {
                    runCatching {
                        // A null or empty space id means the note is deleted as a personal note.
                        if (velviTraId.isNullOrEmpty()) {
                            deleteNote()
                        } else {
                            deleteFromVelviTra(velviTraId)
                        }
                    }.onFailure {
                        Timber.e(it) { "删除marker笔记异常" }
                    }
                }
            }.onFailure {
                Timber.e(it) { "删除marker笔记异常" }
            }
        }.start()
    }

    /**
     * 在共空中删除笔记
     */
    private fun deleteFromVelviTra(velviTraId: String) {
        val noteGuid = excerptItem.guid
        // Creates and registers the shared request instance if none is set, so the getInstance()!!
        // call below has one.
        if (VelviTraNoteRequest.getInstance() == null) {
            synchronized(VelviTraNoteRequest::class.java) {
                VelviTraNoteRequest.setInstance(VelviTraNoteRequest())
            }
        }
        VelviTraNoteRequest.getInstance()!!.deleteNotes(
            velviTraId,
            arrayOf(noteGuid),
            object : RetryHandler {
                // cancel() runs the same completion steps as deleteNote(): toast, RxDeleteNotes
                // broadcast, dismiss.
                override fun cancel() {
                    Timber.i { "Deleting note: $noteGuid" }
                    ToastUtils.Builder(R.string.delete_done, Toast.LENGTH_SHORT).also {
                        it.build()
                        it.show()
                    }
                    RxBus.getDefault().post(RxDeleteNotes(arrayListOf(noteGuid)))
                    dismiss()
                }

                // On an API error the failure is logged, the dialog stays open and no
                // RxDeleteNotes is posted.
                override fun onError(e: ApiErrors.ApiError) {
                    Timber.e(e) { "Deleting note: $noteGuid" }
                    g.d(e.code)
                }
            }
        )
    }

    /**
     * 在个人空间中删除笔记
     */
    private fun deleteNote() {
        val noteGuid = excerptItem.guid
        Timber.i { "Deleting note: $noteGuid" }
        // The linked-note check for this guid is handed to NoteDeleteHelper along with the current
        // account.
        val guidToUpdateCount = AccountUtils.accountManager()
            .getCurrentAccount()
            .notes()
            .isLinkedNote(noteGuid)
        NoteDeleteHelper.deleteNote(
            AccountUtils.accountManager().getCurrentAccount(),
            noteGuid,
            guidToUpdateCount
        ).execute(0)
        // The toast and broadcast follow right after execute(0) returns, with no check of its
        // outcome.
        ToastUtils.Builder(R.string.delete_done, Toast.LENGTH_SHORT).also {
            it.build()
            it.show()
        }
        // RxBus subscribers receive a one-element list holding this guid.
        RxBus.getDefault().post(RxDeleteNotes(arrayListOf(noteGuid)))
        dismiss()
    }
}
