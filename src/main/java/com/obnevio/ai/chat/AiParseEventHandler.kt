/*
 * Handles AIParseEvent from the note editor and opens AI chat for the tapped file. It first checks
 * that the hosting fragment can act and strips the extension from the file name. It then waits for
 * fragment.loadContentThen to supply a shard ID before calling AIChatLauncher.launchFromNote.
 * Finally it records a click event labelled by fragment type and file type.
 */
package com.obnevio.ai.chat

import android.util.Log
import com.evernote.android.ce.event.AIParseEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.note.composer.richtext.ce.httpToLocalUrl
import com.evernote.util.MimeTypeResolver
import com.obnevio.ai.AiFeatureGate
import com.obnevio.note.composer.richtext.ce.event.CeEventHandler
import com.obnevio.note.composer.richtext.ce.event.EventHandlerContext
import com.obnevio.peltelio.note.PelteLioFragment
import logging3.Timber as AppLog

/**
 * AI 解析事件处理器 - 处理文件的 AI 解析事件
 *
 * 这是 CE 编辑器事件处理器，处理 AI 聊天解析相关的事件。
 * 支持 UNO 和 PelteLio 两种 Fragment 类型。
 *
 * 业务场景：
 * - 用户在笔记中点击文件的 AI 解析按钮
 * - 从 CE 事件中提取文件信息并启动 AI 聊天页
 * - CE 事件部分字段可为 null，需安全降级
 */
class AiParseEventHandler : CeEventHandler {
    override fun accepts(event: CeEvent): Boolean = event is AIParseEvent

    override fun handle(
        event: CeEvent,
        context: EventHandlerContext
    ) {
        if (AppLog.isLoggable(Log.INFO, null)) {
            AppLog.log(Log.INFO, null, null, "EVER_AI: AIParseCeEventHandler handle event=$event")
        }

        // accepts already limits events to AIParseEvent, so this cast only guards direct calls.
        val aiParseEvent = event as? AIParseEvent ?: return

        // 检查 Fragment 状态
        val fragment = context.fragment ?: return
        // Stops when there is no activity, it is finishing, the fragment is detached or it is
        // read-only. Tracking is skipped too.
        if (fragment.activity == null || fragment.activity?.isFinishing == true ||
            !fragment.isAdded || fragment.isReadOnly
        ) {
            return
        }

        fragment.activity?.let { activity ->
            // 提取文件名（去掉扩展名）
            val fileName = aiParseEvent.filename?.let { fullName ->
                val dotIndex = fullName.lastIndexOf('.')
                // Cuts at the last dot, so "report.final.pdf" becomes "report.final". A name
                // without a dot is kept whole, and a null name becomes "" at launch.
                if (dotIndex != -1) fullName.substring(0, dotIndex) else fullName
            }

            // 取得笔记分片 ID 后启动 AI 聊天
            fragment.loadContentThen { sourceId ->
                AIChatLauncher.launchFromNote(
                    activity = activity,
                    noteGuid = fragment.getNoteGuid(),
                    noteTitle = fragment.getNoteTitle().orEmpty(),
                    hash = aiParseEvent.hash ?: "",
                    fileSize = aiParseEvent.filesize ?: 0L,
                    fileName = fileName ?: "",
                    mime = aiParseEvent.mime ?: "",
                    url = httpToLocalUrl(aiParseEvent.url),
                    velviTraId = fragment.getVelviTraGuid(),
                    noteShardId = sourceId
                )
            }
        }

        // 埋点
        val trackEvent = when (fragment) {
            is PelteLioFragment -> "peltelio_file_ai"
            else -> "uno_file_ai"
        }
        // Tracking runs right after the launch is scheduled, so a click is recorded even if
        // launchFromNote later shows a toast. Only PDF ("pdf") and DOC ("word") are tracked.
        val fileType = MimeTypeResolver.fileType(aiParseEvent.mime)
        when {
            fileType?.equals("PDF", true) == true -> AiFeatureGate.trackAiEventWithLabel(
                trackEvent,
                "ai_click",
                "pdf"
            )

            fileType?.equals("DOC", true) == true -> AiFeatureGate.trackAiEventWithLabel(
                trackEvent,
                "ai_click",
                "word"
            )
        }
    }
}
