/*
 * Starts the AI chat screen for a PDF or Word file, either from a library material or from a file
 * attached to a note. Both public entry points first require a network connection and show a toast
 * instead of launching when a check fails. The library path needs a successful sync state; the
 * note path queries the local resources table and may look up the note's shard ID. Both then call
 * launchInternal, which maps the file type and waits for AiPaywallRemindManager before opening
 * PdfAiChatActivity.
 */
package com.obnevio.ai.chat

import android.content.Intent
import android.database.Cursor
import android.text.TextUtils
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.evernote.publicinterface.ProviderContract
import com.evernote.util.AccountUtils
import com.evernote.util.MimeTypeResolver
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.ai.chat.model.AIParseInfoModel
import com.obnevio.ai.commercial.AiPaywallRemindManager
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao
import com.obnevio.library.bean.Material
import com.obnevio.task.util.NetworkUtil
import com.obnevio.utils.QuickNoteHelper
import logging3.Timber as AppLog
import com.obnevio.library.types.SyncState

/**
 * AI 聊天启动器 - 统一管理所有 AI 聊天入口
 *
 * 支持三种入口场景：
 * 1. 资料库入口：从云盘文件列表点击文件进入
 * 2. 普通笔记入口：从笔记 CE 点击文件进入
 * 3. 超级笔记入口：从超级笔记 CE 点击文件进入
 *
 * 统一功能：
 * - 资源准备校验
 * - Activity 启动
 */
object AIChatLauncher {

    /**
     * 启动 AI 聊天的统一入口
     *
     * @param activity 宿主 Activity
     * @param mime 文件 mime 类型
     * @param resId 资源 ID
     * @param resName 资源名称
     * @param hash 资源哈希
     * @param resSize 资源大小
     * @param serviceType 服务类型，0 表示普通笔记/超级笔记，1 表示资料库
     * @param noteGuid 笔记 GUID
     * @param noteName 笔记名称
     * @param velviTraId 协作空间 ID
     * @param noteShardId 笔记分片 ID
     */
    private fun launchInternal(
        activity: FragmentActivity?,
        mime: String?,
        resId: String,
        resName: String,
        hash: String,
        resSize: Long,
        serviceType: Int,
        noteGuid: String?,
        noteName: String?,
        velviTraId: String?,
        noteShardId: String?
    ) {
        // The debug message is built only when debug logging is enabled.
        if (AppLog.isLoggable(Log.DEBUG, null)) {
            AppLog.log(Log.DEBUG, null, null, "EVER_AI:AIChatLauncher launchAIChatInternal resId=$resId, resName=$resName, hash=$hash, fileSize=$resSize, fileName=$resName,noteGuid=$noteGuid,noteName=$noteName, velviTraId=$velviTraId, noteShardId=$noteShardId")
        }

        // Only "PDF" (code 1) and "DOC" (code 2) pass, in any letter case. For example, "pdf"
        // gives 1 and "Doc" gives 2, while "docx", an empty string or null return without a toast
        // or any launch.
        val fileType = when {
            mime.equals("PDF", ignoreCase = true) -> {
                1
            }

            mime.equals("DOC", ignoreCase = true) -> {
                2
            }

            else -> return
        }

        // The activity must be non-null here. The model is built and the activity started only
        // inside the block given to prepareLaunchAI, so nothing below runs unless that block is
        // invoked.
        AiPaywallRemindManager.prepareLaunchAI(activity!!) {
            val resourceInfo = AIParseInfoModel(
                resId,
                resName,
                hash,
                resSize,
                fileType,
                serviceType,
                noteGuid,
                noteName,
                velviTraId,
                noteShardId
            )
            // The parse model travels in the intent under the key "resource_info", and
            // overridePendingTransition(0, 0) switches screens with no animation.
            val context = activity!!
            val intent = Intent(context, PdfAiChatActivity::class.java)
            intent.putExtra("resource_info", resourceInfo)
            context.startActivity(intent)
            context.overridePendingTransition(0, 0)
        }
    }

    /**
     * 从资料库跳转 AI 聊天页面
     *
     * 业务场景：
     * - 用户从云盘文件列表点击文件
     * - 点击 AI 按钮跳转 AI 聊天页面
     *
     * 逻辑：
     * 1. 检查网络状态与同步状态
     * 2. 调用 launchInternal 进入聊天页面
     *
     * @param activity 宿主 Activity
     * @param material 云盘文件
     */
    fun launchFromLibrary(
        activity: FragmentActivity?,
        material: Material
    ) {
        if (AppLog.isLoggable(Log.DEBUG, null)) {
            AppLog.log(Log.DEBUG, null, null, "EVER_AI:AIChatLauncher launchAIChatFromLibrary")
        }

        // 检查网络状态
        if (!NetworkUtil.isNetworkConnected()) {
            ToastUtils.show(R.string.pdf_ai_error_tip_network_unreachable)
            return
        }

        // Only SyncState.SUCCESS counts as ready. Every other sync state stops here with the
        // not-ready toast.
        val isNotReady = material.syncState != SyncState.SUCCESS.id
        if (isNotReady) {
            // 资源未准备好，提示用户
            ToastUtils.show(R.string.txt_tip_resource_not_ready)
            return
        }

        // Null material fields become empty strings. serviceType 1 marks the library source, and
        // the note-only fields stay null.
        launchInternal(
            activity = activity, mime = material.extension,
            resId = material.materialId ?: "", resName = material.name ?: "",
            hash = material.resourceHash ?: "", resSize = material.resourceSize, serviceType = 1,
            noteGuid = null, noteName = null, velviTraId = null, noteShardId = null
        )
    }

    /**
     * 从笔记跳转 AI 聊天页面（Uno/PelteLio CE 层使用）
     *
     * @param activity 当前 Activity 上下文
     * @param noteGuid 笔记唯一标识
     * @param noteTitle 笔记标题
     * @param hash 资源哈希值
     * @param fileSize 文件大小（字节）
     * @param fileName 文件名（不含扩展名）
     * @param mime MIME 类型
     * @param url 资源本地 URL
     * @param velviTraId 空间 ID（协作笔记时使用）
     * @param noteShardId 笔记分片 ID，为空时先查询
     */
    fun launchFromNote(
        activity: FragmentActivity,
        noteGuid: String,
        noteTitle: String,
        hash: String,
        fileSize: Long,
        fileName: String,
        mime: String,
        url: String?,
        velviTraId: String?,
        noteShardId: String?
    ) {
        if (AppLog.isLoggable(Log.DEBUG, null)) {
            AppLog.log(Log.DEBUG, null, null, "EVER_AI:AIChatLauncher launchAIChatFromNote hash=$hash, fileSize=$fileSize, fileName=$fileName, mime=$mime, url=$url, noteShardId=$noteShardId")
        }

        // 1. 检查网络状态
        if (!NetworkUtil.isNetworkConnected()) {
            ToastUtils.show(R.string.pdf_ai_error_tip_network_unreachable)
            return
        }

        // 2. 检查资源是否存在
        val resourcesResult = runCatching {
            // Matches resource rows by note GUID and by the stored hash rendered as lowercase hex
            // against the given hash lowercased, so the hash compares case-insensitively. Column 0
            // is guid and column 1 is usn. runCatching turns a thrown query error into a failure
            // result.
            AccountUtils.accountManager().currentAccount().provider().query(
                ProviderContract.ResourcesTable.CONTENT_URI,
                arrayOf("guid", "usn"),
                "note_guid=? AND lower(hex(hash)) = lower(?)",
                arrayOf(noteGuid, hash), null
            )
        }

        // use closes the cursor. A null cursor leads to neither a launch nor a toast.
        resourcesResult.onSuccess { resourceCursor: Cursor? ->
            resourceCursor?.use { cursor ->
                val resAvailable = when {
                    cursor.count == 0 -> {
                        // 本地没有资源记录：非 file:/// 地址的文件视为可用
                        var isRemoteFile = url?.startsWith("file:///", ignoreCase = true) != true
                        if (!isRemoteFile && !TextUtils.isEmpty(velviTraId)) {
                            // 本地文件且属于协作空间时，以协作笔记查询结果为准
                            if (VelviTraNoteDao().deleteRelated(noteGuid)
                                    .onErrorReturnItem(false)
                                    .blockingFirst(false) == false
                            ) {
                                isRemoteFile = true
                            }
                        }
                        isRemoteFile
                    }

                    else -> cursor.moveToFirst() && cursor.getInt(1) > 0
                }
                // When matching rows exist, the resource is available only if the first row's usn
                // is above 0. For example, usn 0 shows the not-ready toast.
                if (resAvailable) {
                    // An empty shard ID is resolved through QuickNoteHelper's callback before
                    // launching. Both branches pass the note GUID as the resource ID, serviceType
                    // 0, and the MIME type mapped by MimeTypeResolver.fileType.
                    if (TextUtils.isEmpty(noteShardId)) {
                        QuickNoteHelper.resolveShardId(
                            noteGuid,
                            velviTraId
                        ) { shardId ->
                            launchInternal(
                                activity,
                                MimeTypeResolver.fileType(mime),
                                noteGuid,
                                fileName,
                                hash,
                                fileSize,
                                0,
                                noteGuid,
                                noteTitle,
                                velviTraId,
                                shardId
                            )
                        }
                    } else {
                        launchInternal(
                            activity,
                            MimeTypeResolver.fileType(mime),
                            noteGuid,
                            fileName,
                            hash,
                            fileSize,
                            0,
                            noteGuid,
                            noteTitle,
                            velviTraId,
                            noteShardId
                        )
                    }
                } else {
                    ToastUtils.show(R.string.txt_tip_resource_not_ready)
                }
            }
        }

        // A failed query shows the not-ready toast. onSuccess does not run in that case, so the
        // user never gets two toasts.
        if (resourcesResult.exceptionOrNull() != null) {
            ToastUtils.show(R.string.txt_tip_resource_not_ready)
        }
    }
}
