/*
 * Saves dragged-in URIs and text as one note in the background and reports the outcome through a
 * Boolean callback. saveNote checks the input and shows a waiting toast, then runs
 * DragDropNoteBuilder on a shared IO scope, turning its listener callback into a suspend result
 * with suspendCancellableCoroutine. It then toasts the result and calls the block on the main
 * thread. The scope is created lazily and reused across calls; cancelScope drops it, so the next
 * save makes a new one.
 */
package com.obnevio.honorCollect.dragDrop

import android.net.Uri
import android.util.Log
import app.callback2.DraftResourceListener
import com.evernote.note.composer.draft.DraftResource
import com.evernote.util.ToastUtils
import com.obnevio.R
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import logging3.Timber as Logger

/**
 * IMPORT  ---------------------- 用户拽拖 文件       ----------------------
 * IMPORT  ---------------------- 入口类
 */
object DragDropController {

    /**
     * Held across calls; it is null until the first save and again after cancelScope.
     */
    private var scope: CoroutineScope? = null

    fun cancelScope() {
        runCatching {
            // Cancelling stops any save still waiting for its listener, and such a save never
            // reaches its result toast or block.
            scope?.cancel(null)
            scope = null
        }.onFailure {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null,
                    "[HonorCollect] DragDropController cancelScope() onFailure:::$it")
            }
        }
    }

    fun saveNote(
        uriList: List<Uri>,
        textList: List<String>,
        block: (Boolean) -> Unit
    ) {
        // A save is refused only when both lists are empty; one URI and no text, or the reverse,
        // goes ahead.
        if (uriList.isEmpty() && textList.isEmpty()) {
            ToastUtils.show(R.string.ocr_toast_please_select_one_item)
            block.invoke(false)
            return
        }
        ToastUtils.show(R.string.ralverix_saveing_wait)
        // Only failures while creating the scope or launching the coroutine are caught here;
        // exceptions thrown inside the launched coroutine do not reach this onFailure.
        runCatching {
            if (scope == null) {
                scope = CoroutineScope(Job().plus(Dispatchers.IO))
            }
            scope?.launch {
                val success = suspendCancellableCoroutine<Boolean> { cont ->
                    val dragDropNoteBuilder = DragDropNoteBuilder(uriList.toMutableList(), textList)
                    dragDropNoteBuilder.saveNote(
                        SaveNoteListener(cont)
                    )
                }
                if (success) {
                    ToastUtils.show(R.string.remind_clipper_save_success)
                } else {
                    ToastUtils.show(R.string.remind_clipper_save_failed)
                }
                withContext(Dispatchers.Main) {
                    block.invoke(success)
                }
            }
        }.onFailure {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "[HonorCollect] saveNote() onFailure:::$it")
            }
            block.invoke(false)
        }
    }

    /**
     * Bridges DraftResourceListener to the coroutine: onResourcesLoaded resumes with true even
     * when some resources failed to load, which are only logged, and onEmpty resumes with false.
     */
    private class SaveNoteListener(val cont: CancellableContinuation<Boolean>) : DraftResourceListener {

        override fun onResourcesLoaded(failedList: List<DraftResource>) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null,
                    "[HonorCollect] DragDropController saveNote() onSaveSuccess addResourceFailedList=${failedList}")
            }
            cont.resume(true)
        }

        override fun onEmpty() {
            cont.resume(false)
        }
    }
}
