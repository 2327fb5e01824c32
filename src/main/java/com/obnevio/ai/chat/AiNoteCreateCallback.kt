package com.obnevio.ai.chat

import android.util.Log
import com.evernote.note.composer.draft.DraftSaver
import kotlinx.coroutines.CancellableContinuation
import logging3.Timber as AppLog
import kotlin.coroutines.resume

/**
 * AI 笔记创建回调
 *
 * 监听 DraftSaver 创建笔记完成事件，在笔记创建成功后通知调用方，
 * 并恢复挂起的协程。
 *
 * @param continuation 挂起中的协程
 * @param onCreated 笔记创建成功回调，参数为新创建的笔记 GUID
 * @param noteGuid 新创建的笔记 GUID
 * @param context 所属的 AiNoteContext
 */
internal class AiNoteCreateCallback(
    private val continuation: CancellableContinuation<Unit?>,
    private val onCreated: ((String) -> Unit)?,
    private val noteGuid: String,
    private val context: AiNoteContext
) : DraftSaver.SaveCallback {

    override fun onComplete() {
        val note = noteGuid

        if (AppLog.isLoggable(Log.DEBUG, null)) {
            AppLog.log(Log.DEBUG, null, null, "EVER_AI:AINoteHandler createNoteByAIChatInternal note create success, guid=$note")
        }
        // 协程仍处于活动状态时才回调并恢复
        if (continuation.isActive) {
            // Resumes only while the continuation is active, so a cancelled or already completed
            // one is never resumed. The resumed value is onCreated's result, or null when
            // onCreated is null.
            continuation.resume(onCreated?.invoke(noteGuid))
        }
    }
}
