/*
 * Backs a screen for a note that holds an audio recording and a JSON transcript. It finds the
 * media and text resources through the note's app-data keys "mediaHash" and "mediaTextHash", reads
 * them locally or downloads them, and publishes the results through LiveData fields. Background
 * work runs in viewModelScope on the IO dispatcher, so results go out via postValue, while
 * callbacks are switched back to the Main dispatcher. Server task status is adjusted by local
 * quota rules in applyTaskStatusReply and compared against lastStatus, so only changed statuses
 * reach statusLiveData. Polling lives in two jobs, fetchJob and taskJob, which are replaced when
 * restarted and cancelled in onCleared.
 */
package com.obnevio.peltelio.note.presenter

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.core.content.contentValuesOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.alibaba.fastjson.JSON
import com.clj.fastble.utils.EvernoteUtils
import com.evernote.Evernote
import com.evernote.client.EvernoteService
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.DraftResourceLoader
import com.evernote.note.composer.richtext.ce.AttachmentCe
import com.evernote.note.composer.richtext.ce.beans.MNDialogueContent
import com.evernote.note.composer.richtext.ce.beans.MNDialogueData
import com.evernote.note.composer.richtext.ce.beans.MNMediaData
import com.evernote.note.composer.richtext.ce.beans.StatusChangeData
import com.evernote.publicinterface.ProviderContract
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.DraftResourceQueries
import com.evernote.util.AccountUtils
import com.evernote.util.FileUtils2
import com.obnevio.record.api.ServiceProvider
import com.obnevio.record.model.RePolishRequest
import com.obnevio.record.model.Status
import com.obnevio.record.model.TaskStatus
import com.obnevio.record.model.TaskStatusReply
import com.obnevio.record.model.TaskStatusRequest
import com.obnevio.record.model.TaskType
import broadcast.ContentClass
import java.io.File
import java.io.FileDescriptor
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging3.Timber as LogPrinter
import app.lanlevel.MediaHelper
import app.audio.AudioNoteHelper
import org.json.JSONArray
import com.obnevio.peltelio.note.presenter.MNCompletedTasksCache as CompletedTasksCache
import wallet.OrderFormatter as TimeFormatter

/**
 * Extends AndroidViewModel so that getApplication() supplies a context for the network check
 * without holding a screen.
 */
class AiMediaNoteViewModel(application: Application) : AndroidViewModel(application) {

    // region ========== LiveData 状态管理 ==========

    /** 媒体内容数据 */
    val mediaLiveData = MutableLiveData<MNMediaData>()

    /** 对话内容数据 */
    val dialogueLiveData = MutableLiveData<MNDialogueContent>()

    /** 任务状态变更数据 */
    val statusLiveData = MutableLiveData<StatusChangeData>()

    /** 受保护的资源数据 */
    val protectedResourcesLiveData = MutableLiveData<JSONArray>()

    /** 润色状态 */
    val polishStatusLiveData = MutableLiveData<Status>()

    /** 任务状态获取完成信号 */
    val rePolishLiveData = MutableLiveData<Unit>()

    // endregion

    // region ========== 私有成员变量 ==========

    /** 上次任务状态，用于比较变化 */
    private var lastStatus: StatusChangeData? = null

    /** startStatusPolling 启动的协程Job */
    internal var taskJob: Job? = null

    /** 任务状态轮询的协程Job */
    private var fetchJob: Job? = null

    // endregion

    // region ========== 公开API方法 - 数据获取 ==========

    /**
     * 刷新媒体笔记资源数据和对话内容
     */
    fun refreshNoteResources(context: Context, guid: String, contentClass: ContentClass, isLinked: Boolean) {
        // Two independent IO coroutines run side by side here, so the media data and the dialogue
        // data can be posted in either order.
        viewModelScope.launch(Dispatchers.IO) {
            // A null attachment (no mediaHash, or no matching draft resource) posts nothing, and
            // any earlier mediaLiveData value stays in place.
            getMediaAttachment(context, guid, isLinked)?.let { attachment ->
                mediaLiveData.postValue(buildMediaData(attachment, contentClass))
            }
        }

        viewModelScope.launch(Dispatchers.IO) {
            // getOriginalText returns an empty string on every failure path, so an empty result
            // covers both a missing transcript and an unreadable one.
            val originalText = getOriginalText(guid, isLinked)
            if (originalText.isNotEmpty()) {
                // runCatching swallows parse failures, so malformed JSON leaves dialogueLiveData
                // unchanged and posts no error value.
                runCatching { JSON.parseObject(originalText, MNDialogueContent::class.java) }
                    .onSuccess { dialogueLiveData.postValue(it) }
            }
        }

        // This runs in its own coroutine and does not wait for the two jobs above.
        fetchProtectedResources(context, guid, isLinked)
    }

    /** 获取受保护的资源信息 */
    fun fetchProtectedResources(context: Context, guid: String, isLinked: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // buildProtectedResourcesJson resolves both attachments again, which repeats the
                // app-data and draft lookups already done for mediaLiveData.
                val protectedResources = buildProtectedResourcesJson(context, guid, isLinked)
                protectedResourcesLiveData.postValue(protectedResources)
            } catch (e: Throwable) {
                MediaHelper.logError("Failed to fetch protected resources for note $guid", e)
                // On any exception an empty JSONArray is posted, so observers get a value on the
                // failure path too.
                protectedResourcesLiveData.postValue(JSONArray())
            }
        }
    }

    /** 获取任务状态的通用方法 */
    fun fetchTaskStatus(guid: String, isLinked: Boolean, type: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // When offline, no request is made. A note recorded in CompletedTasksCache is
                // reported as FINISHED for both tasks with code 8200; any other note gets a
                // default StatusChangeData.
                if (DisplayUtils.isNetworkUnreachable(getApplication())) {
                    val defaultStatus = if (CompletedTasksCache.isTaskCompleted(guid)) {
                        MediaHelper.logInfo("Task $guid is already completed in cache")
                        StatusChangeData(
                            TaskStatus.FINISHED.value,
                            8200,
                            TaskStatus.FINISHED.value,
                            8200
                        )
                    } else {
                        StatusChangeData()
                    }
                    statusLiveData.postValue(defaultStatus)
                    // lastStatus is set here without going through hasStatusChanged, so the next
                    // online fetch compares against this offline snapshot.
                    lastStatus = defaultStatus
                    // rePolishLiveData is posted on each exit path of this coroutine, including
                    // the error path, so it serves as a "fetch finished" signal and carries no
                    // data.
                    rePolishLiveData.postValue(Unit)
                    return@launch
                }

                val request = TaskStatusRequest(guid, type)
                // A missing token is sent as an empty string, and the request still goes out.
                val userToken = AccountUtils.accountManager().account.info().authToken ?: ""

                // The status endpoint is called synchronously on this IO thread, and any thrown
                // exception lands in the catch below.
                val reply = ServiceProvider.service.taskStatus(userToken, request)
                // applyTaskStatusReply can read the audio duration and run the quota checks, so
                // this step may touch storage and the network again before the comparison.
                val statusChangeData = applyTaskStatusReply(reply, guid, isLinked)

                // An unchanged result is neither reposted nor saved, but the polling decision
                // below still runs for every successful reply.
                if (hasStatusChanged(statusChangeData)) {
                    statusLiveData.postValue(statusChangeData)
                    lastStatus = statusChangeData

                    if (statusChangeData.allTaskFinished()) {
                        // Recording completion lets the offline branch above report this note as
                        // finished on later calls.
                        CompletedTasksCache.markTaskCompleted(guid)
                    }
                }

                rePolishLiveData.postValue(Unit)

                // Polling starts only when at least one task is IN_PROGRESS and neither task is
                // FAIL. For example, convert IN_PROGRESS with polish FAIL stops polling.
                val shouldStartPolling = (statusChangeData.convertStatus == TaskStatus.IN_PROGRESS.value ||
                        statusChangeData.polishStatus == TaskStatus.IN_PROGRESS.value) &&
                        statusChangeData.convertStatus != TaskStatus.FAIL.value &&
                        statusChangeData.polishStatus != TaskStatus.FAIL.value

                if (shouldStartPolling) {
                    // startTaskPolling cancels any previous fetchJob first, so repeated fetches
                    // keep at most one polling job alive.
                    startTaskPolling(guid, isLinked, type)
                } else {
                    stopTaskPolling()
                }

            } catch (e: Throwable) {
                // Any failure, network errors included, posts a default status and stops polling.
                // lastStatus is not touched here, so the next successful fetch is still compared
                // with the last good state.
                MediaHelper.logError("Failed to fetch task status", e)
                val errorStatus = StatusChangeData()
                statusLiveData.postValue(errorStatus)
                rePolishLiveData.postValue(Unit)
                stopTaskPolling()
            }
        }
    }

    /** 获取整体任务状态 */
    fun fetchOverallTaskStatus(guid: String, isLinked: Boolean) {
        // Requests the combined status for the note by passing the OVERALL_TASK type value.
        fetchTaskStatus(guid, isLinked, TaskType.OVERALL_TASK.getValue())
    }

    /** 获取音频时长 */
    fun getAudioDuration(guid: String, isLinked: Boolean): Long {
        // Runs synchronously and may perform server and file IO. Every call made from this class
        // comes from an IO coroutine or from helpers reached from one.
        var duration = 0L
        try {
            // The stored mediaDuration string goes through parseDuration. For example, "125.7"
            // becomes 125, and an unparsable value becomes 0, which triggers the file fallback
            // below.
            getNoteAppData(guid, isLinked, "mediaDuration")?.let { durationStr ->
                duration = parseDuration(durationStr)
            }
        } catch (e: Throwable) {
            MediaHelper.logError("Failed to get audio duration", e)
        }

        // 未记录时长时，从媒体文件中读取
        if (duration == 0L) {
            // Fallback: the duration is read from the audio resource itself, through a content URI
            // built from the user id, the link flag, the note guid and mediaHash.
            var fileDuration = 0L
            try {
                val mediaHash = getNoteAppData(guid, isLinked, "mediaHash")
                if (mediaHash != null) {
                    val uri = ProviderContract.ResourceUriBuilder.build(
                        AccountUtils.accountManager().account.userId,
                        isLinked,
                        guid,
                        mediaHash
                    )
                    val context = Evernote.getAppContext()
                    // Non-IO exceptions from openFileDescriptor are wrapped in an IOException. In
                    // either case the outer catch logs the error and fileDuration stays 0.
                    val parcelFd = try {
                        context.contentResolver.openFileDescriptor(uri, "r")
                    } catch (e: IOException) {
                        throw e
                    } catch (e: Exception) {
                        throw IOException("无法打开资源文件", e)
                    }
                    // use closes the ParcelFileDescriptor after the read. A null descriptor or a
                    // null duration leaves fileDuration at 0.
                    parcelFd?.use { pfd ->
                        val fileDescriptor: FileDescriptor = pfd.fileDescriptor
                        AudioNoteHelper.getDurationByFD(fileDescriptor)?.let { fileDuration = it }
                    }
                }
            } catch (e: Exception) {
                MediaHelper.logError("getDurationByFile failed", e)
            }
            MediaHelper.logInfo("getDurationByFile $fileDuration")
            // The file-based value replaces the stored one even when it is 0, so a result of 0
            // means neither route found a duration.
            duration = fileDuration
        }
        return duration
    }

    /** 获取会议录音开始时间 */
    fun getMeetingAudioStartTime(guid: String, isLinked: Boolean): Long {
        var startTime = 0L
        try {
            // meetingVoiceStartTime is parsed the same way as a duration. A missing key yields 0,
            // because parseDuration maps null to 0.
            startTime = parseDuration(getNoteAppData(guid, isLinked, "meetingVoiceStartTime"))
            MediaHelper.logInfo("Meeting audio start time for note $guid: $startTime")
        } catch (e: Throwable) {
            MediaHelper.logError("Failed to get meeting audio start time", e)
        }
        return startTime
    }

    /**
     * 加载媒体内容，完成后回调结果。
     */
    fun loadMediaContent(
        guid: String,
        isLinked: Boolean,
        contentClass: ContentClass,
        callback: (Boolean) -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // The load is handed to IgnoreCoroutine together with this view model and the
            // callback, on an IO coroutine.
            IgnoreCoroutine(guid, this@AiMediaNoteViewModel, isLinked, contentClass, callback).execute()
        }
    }

    /** 确保指定笔记的音频资源已下载到本地 */
    fun ensureMediaAttachmentDownloaded(
        context: Context,
        guid: String,
        isLinked: Boolean,
        callback: (Boolean, File?) -> Unit
    ) {
        // On each normal path the callback runs on Main, and its boolean is true only when the
        // file it passes exists and has a nonzero length.
        viewModelScope.launch(Dispatchers.IO) {
            val mediaAttachment = getMediaAttachment(context, guid, isLinked)
            if (mediaAttachment == null) {
                MediaHelper.logInfo("No media attachment found for note $guid")
                withContext(Dispatchers.Main) { callback(false, null) }
                return@launch
            }

            // The attachment's binary hash is hex-encoded, because the path lookups and the sync
            // request below take it in that form.
            val hash = EvernoteUtils.bytesToHex(mediaAttachment.mResourceHash)
            // The regular resource path is checked first, then the draft path.
            val localFile = getLocalResourceFile(hash, guid, isLinked)
            if (localFile != null && isFileNonEmpty(localFile)) {
                withContext(Dispatchers.Main) { callback(true, localFile) }
                return@launch
            }

            MediaHelper.logInfo("Downloading media resource: $hash cause not found in local")
            requestSyncResource(guid, hash)

            // After the download request, the file is looked up only at the non-draft path, never
            // at the draft path.
            val downloadedPath = AccountUtils.accountManager().account.getLinkedNotebookProvider()
                .getResourceFilePath(guid, hash, isLinked, false)
            val downloadedFile = File(downloadedPath)
            if (isFileNonEmpty(downloadedFile)) {
                MediaHelper.logInfo("Downloaded media resource: $hash with length ${downloadedFile.length()}")
            } else {
                MediaHelper.logInfo("Failed to download media resource: $hash")
            }

            // The file is passed even when the check fails, so callers must check the boolean
            // before using it.
            withContext(Dispatchers.Main) { callback(isFileNonEmpty(downloadedFile), downloadedFile) }
        }
    }

    // endregion

    // region ========== 公开API方法 - 状态管理 ==========

    /** 检查是否命中付费墙 */
    fun hasPaywall(): Boolean {
        // Goes through getCurrentStatus, so the check falls back to lastStatus, or to a default
        // status, when statusLiveData has no value yet.
        return getCurrentStatus().let { it.hasConvertedPaywall() || it.hasPolishedPaywall() }
    }

    /**
     * 更新说话人名称
     */
    fun updateSpeakerName(
        context: Context,
        guid: String,
        isLinked: Boolean,
        speakerId: Int,
        newName: String,
        callback: (Boolean) -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // LiveData.getValue on a background thread sees only values already delivered. If
                // the dialogue post from refreshNoteResources is still pending, content is null
                // and the update reports false.
                val content = dialogueLiveData.value
                if (content == null) {
                    MediaHelper.logErrorIgnoringCause("Dialogue content is null for note $guid")
                    withContext(Dispatchers.Main) { callback(false) }
                    return@launch
                }

                // Builds a new MNDialogueContent instead of changing the one held by
                // dialogueLiveData. Matching entries are copied with only speakerName replaced;
                // all other entries are reused as they are.
                val updatedContent = MNDialogueContent().apply {
                    this.content = content.content
                    // If dialogueData is null, the copy also has null dialogueData. Every entry
                    // whose speaker equals speakerId is renamed, not just the first one.
                    this.dialogueData = content.dialogueData?.map { data ->
                        if (data.speaker == speakerId) {
                            MNDialogueData().apply {
                                this.speaker = data.speaker
                                this.speakerName = newName
                                this.time = data.time
                                this.content = data.content
                                this.startMs = data.startMs
                                this.endMs = data.endMs
                            }
                        } else {
                            data
                        }
                    }
                }

                // The transcript resource is located through mediaTextHash, the same key that is
                // rewritten with the new hash further down.
                val attachment = getTextAttachment(context, guid, isLinked)
                if (attachment == null) {
                    MediaHelper.logErrorIgnoringCause("Original text attachment not found for note $guid")
                    withContext(Dispatchers.Main) { callback(false) }
                    return@launch
                }

                val updatedJson = JSON.toJSONString(updatedContent)
                MediaHelper.logInfo("Updated dialogue content JSON length: ${updatedJson.length}")

                val saveDir = try {
                    // The edited JSON is written to a Material folder under the account's file
                    // root, and the folder is created if it is absent.
                    val path = AccountUtils.file().rootPath + "/Material/"
                    File(path).apply { if (!isDirectory) mkdirs() }
                    path
                } catch (e: Exception) {
                    e.printStackTrace()
                    ""
                }

                val dir = File(saveDir)
                // Aborts only when the directory is missing and cannot be created.
                if (!dir.exists() && !dir.mkdirs()) {
                    MediaHelper.logErrorIgnoringCause("Failed to create save directory: $saveDir")
                    withContext(Dispatchers.Main) { callback(false) }
                    return@launch
                }

                val fileName = attachment.mFileName
                // Reuses the attachment's file name, so an earlier edited copy of the same
                // resource in that folder is overwritten.
                val savedFile = File(saveDir, fileName).apply {
                    writeText(updatedJson)
                }

                MediaHelper.logInfo("Saved updated content to: ${savedFile.absolutePath}")

                val fileUri = Uri.fromFile(savedFile)
                val mimeType = attachment.mMime
                // The returned bytes become the new resource hash. A null result aborts before the
                // note is touched.
                val hashBytes = FileUtils2.readUriBytes(guid, context, fileUri)

                if (hashBytes == null) {
                    MediaHelper.logErrorIgnoringCause("Failed to calculate MD5 hash for new file")
                    withContext(Dispatchers.Main) { callback(false) }
                    return@launch
                }

                // The draft gets a fresh random guid but keeps the old file name and MIME type, so
                // only its content, length and hash differ from the attachment it replaces.
                val draftResource = DraftResource(fileUri, hashBytes, mimeType).apply {
                    mLength = savedFile.length()
                    mGuid = Evernote.randomUuid()
                    mNoteGuid = guid
                    mFileName = fileName
                }

                val notebookGuid = AccountUtils.accountManager().account.uiHelper.getNotebookGuid(guid, isLinked)
                // A missing notebook guid aborts before any replacement, so the note stays
                // unchanged.
                if (notebookGuid == null) {
                    MediaHelper.logErrorIgnoringCause("Notebook guid not found for note $guid")
                    withContext(Dispatchers.Main) { callback(false) }
                    return@launch
                }

                // For linked notes, the linked notebook guid is used when it is found; otherwise
                // the note's own notebook guid is used.
                val linkedGuid = if (isLinked) {
                    AccountUtils.accountManager().account.uiHelper.getLinkedNotebookGuid(guid)
                } else {
                    null
                }

                val accountInfo = AccountUtils.accountManager().account.info()
                // replaceResource swaps the old text attachment for the draft inside the note.
                DraftResourceLoader(guid, linkedGuid ?: notebookGuid, isLinked, accountInfo)
                    .replaceResource(context, attachment, draftResource)

                MediaHelper.logInfo("Resource replaced successfully for note $guid")

                val newHash = EvernoteUtils.bytesToHex(hashBytes)
                // Updating mediaTextHash after the replacement keeps getOriginalText and
                // getTextAttachment pointing at the new resource. If replaceResource throws,
                // control jumps to the catch before the hash changes.
                updateAppDataEntry(guid, isLinked, "mediaTextHash", newHash)
                MediaHelper.logInfo("Updated AppDataEntry mediaTextHash to: $newHash")

                // markNoteDirty and updateAppDataEntry log their own errors and swallow them, so
                // callback(true) is still reached if either one fails.
                markNoteDirty(guid, isLinked)
                dialogueLiveData.postValue(updatedContent)
                // Rebuilds the protected-resources array so that it reflects the new text
                // resource.
                fetchProtectedResources(context, guid, isLinked)

                withContext(Dispatchers.Main) { callback(true) }

            } catch (e: Throwable) {
                MediaHelper.logError("Failed to update speaker name for note $guid", e)
                withContext(Dispatchers.Main) { callback(false) }
            }
        }
    }

    /** 触发重新润色 */
    fun rePolish(context: Context, guid: String, isLinked: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val mediaAttachment = getMediaAttachment(context, guid, isLinked)
                if (mediaAttachment == null) {
                    MediaHelper.logInfo("No media attachment found for note $guid")
                    // Null is posted both when no media attachment exists and on any exception, so
                    // observers see the same value in both cases.
                    polishStatusLiveData.postValue(null)
                    return@launch
                }

                val resourceHash = EvernoteUtils.bytesToHex(mediaAttachment.mResourceHash)
                val resourceId = mediaAttachment.mGuid
                val fileName = mediaAttachment.mFileName
                // The request's length field is the value from getAudioDuration (0 when unknown),
                // and size is the attachment's byte length truncated to Int.
                val length = getAudioDuration(guid, isLinked)
                val size = mediaAttachment.mLength.toInt()

                val request = RePolishRequest(
                    guid,
                    resourceHash,
                    resourceId,
                    fileName,
                    length,
                    size
                )

                val userToken = AccountUtils.accountManager().account.info().authToken ?: ""
                MediaHelper.logInfo("Calling rePolish API for note: $guid")

                val reply = ServiceProvider.service.rePolish(userToken, request)
                // Only the reply's status is published; the rest of the reply is only logged.
                polishStatusLiveData.postValue(reply.status)
                MediaHelper.logInfo("RePolish API response: $reply")

            } catch (e: Throwable) {
                MediaHelper.logError("Failed to call rePolish API", e)
                polishStatusLiveData.postValue(null)
            }
        }
    }

    // endregion

    // region ========== 状态查询方法 ==========

    /** 获取当前状态，如果没有则返回默认状态 */
    fun getCurrentStatus(): StatusChangeData = statusLiveData.value ?: lastStatus ?: StatusChangeData()

    /** 检查全部任务是否完成 */
    fun allTasksFinished(): Boolean = statusLiveData.value?.allTaskFinished() ?: false

    /** 检查转换任务是否完成 */
    fun isConvertFinished(): Boolean = statusLiveData.value?.convertTaskFinished() ?: false

    // endregion

    // region ========== 生命周期方法 ==========

    /** 开始状态轮询 */
    fun startStatusPolling(guid: String, isLinked: Boolean) {
        // Cancelling first keeps at most one PaywallCheckCoroutine running for this view model.
        taskJob?.cancel()
        // Launched without a dispatcher, so it starts on viewModelScope's Main dispatcher.
        taskJob = viewModelScope.launch {
            PaywallCheckCoroutine(guid, this@AiMediaNoteViewModel, isLinked).execute()
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels both polling jobs when the view model is cleared.
        fetchJob?.cancel()
        taskJob?.cancel()
    }

    // endregion

    // region ========== 私有辅助方法 ==========

    /** 应用任务状态响应到数据对象 */
    private suspend fun applyTaskStatusReply(reply: TaskStatusReply?, guid: String, isLinked: Boolean): StatusChangeData {
        val statusChangeData = StatusChangeData()
        // Starts from a default StatusChangeData and returns it unchanged when the reply is null
        // or not successful. This is the same default used in the offline and error cases.
        if (reply?.status?.isSuccess() != true) return statusChangeData

        // Only TRANSFER and POLISH details are copied, with TRANSFER filling the convert fields.
        // Other task types are ignored, and if a type appears twice, the later entry wins.
        reply.data.detailList.forEach { detail ->
            when (detail.taskType) {
                TaskType.TRANSFER.getValue() -> {
                    statusChangeData.convertStatus = detail.status
                    statusChangeData.convertCode = detail.errorCode
                }
                TaskType.POLISH.getValue() -> {
                    statusChangeData.polishStatus = detail.status
                    statusChangeData.polishCode = detail.errorCode
                }
            }
        }

        // The rules run before the overall check below. A NOT_START set by a quota rule can
        // therefore still be overridden to IN_PROGRESS when the overall status is in progress.
        applyStatusConversionRules(statusChangeData, guid, isLinked)
        // Stores a formatted duration string built from getAudioDuration truncated to Int.
        statusChangeData.audioDuration = TimeFormatter.formatDuration(getAudioDuration(guid, isLinked).toInt())

        // Example: overall IN_PROGRESS with convert FINISHED and polish FAIL becomes IN_PROGRESS
        // for both, which replaces the FAIL and makes fetchTaskStatus start polling.
        if (reply.data.data.status == TaskStatus.IN_PROGRESS.value) {
            if (statusChangeData.polishStatus != TaskStatus.IN_PROGRESS.value &&
                statusChangeData.convertStatus != TaskStatus.IN_PROGRESS.value) {
                statusChangeData.polishStatus = TaskStatus.IN_PROGRESS.value
                statusChangeData.convertStatus = TaskStatus.IN_PROGRESS.value
                MediaHelper.logInfo("Converting polishStatus&convertStatus to IN_PROGRESS, due to overall status in progress")
            }
        }

        MediaHelper.logInfo("Fetch Task status: $statusChangeData")
        return statusChangeData
    }

    /** 应用状态转换规则（时长/笔数校验） */
    private suspend fun applyStatusConversionRules(statusChangeData: StatusChangeData, guid: String, isLinked: Boolean) {
        // A finished conversion is reported as still in progress while polishing runs, so the pair
        // reads as one ongoing job.
        if (statusChangeData.convertStatus == TaskStatus.FINISHED.value &&
            statusChangeData.polishStatus == TaskStatus.IN_PROGRESS.value) {
            MediaHelper.logInfo("Converting convertStatus to IN_PROGRESS due to polishStatus in progress")
            statusChangeData.convertStatus = TaskStatus.IN_PROGRESS.value
        }

        // When the conversion hit a paywall, the duration goes to CheckUserTimeQuotaCoroutine. A
        // true first value resets convert to NOT_START with code 0, and the second value is stored
        // as remainingDuration either way.
        if (statusChangeData.hasConvertedPaywall()) {
            val duration = getAudioDuration(guid, isLinked)
            val timeResult = withContext(Dispatchers.IO) { CheckUserTimeQuotaCoroutine().checkUserTimeQuota(duration) }

            if (timeResult.first) {
                MediaHelper.logInfo("Converting convertStatus to NOT_START due to time quota")
                statusChangeData.convertStatus = TaskStatus.NOT_START.value
                statusChangeData.convertCode = 0
            }
            statusChangeData.remainingDuration = timeResult.second
        }

        // For a polish paywall, a true result from PolishQuotaCheck resets polish to NOT_START
        // with code 0. Unlike the time check, nothing else is stored.
        if (statusChangeData.hasPolishedPaywall()) {
            val needConvert = withContext(Dispatchers.IO) { PolishQuotaCheck() }
            if (needConvert) {
                MediaHelper.logInfo("Converting polishStatus to NOT_START due to times quota")
                statusChangeData.polishStatus = TaskStatus.NOT_START.value
                statusChangeData.polishCode = 0
            }
        }
    }

    /** 检查状态是否有变化 */
    private fun hasStatusChanged(newStatus: StatusChangeData): Boolean {
        // With no previous status, every result counts as a change. Only the four status and code
        // fields are compared, so a change in audioDuration or remainingDuration alone does not
        // count.
        return lastStatus?.let { old ->
            !(old.convertStatus == newStatus.convertStatus &&
              old.convertCode == newStatus.convertCode &&
              old.polishStatus == newStatus.polishStatus &&
              old.polishCode == newStatus.polishCode)
        } ?: true
    }

    /** 启动任务状态轮询 */
    private fun startTaskPolling(guid: String, isLinked: Boolean, type: Int) {
        fetchJob?.cancel()
        // Launched on viewModelScope's Main dispatcher, with startPolling running inside the new
        // fetchJob.
        fetchJob = viewModelScope.launch {
            startPolling(guid, isLinked, type)
        }
    }

    /** 停止任务状态轮询 */
    private fun stopTaskPolling() {
        fetchJob?.cancel()
        // Setting fetchJob to null records that no polling job is active.
        fetchJob = null
    }

    /** 获取笔记AppData值，本地没有时从服务器获取 */
    internal fun getNoteAppData(guid: String, isLinked: Boolean, key: String): String? {
        return try {
            // For mediaHash, a local lookup error is logged at level 6 and treated as missing, so
            // the server lookup still runs. For any other key, a local error falls to the outer
            // catch and returns null without asking the server.
            val data = if (key == "mediaHash") {
                try {
                    AccountUtils.accountManager().account.uiHelper.getAppDataValue(guid, "mediaHash", isLinked)
                } catch (e: Exception) {
                    if (LogPrinter.isLoggable(6, null)) {
                        LogPrinter.log(6, null, e, "获取mediaHash失败, noteGuid=$guid")
                    }
                    null
                }
            } else {
                AccountUtils.accountManager().account.uiHelper.getAppDataValue(guid, key, isLinked)
            }

            // An empty or null local value triggers a synchronous server request, so each lookup
            // of an absent key costs a network round trip.
            if (data.isNullOrEmpty()) fetchResourceHashFromServer(guid, key) else data
        } catch (_: Throwable) {
            // Any other failure returns null, the same result as a key that does not exist.
            null
        }
    }

    /** 从服务器获取笔记AppData值 */
    private fun fetchResourceHashFromServer(guid: String, key: String): String? {
        val context = Evernote.getAppContext()
        // The session is obtained outside the try, so an error while creating it reaches
        // getNoteAppData, whose outer catch turns it into null.
        val session = EvernoteService.getSession(context, AccountUtils.accountManager().account.info())
        return try {
            // Asks the note store for the application data entry stored under key for this note,
            // using the session's token. Errors are logged by class name only and return null.
            session.getSyncConnection().getNoteStore().getNoteApplicationDataEntry(
                session.getAuthenticationToken(),
                guid,
                key
            )
        } catch (e: Throwable) {
            MediaHelper.logErrorIgnoringCause("Failed to get resource hash from server for note $guid, cause: ${e.javaClass.simpleName}")
            null
        }
    }

    /** 标记笔记为脏状态 */
    private fun markNoteDirty(guid: String, isLinked: Boolean) {
        try {
            val account = AccountUtils.accountManager().account
            // Linked notes and regular notes live behind different content URIs, so isLinked
            // selects the table. The affected row count is only logged.
            val rows = if (isLinked) {
                account.getTimeProvider().update(
                    ProviderContract.LinkedNotesContract.CONTENT_URI,
                    contentValuesOf("dirty" to true),
                    "guid =? ",
                    arrayOf(guid)
                )
            } else {
                account.getTimeProvider().update(
                    ProviderContract.NoteDirectUris.CONTENT_URI,
                    contentValuesOf("dirty" to true),
                    "guid =? ",
                    arrayOf(guid)
                )
            }
            MediaHelper.logInfo("更新笔记dirty状态 ${if (rows > 0) "成功" else "失败"}, noteGuid=$guid")
        } catch (t: Throwable) {
            MediaHelper.logError("更新笔记dirty状态异常, noteGuid=$guid", t)
        }
    }

    /** 更新AppDataEntry值 */
    private fun updateAppDataEntry(guid: String, isLinked: Boolean, key: String, value: String) {
        try {
            val account = AccountUtils.accountManager().account
            // Updates the existing entry matched by both guid and key. When no row matches,
            // nothing is inserted, and only the log shows the failure.
            val rows = if (isLinked) {
                account.getTimeProvider().update(
                    ProviderContract.LinkedAppDataEntry.CONTENT_URI,
                    contentValuesOf("value" to value),
                    "guid =? AND key=?",
                    arrayOf(guid, key)
                )
            } else {
                account.getTimeProvider().update(
                    ProviderContract.AppDataEntry.CONTENT_URI,
                    contentValuesOf("value" to value),
                    "guid =? AND key=?",
                    arrayOf(guid, key)
                )
            }
            MediaHelper.logInfo("更新笔记AppDataEntry ${if (rows > 0) "成功" else "失败"}, key=$key, value=$value")
        } catch (t: Throwable) {
            MediaHelper.logError("更新笔记AppDataEntry异常, noteGuid=$guid, key=$key", t)
        }
    }

    /** 请求同步资源 */
    private fun requestSyncResource(guid: String, hash: String) {
        // Requests the download of a single resource by its hex hash, passing true as the last
        // flag.
        AccountUtils.accountManager().account.getLinkedNotebookProvider().downloadResources(guid, listOf(hash), true)
    }

    /** 获取本地资源文件 */
    private fun getLocalResourceFile(hash: String, guid: String, isLinked: Boolean): File? {
        // Non-draft files take priority; the draft path is tried only when the regular file is
        // missing or empty.
        val nonDraftPath = AccountUtils.accountManager().account.getLinkedNotebookProvider()
            .getResourceFilePath(guid, hash, isLinked, false)
        val nonDraftFile = File(nonDraftPath)
        if (isFileNonEmpty(nonDraftFile)) {
            MediaHelper.logInfo("${nonDraftFile.name} exists with length ${nonDraftFile.length()} by nonDraft")
            return nonDraftFile
        }

        val draftPath = AccountUtils.accountManager().account.getLinkedNotebookProvider()
            .getDraftResourceFilePath(guid, hash, isLinked, false)
        val draftFile = File(draftPath)
        if (isFileNonEmpty(draftFile)) {
            MediaHelper.logInfo("${draftFile.name} exists with length ${draftFile.length()} by draft")
            return draftFile
        }

        // Null means neither location holds a non-empty file.
        return null
    }

    /** 获取媒体附件 */
    fun getMediaAttachment(context: Context, guid: String, isLinked: Boolean): AttachmentCe? {
        // createTextAttachment is called with mediaHash here and with mediaTextHash in
        // getTextAttachment; the hash alone decides which resource is returned.
        return try {
            val mediaHash = getNoteAppData(guid, isLinked, "mediaHash")
            // getNoteAppData has already asked the server when the local value was empty, so an
            // empty result here means there is no hash on either side, or the lookup failed.
            if (mediaHash.isNullOrEmpty()) {
                MediaHelper.logInfo("No media hash found for note $guid when getting attachment")
                null
            } else {
                createTextAttachment(context, guid, mediaHash, isLinked)
            }
        } catch (t: Throwable) {
            MediaHelper.logError("Failed to get media attachment for note $guid", t)
            null
        }
    }

    /** 获取文本附件 */
    private fun getTextAttachment(context: Context, guid: String, isLinked: Boolean): AttachmentCe? {
        return try {
            val textHash = getNoteAppData(guid, isLinked, "mediaTextHash")
            if (textHash.isNullOrEmpty()) {
                MediaHelper.logInfo("No media text hash found for note $guid when getting attachment")
                null
            } else {
                createTextAttachment(context, guid, textHash, isLinked)
            }
        } catch (t: Throwable) {
            MediaHelper.logError("Failed to get text attachment for note $guid", t)
            null
        }
    }

    /** 获取原始文本 */
    internal fun getOriginalText(guid: String, isLinked: Boolean): String {
        return try {
            val mediaTextHash = getNoteAppData(guid, isLinked, "mediaTextHash")
            if (mediaTextHash.isNullOrEmpty()) {
                MediaHelper.logInfo("No media text hash found for note $guid when getting original text")
                return ""
            }

            // Local files are read first. A download is requested only when neither the regular
            // file nor the draft file has content.
            getLocalResourceFile(mediaTextHash, guid, isLinked)?.readText()
                ?: downloadOriginalText(guid, mediaTextHash, isLinked)

        } catch (t: Throwable) {
            MediaHelper.logError("Failed to get original text for note $guid", t)
            ""
        }
    }

    /** 下载原始文本 */
    private fun downloadOriginalText(guid: String, mediaTextHash: String, isLinked: Boolean): String {
        // The path is computed before the sync request and read right after it. A missing or empty
        // file gives an empty string.
        val path = AccountUtils.accountManager().account.getLinkedNotebookProvider()
            .getResourceFilePath(guid, mediaTextHash, isLinked, false)

        MediaHelper.logInfo("Downloading text resource ${path.substringAfterLast("/")} cause not found in local")
        requestSyncResource(guid, mediaTextHash)

        val downloadedFile = File(path)
        return if (isFileNonEmpty(downloadedFile)) {
            MediaHelper.logInfo("Text resource ${downloadedFile.name} exists with length ${downloadedFile.length()} after download")
            downloadedFile.readText()
        } else {
            MediaHelper.logInfo("Text resource ${path.substringAfterLast("/")} not found after download")
            ""
        }
    }

    /** 构建受保护的资源JSON */
    private fun buildProtectedResourcesJson(context: Context, guid: String, isLinked: Boolean): JSONArray {
        // listOfNotNull drops any attachment that cannot be resolved, so the array may hold zero,
        // one or two entries.
        val attachments = listOfNotNull(
            getMediaAttachment(context, guid, isLinked),
            getTextAttachment(context, guid, isLinked)
        )

        return JSONArray().apply {
            attachments.forEach { attachment ->
                put(
                    org.json.JSONObject(attachment.toJson(
                        EvernoteUtils.bytesToHex(attachment.mResourceHash),
                        isLinked,
                        false,
                        true,
                        true
                    ).toString())
                )
            }
        }
    }

    /** 解析时长字符串 */
    private fun parseDuration(duration: String?): Long {
        // Example: "3000" parses as the double 3000.0 and becomes 3000, "12.9" is truncated to 12,
        // and "abc" fails both parses and gives 0.
        if (duration.isNullOrEmpty()) {
            return 0L
        }
        return duration.toDoubleOrNull()?.toLong()
            ?: duration.toLongOrNull()
            ?: 0L
    }

    /** 构建媒体数据 */
    internal fun buildMediaData(attachment: AttachmentCe, data: ContentClass): MNMediaData {
        // filesize is the attachment's length truncated to Int, and title is the attachment's file
        // name.
        return MNMediaData(
            id = attachment.mGuid,
            noteId = attachment.mNoteGuid,
            hash = EvernoteUtils.bytesToHex(attachment.mResourceHash),
            filesize = attachment.mLength.toInt(),
            contentClass = data.contentClass,
            title = attachment.mFileName
        )
    }

    /** 根据资源Hash创建附件 */
    private fun createTextAttachment(context: Context, guid: String, mediaHash: String, isLinked: Boolean): AttachmentCe? {
        return try {
            val account = AccountUtils.accountManager().account
            // The hash is lowercased for the draft-resource query, but the original casing is kept
            // for the resource URI below.
            val loweredHash = mediaHash.lowercase(Locale.ROOT)

            // Only the first draft resource matching the hash is used; no match gives a null
            // attachment.
            val draftResource: DraftResource? = DraftResourceQueries.queryDraftResourcesByHashes(
                account,
                guid,
                isLinked,
                listOf(loweredHash),
                DraftResourceConverter(isLinked)
            ).firstOrNull()

            // The draft's URI is replaced with a provider resource URI before the draft is wrapped
            // in an AttachmentCe.
            draftResource?.apply {
                setUri(
                    ProviderContract.ResourceUriBuilder.build(
                        AccountUtils.accountManager().account.userId,
                        isLinked,
                        guid,
                        mediaHash
                    )
                )
            }?.let { resource ->
                AttachmentCe(context, 0, null, resource, true)
            }
        } catch (t: Throwable) {
            MediaHelper.logError("Failed to create attachment for note $guid", t)
            null
        }
    }

    /** 检查文件是否非空 */
    internal fun isFileNonEmpty(file: File): Boolean = file.exists() && file.length() > 0

    // endregion

}
