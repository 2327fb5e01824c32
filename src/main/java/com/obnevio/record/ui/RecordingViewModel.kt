package com.obnevio.record.ui

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.annotation.Keep
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.audio.AudioNoteCreator
import app.audio.AudioNoteHelper
import app.speech.RecognitionType
import com.evernote.android.edam.EdamEncoder
import com.evernote.note.composer.draft.NoteCreator
import com.evernote.share.ShareHelper
import com.evernote.util.AccountUtils
import com.evernote.util.FileUtils2
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.bindmobile.fragment.DispatchRunnable
import com.obnevio.main.activity.MainActivityTask
import com.obnevio.record.service.ForegroundRecordingService
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.wallet.request.param.NewRequestParams
import com.obnevio.websocket.bean.WebSocketConnectStatusBean
import com.obnevio.websocket.bean.WebSocketReceiveRealTimeBean
import com.obnevio.websocket.realtimeservice.RealTimeWebSocketService
import device.DeviceInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging3.Timber as Logger
import java.io.File
import java.util.UUID
import kotlin.jvm.internal.Ref

/**
 * 录音 ViewModel: drives the bound ForegroundRecordingService (start, pause/resume, finish), keeps
 * the unfinished-recording keys that AudioNoteHelper recovers from, saves the audio as a note
 * (its guid is the recording uuid), runs the meeting AI processing and queries the remaining
 * transcription time.
 */
class RecordingViewModel(application: Application) : AndroidViewModel(application) {

    private val mutableTranscript = MutableLiveData<String?>()
    val transcriptLiveData: LiveData<String?> get() = mutableTranscript

    private val mutableTranscribeAvailable = MutableLiveData<Boolean>()
    val transcribeAvailableLiveData: LiveData<Boolean> get() = mutableTranscribeAvailable

    /** true while paused. */
    private val mutableRecordingState = MutableLiveData<Boolean>()
    val recordingStateLiveData: LiveData<Boolean> get() = mutableRecordingState

    private val mutableToast = MutableLiveData<String>()
    val toastLiveData: LiveData<String> get() = mutableToast

    /** The saved note's guid, or "" when saving failed (the recording then stays for recovery). */
    private val mutableSaveResult = MutableLiveData<String?>()
    val saveResultLiveData: LiveData<String?> get() = mutableSaveResult

    /** The latest recognized sentence. */
    private val mutableSegmentText = MutableLiveData<String?>()
    val segmentLiveData: LiveData<String?> get() = mutableSegmentText

    /** State of the background requests (meeting processing, remaining time). */
    internal val mutableSegment = MutableLiveData<PolishState>()

    /** After a save: true with the recording's body hash and size, which the polish screen is opened with. */
    private val mutablePolish = MutableLiveData<Pair<Boolean, AudioFileInfo2?>>()
    val polishLiveData: LiveData<Pair<Boolean, AudioFileInfo2?>> get() = mutablePolish

    internal val mutableCreateNoteResult = MutableLiveData<Pair<Boolean, String>>()
    val createNoteResultLiveData: LiveData<Pair<Boolean, String>> get() = mutableCreateNoteResult

    /** Longest recording in milliseconds, from the remaining transcription time. */
    internal var maxStreamMode: Int = 300000

    /** The recording's draft id: the saved note's guid and the transcription session's guid. */
    internal var uuid: String = UUID.randomUUID().toString()

    internal var transcribeSession: RealTimeWebSocketService.LocalBinder? = null

    var notebookGuid: String? = null
        private set

    private var isMeeting = false
    private var recordingService: ForegroundRecordingService? = null
    private var voiceStartTime = 0L
    private var processParams: MeetingNoteProcessParams? = null
    private val finishedSentences = StringBuilder()
    private var webSocketConnection: WebSocketServiceConnection? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    /** 1: not started, 2: recording, 3: paused (the recorder's states). */
    val recordingMode: Int
        get() = recordingService?.state ?: 1

    fun setMeetingMode(meeting: Boolean) {
        isMeeting = meeting
    }

    fun setNotebookGuid(guid: String?) {
        notebookGuid = guid
    }

    fun setRecordingService(service: ForegroundRecordingService?) {
        recordingService = service
    }

    fun setProcessParams(params: MeetingNoteProcessParams) {
        processParams = params
    }

    fun clearPendingUpload() {
        processParams = null
    }

    /**
     * Sends the stored meeting note to AI processing with the picked summary template and
     * language; the result comes through createNoteResultLiveData.
     */
    fun createPendingNote(templateGuid: String?, language: String?) {
        val params = processParams
        if (params == null) {
            mutableCreateNoteResult.postValue(Pair(false, "未知错误"))
            return
        }
        processParams = null
        viewModelScope.launch(Dispatchers.IO) {
            processMeetingNote(this@RecordingViewModel, params.voiceStartTime, params.noteGuid,
                params.voiceHash, params.resourceGuid, params.title, params.duration, params.size,
                templateGuid ?: "", language ?: "")
        }
    }

    fun fetchRemainingTime(callback: (Long) -> Unit) {
        queryRemainingTranscribeTime(this, callback)
    }

    /** The remaining transcription time in seconds, as WalletManager asks for it. */
    internal fun fetchTranscriptionAvailableTime(callback: (Int) -> Unit) {
        val info = AccountUtils.accountManager().account.info()
        val request = ShareHelper.createAuthRequest("auth", info.authToken())
        request.addHeader("User-Agent", DeviceInfo.getUserAgent())
        request.url(info.serviceUrl() + "/third/voice/api/voice/getAvailableTime")
        request.json(true)
        request.body(Gson().toJson(NewRequestParams(), NewRequestParams::class.java))
        request.execute(TranscriptionTimeCallback(callback, this))
    }

    fun startRecording(fileName: String) {
        val service = recordingService ?: return
        try {
            service.startRecording(fileName, { mutableToast.postValue(getString(R.string.recording_toast_record_failed)) },
                { mainHandler.post(MainActivityTask(this, 2)) }, 0L, if (isMeeting) 0 else maxStreamMode)
        } catch (e: Exception) {
            Logger.log(6, null, e, "RecordingViewModel startRecording failed")
            mutableToast.postValue(getString(R.string.recording_toast_record_failed))
            return
        }
        voiceStartTime = System.currentTimeMillis()
        saveRecordingState()
        mutableRecordingState.postValue(false)
        if (!isMeeting) {
            RxBus.getDefault().register(this)
            webSocketConnection = WebSocketServiceConnection(this).also {
                RealTimeWebSocketService.bindService(RecognitionType.AUDIO_TRANSCRIPTION.value, uuid, getApplication(), it)
            }
        }
    }

    /** Pauses a running recording and resumes a paused one (the service's names are the other way round). */
    fun toggleRecording() {
        val service = recordingService ?: return
        when (service.state) {
            2 -> {
                service.stopRecording()
                mutableRecordingState.postValue(true)
            }
            3 -> {
                service.pauseRecording()
                mutableRecordingState.postValue(false)
            }
        }
    }

    /** Ends the recording without saving it; its file and keys stay for AudioNoteHelper unless the caller removed them. */
    fun stopRecording() {
        stopTranscription()
        val service = recordingService ?: return
        if (service.state == 2 || service.state == 3) {
            service.finishRecording()
        }
    }

    fun stopAndSaveAudio() {
        stopTranscription()
        val file = recordingService?.finishRecording()
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val info = saveAudioNote(file!!)
                // Posted before the save result, so the recorder opens the polish screen before it closes.
                mutablePolish.postValue(Pair(true, info))
                mutableSaveResult.postValue(uuid)
            } catch (e: Exception) {
                Logger.log(6, null, e, "RecordingViewModel 保存录音笔记失败")
                mainHandler.post(DispatchRunnable(this@RecordingViewModel, 1))
            }
        }
    }

    private fun saveAudioNote(file: File): AudioFileInfo2 {
        val context = getApplication<Application>()
        val duration = AudioNoteHelper.getAudioDuration(file) ?: throw IllegalStateException("no audio in $file")
        val fileHash = EdamEncoder.bytesToHex(FileUtils2.computeMd5(file, ByteArray(8192), null, false))
        AudioNoteHelper.createEmptyEnmlFile(context, uuid)
        val account = AccountUtils.defaultAccount()
        NoteCreator(context, notebookGuid, false, true,
            AudioNoteCreator(uuid, isMeeting, Ref.ObjectRef<String>().apply { element = fileHash }, duration,
                voiceStartTime, context, file, account), account)
            .saveDone()
        return AudioFileInfo2(fileHash, file.length())
    }

    fun onMaxDurationReached() {
        mutableToast.value = getString(R.string.recording_toast_max_duration)
        stopAndSaveAudio()
    }

    fun onResume() {
        val state = recordingService?.state ?: return
        if (state == 2 || state == 3) {
            mutableRecordingState.value = state == 3
        }
    }

    fun onStop() {
        if (recordingMode != 1) {
            saveRecordingState()
        }
    }

    /** The keys AudioNoteHelper reads to turn an interrupted recording into a note. */
    private fun saveRecordingState() {
        val path = recordingService?.getRecordingPath() ?: return
        AccountUtils.defaultAccount().statsTracker.preferences.edit()
            .putString("recording_uuid", uuid)
            .putString("recording_file_path", path)
            .putLong("recording_start_time", voiceStartTime)
            .putBoolean("recording_meeting", isMeeting)
            .apply()
    }

    private fun stopTranscription() {
        val connection = webSocketConnection ?: return
        webSocketConnection = null
        transcribeSession?.stopRecording()
        transcribeSession = null
        RxBus.getDefault().unregister(this)
        RealTimeWebSocketService.unbind(getApplication(), connection)
    }

    @Keep
    @RxBusSubscribe
    fun onTranscribeStatus(bean: WebSocketConnectStatusBean) {
        mutableTranscribeAvailable.postValue(bean.status)
    }

    /** Final sentences are kept; the open one is shown after them until it is final. */
    @Keep
    @RxBusSubscribe
    fun onTranscribeResult(bean: WebSocketReceiveRealTimeBean) {
        var open = ""
        bean.segmentList?.forEach { segment ->
            if (segment.finalStatus) finishedSentences.append(segment.result) else open = segment.result
            mutableSegmentText.postValue(segment.result)
        }
        mutableTranscript.postValue(finishedSentences.toString() + open)
    }

    override fun onCleared() {
        super.onCleared()
        stopTranscription()
    }

    private fun getString(id: Int): String = getApplication<Application>().getString(id)

    companion object {
        /** Runs on the main thread after a failed save: the screen closes, the recording is recovered later. */
        fun onSaveFailed(viewModel: RecordingViewModel) {
            viewModel.mutableToast.value = viewModel.getString(R.string.recording_toast_save_failed)
            viewModel.mutableSaveResult.value = ""
        }
    }
}
