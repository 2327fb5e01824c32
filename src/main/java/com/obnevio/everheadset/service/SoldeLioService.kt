/*
 * Runs one device recording session as an Android service. It starts, pauses, resumes and ends
 * audio capture through AudioRecordManager, counts elapsed time with a one-second timer, and
 * reports progress to the UI as RxBus events. When real-time translation is enabled and the
 * network is reachable, it binds SoldeLioRealtimeWebSocketService and queues audio chunks on
 * SoldeLioSyncController. Recognition segments arriving over RxBus are folded into a list of
 * TranslateText entries, and finished entries can be sent off for translation. Ending a recording
 * sends a stop byte to the device, stops capture, imports the mp3 into the material library and
 * then stops the service; callers must go through startRecordService so onStartCommand sets the
 * record name first.
 */
package com.obnevio.everheadset.service

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Binder
import android.os.IBinder
import android.text.TextUtils
import androidx.annotation.Keep
import app.service.binding.EmptyServiceConnection
import com.evernote.Evernote
import com.evernote.audio.TimeFormat
import com.evernote.task.ui.fragment.DelegatingObservableOnSubscribe
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.evernote.util.FileUtils2
import com.evernote.util.NotificationUtil
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.everheadset.SoldeLioCommandAck
import com.obnevio.everheadset.SoldeLioCommandService
import com.obnevio.everheadset.SoldeLioManager
import com.obnevio.everheadset.SoldeLioIntHolder as SoldeLioState
import com.obnevio.everheadset.SoldeLioSyncController
import com.obnevio.everheadset.SoldeLioUtils
import com.obnevio.everheadset.audio.AudioRecordManager
import com.obnevio.everheadset.bean.RXRecordEvent
import com.obnevio.everheadset.bean.RecordEventType
import com.obnevio.everheadset.bean.WaveData
import com.obnevio.everheadset.bean.websocket.SoldeLioWebSocketConnectStatusBean
import com.obnevio.everheadset.bean.websocket.SoldeLioWebSocketReceiveBean
import com.obnevio.everheadset.bean.websocket.SoldeLioWebSocketReceiveBean.Segment
import com.obnevio.everheadset.floatwindow.FloatWindowRegistry
import com.obnevio.everheadset.floatwindow.FloatWindowType
import com.obnevio.everheadset.helper.SoldeLioHelper
import com.obnevio.everheadset.translate.TranslateType
import com.obnevio.everheadset.ui.SoldeLioCoreActivity
import com.obnevio.everscan.note.EverScanLibrary
import com.obnevio.everscan.note.LibraryImportCallback
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.TranslateText
import com.obnevio.library.http.LibrarySyncService
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.utils.AccountPrefs
import soldelio.control.SoldeLioController
import control.ServiceStateListener
import either.Either
import io.reactivex.Observable
import rx.android.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import logging3.Timber as Logger
import marker.pen.RalveRixType
import app.speech.RecognitionType
import com.obnevio.rxbus.RxBus
import java.io.File
import java.util.ArrayList
import java.util.LinkedList
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Implements ServiceStateListener so that SoldeLioManager, which this service registers with in
 * onCreate, can end the recording through onStateChange.
 */
class SoldeLioService : Service(), ServiceStateListener {
    /**
     * Decides whether a timer tick adds to the duration; recordingActive carries the same on/off
     * state as an AtomicBoolean, which the volume callback and the segment handler read.
     */
    private var recording: Boolean = false
    /**
     * Wall-clock time of the latest pause; resumeRecord adds the time elapsed since then to
     * totalPauseTime.
     */
    private var pauseStartTime: Long = 0

    /**
     * The one-second tick created by startRecord; it is disposed only in onDestroy.
     */
    private var timerDisposable: Disposable? = null
    /**
     * Both are set up by connectRealtime and cleared by disconnectRealtime; the binder is assigned
     * only when the websocket service actually connects, so it can be null while realtimeActive is
     * true.
     */
    private var realtimeConnection: EmptyServiceConnection? = null
    private var realtimeBinder: SoldeLioRealtimeWebSocketService.LocalBinder? = null

    /**
     * 开始录音
     */
    fun startRecord() {
        // When the app is in the background, the audio detail screen is opened before capture
        // starts.
        if (!Evernote.isForeground()) {
            SoldeLioCoreActivity.launchAudioDetail(this)
        }

        // Capture must be prepared with its callbacks before it is started: data chunks go to the
        // sync controller, volume samples become wave events, and the stop callback only logs.
        AudioRecordManager.prepareRecording(recordName, audioDataCallback, stopCallback, volumeCallback)
        AudioRecordManager.startRecording()

        // This call does nothing when real-time translation is off, a connection is already
        // active, or the network is unreachable; recording then continues without recognition.
        connectRealtime(currentEquipmentId(), recordMode, language)

        recording = true
        recordingActive.set(true)
        // recordStartTime is the origin from which addMark measures its offsets.
        recordStartTime = System.currentTimeMillis()
        // The timer fires every second after an initial one-second delay and runs on the main
        // thread. The duration grows only on ticks where recording is true, so paused time is
        // skipped at one-second resolution.
        timerDisposable = Observable.interval(1000, 1000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "[EVER_BUDS] - 计时 $recording")
                }
                // Example: after 65 counted ticks, recordingDuration is 65000 and the posted
                // string is the hour-formatted form of 65 seconds.
                if (recording) {
                    recordingDuration += 1000
                    val parseTime = TimeFormat.WITH_HOURS.getTimeString((recordingDuration / 1000).toInt())
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "[EVER_BUDS] - 当前时间为 $parseTime")
                    }
                    RxBus.getDefault()
                        .post(RXRecordEvent(parseTime, RecordEventType.CHANGE_RECORD_TIME))
                }
            }
    }


    /**
     * Mark offsets in milliseconds, measured from the start with pauses removed; they are passed
     * to the library import and checked against each segment's time range.
     */
    private var markTimes = arrayListOf<Long>()

    /**
     * Sum of all pause gaps in milliseconds, subtracted in addMark.
     */
    private var totalPauseTime: Long = 0

    /**
     * Begin time of the segment that opened the current combined entry; mergeSegment uses it as
     * the begin time of the merged result.
     */
    private var lastSegmentBeginTime = 0L
    /**
     * startNewSegment sets this to true and mergeSegment sets it to false.
     * receiveTranslationResult appends a new TranslateText when it is true and replaces the last
     * one when it is false.
     */
    internal var appendMode: Boolean = true

    /**
     * Holds the accumulated text of the combined entry currently being built.
     */
    private val translationBuffer = StringBuffer()

    /**
     * 结束录音
     */
    fun endRecord() {
        // This guard means only the first call does any work; stopped is set to true below and
        // never set back, so each service instance ends at most one recording.
        if (stopped) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[EVER_BUDS] - recordingService had already stopped")
            }
            return
        }
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[EVER_BUDS] - endRecord")
        }
        // The stop command byte depends on the file type: -128 for type 1, otherwise -125.
        // receiveSoldeLioCmd recognizes the same two values.
        val command: Byte = if (SoldeLioUtils.getFileTypeCode(recordName) == 1) {
            (-128).toByte()
        } else {
            (-125).toByte()
        }
        // Sent as SoldeLioCommandService.sendByteCommand sends every byte command: a foreground
        // service from Android 8 on; in the background a failed start is caught and logged, so
        // the rest of the shutdown still runs.
        SoldeLioCommandService.sendByteCommand(this, command, 1)

        // Audio data is paused first; the full capture stop follows later, after the realtime link
        // has been dropped.
        AudioRecordManager.pauseAudioData()

        stopped = true
        // Hides the floating record window.
        FloatWindowRegistry.getWindow(FloatWindowType.RECORD)
            .hide()

        recording = false
        recordingActive.set(false)
        // Clears the reconnect state so that a stale offset or pending flag cannot shift or split
        // later segments.
        transferPending = false
        transferTimeOffset = 0L

        // The realtime link is torn down before capture stops; this also stops the sync
        // controller.
        disconnectRealtime()

        AudioRecordManager.stopRecording()
        // The final save imports the file into the library and ends the service in every outcome.
        // An empty file or a zero duration posts RECORD_FILE_ERROR instead.
        saveRecording(true)

        // translateTexts itself is kept here; it is cleared only in onDestroy.
        translateType = TranslateType.UNDEFINED.type
        pendingQueue.clear()

    }

    /**
     * 恢复录音
     */
    fun resumeRecord() {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[EVER_BUDS] - resumeRecord")
        }
        // Restarts the audio data flow that pauseRecord halted.
        AudioRecordManager.resumeAudioData()

        recording = true
        recordingActive.set(true)
        // Reconnects recognition, because pauseRecord dropped the realtime link.
        connectRealtime(currentEquipmentId(), recordMode, language)

        // Adds the length of this pause. Example: paused at 10000 and resumed at 13500 adds 3500
        // ms.
        totalPauseTime += System.currentTimeMillis() - pauseStartTime
    }

    /**
     * Set when the websocket reports a connection, so the next segment starts a new entry. The
     * offset is the recording duration at that moment and is added to every later segment's times.
     */
    private var transferPending = false
    private var transferTimeOffset = 0L

    /**
     * 暂停录音
     */
    fun pauseRecord() {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[EVER_BUDS] - pauseRecord")
        }

        AudioRecordManager.pauseAudioData()

        recording = false
        recordingActive.set(false)
        // The realtime link is closed while paused; resumeRecord opens a new one.
        disconnectRealtime()

        pauseStartTime = System.currentTimeMillis()
    }

    /**
     * 记录标记
     */
    fun addMark() {

        // Example: start at 1000000, 4000 ms paused in total, mark pressed at 1030000, giving an
        // offset of 26000.
        markTimes.add(System.currentTimeMillis() - (recordStartTime + totalPauseTime))

    }

    fun getRecordingTimeString(): String {
        // Derived from the same counter the timer posts, so it matches the most recent tick.
        return TimeFormat.WITH_HOURS.getTimeString((recordingDuration / 1000).toInt())
    }

    /**
     * 当前录音记录集合
     */
    fun getTranslateTexts(): List<TranslateText> {
        // Returns the live list rather than a copy, so later segment updates show up in it.
        return translateTexts
    }

    /**
     * Makes a temporary, non-library save, unless the stored temporary material already points at
     * this recording's mp3 path.
     */
    fun saveTempMaterial() {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[EVER_BUDS] - saveTempMaterial")
        }
        val tempMaterial = SoldeLioUtils.getTempMaterial()
        // Replaces "opus" case-insensitively everywhere in the name; for example, "a.opus" becomes
        // "a.mp3".
        val recordingFileName = recordName.replace("opus", "mp3", true)
        val recordingFolder = try {
            val folderPath = "${AccountUtils.file().rootPath()}/Material/"
            val folder = File(folderPath)
            if (!folder.isDirectory) {
                folder.mkdirs()
            }
            folderPath
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        val recordingFilePath = File(recordingFolder, recordingFileName).path
        // Only the path is compared, so a temporary material from another recording triggers a new
        // temporary save.
        if (tempMaterial?.getPathInfo()?.path != recordingFilePath) {
            saveRecording(false)
        }
    }

    /**
     * 保存录音信息
     */
    private fun saveRecording(saveToMaterial: Boolean) {
        // Builds the path the same way saveTempMaterial does; the two must stay in step for the
        // path comparison there to hold.
        var recordingFileName = recordName.replace("opus", "mp3", true)
        var recordingFolder = try {
            val folderPath = "${AccountUtils.file().rootPath()}/Material/"
            val folder = File(folderPath)
            if (!folder.isDirectory) {
                folder.mkdirs()
            }
            folderPath
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        val recordingFilePath = File(recordingFolder, recordingFileName).path
        if (Logger.isLoggable(3, null)) {
            Logger.log(
                3,
                null,
                null,
                "[EVER_BUDS] - record path:$recordingFilePath \n name $recordName \n saveToMaterial $saveToMaterial"
            )
        }
        val duration = recordingDuration

        val fileLength = FileUtils2.getFileLength(recordingFilePath)

        // A missing path, an empty or absent file, or a zero duration stops the save. Only the
        // final save reports this and ends the service; a temporary save just returns.
        if (TextUtils.isEmpty(recordingFilePath) || fileLength <= 0 || duration == 0L) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(
                    3,
                    null,
                    null,
                    "[EVER_BUDS] - saveToMaterial error  fileLength : $fileLength duration : $recordingDuration"
                )
            }
            if (saveToMaterial) {
                RxBus.getDefault()
                    .post(RXRecordEvent(null, RecordEventType.RECORD_FILE_ERROR))
                endService()
            }
            return
        }
        // The creation time is parsed from the record name.
        val createTime = SoldeLioUtils.parseCreateTime(recordName)
        // Mark offsets and the recognized text travel with the file; saveToMaterial chooses
        // between a final library entry and a temporary one.
        EverScanLibrary.instance
            .importFile(
                recordingFilePath,
                "audio/mpeg",
                RalveRixType.SoldeLio.type,
                markTimes,
                translateTexts,
                createTime,
                saveToMaterial,
                object : LibraryImportCallback {
                    override fun onImported(importedMaterial: Material) {
                        if (saveToMaterial) {
                            if (Logger.isLoggable(3, null)) {
                                Logger.log(3, null, null, "[EVER_BUDS] - saveToMaterial--->$importedMaterial ")
                            }

                            // For a final save, the imported material is run through
                            // DelegatingObservableOnSubscribe with this service and 1 on the io
                            // scheduler, and the result is handled on the main thread.
                            Observable.create(
                                DelegatingObservableOnSubscribe(importedMaterial, this@SoldeLioService, 1)
                            )
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    // On a Right result, the manager's material is set only while
                                    // the app is in the foreground, library sync starts, and
                                    // STOP_RECORD carries the material to listeners.
                                    if (it is Either.Right<*>) {
                                        val uploadState = (it.b as Int)
                                            .toInt()
                                        if (Evernote.isForeground()) {
                                            SoldeLioManager.getInstance().material = importedMaterial
                                        }
                                        LibrarySyncService.startSync()
                                        RxBus.getDefault().post(
                                            RXRecordEvent(
                                                importedMaterial,
                                                RecordEventType.STOP_RECORD
                                            )
                                        )
                                    }
                                    // On a Left result, the UI is told to go back.
                                    if (it is Either.Left<*>) {
                                        val localError = it.a
                                        RxBus.getDefault().post(
                                            RXRecordEvent(
                                                null,
                                                RecordEventType.GO_BACK
                                            )
                                        )
                                    }
                                    // Both outcomes end here: a temporary material is stored and
                                    // the service stops.
                                    SoldeLioUtils.saveTempMaterial()

                                    endService()
                                }, {
                                    it.printStackTrace()
                                    if (Logger.isLoggable(5, null)) {
                                        Logger.log(
                                            5,
                                            null,
                                            null,
                                            "[EVER_BUDS] - SoldeLioAudioDetailFragment ......save failure "
                                        )
                                    }
                                    RxBus.getDefault()
                                        .post(RXRecordEvent(null, RecordEventType.GO_BACK))
                                    endService()
                                })
                        } else {
                            if (Logger.isLoggable(3, null)) {
                                Logger.log(3, null, null, "[EVER_BUDS] - saveTempMaterial--->$importedMaterial ")
                            }
                            try {
                                // A temporary save stores the material as Gson JSON under
                                // "key_temp_material" plus the current user id, giving each
                                // account its own entry; failures are only logged.
                                var materialStr = Gson()
                                    .toJson(importedMaterial)
                                if (Logger.isLoggable(4, null)) {
                                    Logger.log(4, null, null, "materialStr:$materialStr")
                                }

                                AccountPrefs.putString(
                                    Evernote.getAppContext(), "key_temp_material"
                                            + AccountUtils.accountManager()
                                        .currentAccount()
                                        .info()
                                        .userId(), materialStr
                                )
                            } catch (e: Exception) {
                                if (Logger.isLoggable(6, null)) {
                                    Logger.log(
                                        6,
                                        null,
                                        null,
                                        "[EVER_PIN] - save temp material fail! error message:${e.message}"
                                    )
                                }
                            }
                        }
                    }

                    // On import failure, a temporary material is still stored; only the final save
                    // also sends the UI back and stops the service.
                    override fun onError(errorMsg: String) {
                        if (Logger.isLoggable(4, null)) {
                            Logger.log(4, null, null, "[EVER_BUDS] - soldeLio save to library 保存到素材库失败 $errorMsg")
                        }
                        SoldeLioUtils.saveTempMaterial()
                        if (saveToMaterial) {
                            RxBus.getDefault()
                                .post(RXRecordEvent(null, RecordEventType.GO_BACK))
                            endService()


                        }
                    }
                }
            )

    }

    private val stopCallback = {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[EVER_BUDS] - stopRecordCallback")
        }
    }

    /**
     * Each captured chunk is queued on SoldeLioSyncController, tagged with the record mode current
     * at that moment.
     */
    private val audioDataCallback: (ByteArray) -> Unit = { byteArray ->
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[EVER_BUDS] - receive audio data size:" + byteArray.size)
        }
        SoldeLioSyncController.enqueue(recordMode, byteArray)
    }

    private var recordStartTime = 0L
    /**
     * Set from the start intent in onStartCommand; the file type code, the mp3 path and the
     * creation time are all derived from it.
     */
    private var recordName: String = ""
    /**
     * Passed to the realtime service when it connects and replaced by changeLanguage.
     */
    private var language = "ce"
    private var translateType = TranslateType.UNDEFINED.type
    /**
     * Volume samples are forwarded as wave events only while recording is active, and are also
     * added to volumeHistory as floats.
     */
    private val volumeCallback = { volume: LinkedList<Int>, timeDuration: Long ->
        if (Logger.isLoggable(3, null)) {
            Logger.log(
                3,
                null,
                null,
                "[EVER_BUDS] - receive volume data :" + volume.size + " timeDuration:" + timeDuration
            )
        }
        if (recordingActive.get()) {
            RxBus.getDefault()
                .post(
                    RXRecordEvent(
                        WaveData(volume, timeDuration),
                        RecordEventType.CHANGE_WAVE
                    )
                )
            volumeHistory.addAll(volume.map { it.toFloat() })
        }
    }

    /**
     * Elapsed recording time in milliseconds, growing by 1000 per counted tick; it also becomes
     * transferTimeOffset when the socket connects.
     */
    private var recordingDuration: Long = 0
    private var volumeHistory = LinkedList<Float>()
    /**
     * Anything other than the PEN value turns on the PCM callback in connectRealtime.
     */
    private var recordMode = RecognitionType.PEN.value

    /**
     * 切换语言
     */
    fun changeLanguage(language: String?) {
        // A null language is stored as an empty string.
        this.language = language ?: ""
        // With a bound socket, this marks it closed, sets the new language and sends
        // end-and-close; the method opens no new connection itself. Without a socket, only the
        // stored language changes, and the next connectRealtime uses it.
        realtimeBinder?.let {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "SoldeLioRealtimeWebSocketService changeLanguage $language")
            }
            it.service.socketClosed = true
            it.service.language = this.language
            it.service.sendEndAndClose()
        }
    }

    /**
     * Most recent raw segment after its time shift. connectRealtime resets it to null, so the next
     * segment opens a new entry.
     */
    private var lastSegment: Segment? = null

    /**
     * True while the entry is still waiting in pendingQueue after being sent for translation;
     * contains compares by equals.
     */
    fun isPending(text: TranslateText): Boolean {
        return pendingQueue.contains(text)
    }

    fun isRecordingActive(): Boolean = recordingActive.get()

    /**
     * connectRealtime returns early when a link is already active, so a mode change while
     * connected affects only the tag on later audio chunks, not the socket's business type.
     */
    fun setRecordMode(recordingMode: RecognitionType) {
        this.recordMode = recordingMode.value
        connectRealtime(currentEquipmentId(), this.recordMode, this.language)
    }

    fun setTranslateType(translateType: TranslateType) {
        this.translateType = translateType.type
    }

    companion object {
        const val DEFAULT_STATE = 0

        /**
         * Starting the service keeps it running independently of its binders, and binding gives
         * the caller a LocalBinder. A null or empty name makes onStartCommand stop the service at
         * once.
         */
        fun startRecordService(
            context: Context,
            recordName: String?,
            translateType: TranslateType,
            connection: ServiceConnection,
        ) {
            val serviceIntent = Intent(
                context,
                SoldeLioService::class.java
            )
            serviceIntent.putExtra("name", recordName)
            serviceIntent.putExtra("translate_type", translateType.type)
            context.startService(serviceIntent)
            context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)
        }

    }

    /**
     * Gives callers in the same process a direct reference to this service instance.
     */
    inner class LocalBinder : Binder() {
        val service: SoldeLioService
            get() = this@SoldeLioService
    }

    private var stopped: Boolean = false

    /**
     * Each bind returns a fresh LocalBinder wrapping the same service.
     */
    override fun onBind(intent: Intent?): IBinder {
        return LocalBinder()
    }

    override fun onCreate() {
        super.onCreate()
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[EVER_BUDS] - SoldeLioService onCreate")
        }
        // Registers the @RxBusSubscribe methods; onDestroy undoes this registration and the
        // listener registration.
        RxBus.getDefault().register(this)
        SoldeLioManager.getInstance()
            .addListener(this)
    }


    private var recordingActive = AtomicBoolean(false)
    /**
     * Guards connectRealtime and disconnectRealtime so that repeated calls do nothing; it is set
     * before binding, so a second call made while a bind is in progress also returns.
     */
    private var realtimeActive = AtomicBoolean(false)

    private fun connectRealtime(
        macId: String,
        bizType: Int,
        language: String
    ) {
        if (!SoldeLioUtils.isRealtimeTranslate()) {
            return
        }
        if (realtimeActive.get()) {
            return
        }
        if (DisplayUtils.isNetworkUnreachable(this)) {
            return
        }
        realtimeActive.set(true)
        // Clearing lastSegment makes the first segment of the new link open a new entry; the sync
        // controller starts under this service's session id.
        lastSegment = null
        SoldeLioSyncController.start(sessionId)
        val connection = object : EmptyServiceConnection() {
            // Once connected, the websocket service gets the device id as its state and the
            // language, and is asked to reconnect if logged in; only then is the binder stored.
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                super.onServiceConnected(name, service)
                val binder = service as SoldeLioRealtimeWebSocketService.LocalBinder
                binder.service.state = macId
                binder.service.language = language
                binder.service.reconnectIfLoggedIn()
                realtimeBinder = binder
            }
        }
        realtimeConnection = connection
        // Binding happens only when logged in. Otherwise the flag stays set and the mp3 callback
        // is enabled, but no socket exists.
        if (AccountUtils.accountManager()
                .isLoggedIn()
        ) {
            val intent = Intent(this, SoldeLioRealtimeWebSocketService::class.java).apply {
                putExtra("extra_biz_type", bizType)
                putExtra("extra_uuid_string", sessionId)
            }
            bindService(intent, connection, BIND_AUTO_CREATE)
        }

        // The mp3 callback is always enabled, while PCM is enabled only for modes other than PEN;
        // for example, PEN gives mp3 on and PCM off.
        AudioRecordManager.setMp3CallbackEnabled(true)
        val pcmEnabled = bizType != RecognitionType.PEN.value
        AudioRecordManager.setPcmCallbackEnabled(pcmEnabled)
    }

    fun disconnectRealtime() {
        if (!realtimeActive.get()) {
            return
        }
        realtimeActive.set(false)
        SoldeLioSyncController.stop()
        val connection = realtimeConnection
        if (connection != null) {
            // Unbinding uses the same login condition as binding. An exception from unbindService
            // is logged and the cleanup continues.
            if (AccountUtils.accountManager()
                    .isLoggedIn()
            ) {
                try {
                    unbindService(connection)
                } catch (e: Exception) {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "SoldeLioRealtimeWebSocketService stop e = $e")
                    }
                }
            }
            realtimeConnection = null
        }
        realtimeBinder = null
        // Only the mp3 callback is switched off here; the PCM setting stays as connectRealtime
        // left it.
        AudioRecordManager.setMp3CallbackEnabled(false)
    }

    // 语音翻译
    private val translateTexts: ArrayList<TranslateText> = arrayListOf()
    /**
     * Entries sent for translation; isPending reads it and endRecord clears it. As a
     * ConcurrentLinkedQueue it accepts adds and removals from different threads without a lock.
     */
    internal val pendingQueue: ConcurrentLinkedQueue<TranslateText> by lazy {
        ConcurrentLinkedQueue<TranslateText>()
    }
    /**
     * One id per service instance, shared by the sync controller and the websocket intent.
     */
    private val sessionId = UUID.randomUUID()
        .toString()

    /**
     * Teardown drops the foreground state and the realtime link, and stops the sync controller
     * again, because disconnectRealtime stops it only when a link was active. It then releases
     * capture threads, subscriptions, the list and the timer.
     */
    override fun onDestroy() {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[EVER_BUDS] - SoldeLioService  onDestroy")
        }
        stopForeground(true)
        disconnectRealtime()
        SoldeLioSyncController.stop()

        AudioRecordManager.stopAllThreads()
        RxBus.getDefault().unregister(this)
        SoldeLioManager.getInstance()
            .removeListener(this)
        translateTexts.clear()
        translateType = TranslateType.UNDEFINED.type
        timerDisposable?.dispose()
        timerDisposable = null
        SoldeLioController.clearService()
        super.onDestroy()
    }

    /**
     * Asks SoldeLioController to unbind and then stops the service; the platform destroys it once
     * no clients remain bound.
     */
    private fun endService() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[EVER_BUDS] - endService")
        }
        SoldeLioController.unbindService()
        stopSelf()
    }

    /**
     * Reads the extras from startRecordService. An empty name stops the service immediately;
     * otherwise it becomes a foreground service with the SoldeLio notification and returns the
     * platform's default restart mode.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        recordName = intent?.getStringExtra("name") ?: ""
        translateType = intent?.getIntExtra(
            "translate_type",
            TranslateType.UNDEFINED.type
        )
            ?: TranslateType.UNDEFINED.type
        if (TextUtils.isEmpty(recordName)) {
            stopSelf()
            return super.onStartCommand(intent, flags, startId)
        }
        startForeground(
            R.id.notification_audio,
            NotificationUtil.buildSoldeLioNotification(this)
        )
        val onStartCommand = super.onStartCommand(intent, flags, startId)
        if (Logger.isLoggable(3, null)) {
            Logger.log(
                3,
                null,
                null,
                "[EVER_BUDS] - SoldeLioService onStartCommand recordingDuration  $recordingDuration    onStartCommand  $onStartCommand   recordName $recordName"
            )
        }
        return super.onStartCommand(intent, flags, startId)

    }

    /**
     * Segments are ignored unless recording is active, and only the first segment of each message
     * is used; a null or empty list is dropped.
     */
    @RxBusSubscribe
    @Keep
    fun receiveTranslationResult(receiveRealTimeBean: SoldeLioWebSocketReceiveBean) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[EVER_BUDS] - soldeLio receive data   ${receiveRealTimeBean.segmentList?.size}")
        }
        if (!recordingActive.get()) {
            return
        }
        val currentSegment = receiveRealTimeBean.segmentList?.firstOrNull() ?: return
        if (Logger.isLoggable(3, null)) {
            Logger.log(
                3,
                null,
                null,
                "[EVER_BUDS] - receiveRecordingEvent time ${currentSegment.beginTime} ----${currentSegment.endTime} ---- offset:${transferTimeOffset}"
            )
        }
        // Example: with an offset of 30000, a segment at 1200–2800 becomes 31200–32800; the end is
        // then clamped so it is never before the begin.
        currentSegment.beginTime += transferTimeOffset
        currentSegment.endTime += transferTimeOffset
        currentSegment.endTime = currentSegment.endTime.coerceAtLeast(currentSegment.beginTime)

        var segmentPending = false
        // The first segment after a reconnect opens a new entry without sending the previous one
        // for translation. A first segment ever also opens a new entry. After a final segment, a
        // new entry starts when the buffer exceeds 200 characters or the silence exceeds 5000 ms;
        // otherwise, and always after an interim segment, the text is merged.
        val combine = when {
            transferPending -> {
                startNewSegment(currentSegment)
                transferPending = false
                segmentPending = false
                currentSegment
            }
            lastSegment == null -> {
                segmentPending = true
                startNewSegment(currentSegment)
            }
            else -> {
                segmentPending = true
                val previousSegment = lastSegment!!
                if (previousSegment.finalStatus) {
                    val reachTextLimit = translationBuffer.length > MAX_APPEND_CHARS
                    // Example: the previous final segment ends at 10000 and the current one begins
                    // at 16000; the 6000 ms gap exceeds the cutoff, so a new entry starts.
                    val reachTimeLimit = currentSegment.beginTime - previousSegment.endTime > SILENCE_CUTOFF_MS
                    if (reachTextLimit || reachTimeLimit) {
                        startNewSegment(currentSegment)
                    } else {
                        mergeSegment(currentSegment)
                    }
                } else {
                    mergeSegment(currentSegment)
                }
            }
        }
        // The raw shifted segment is stored, not the merged one, so the next call sees this
        // segment's own text and final flag.
        lastSegment = currentSegment

        val item = combine
        val translateText = TranslateText(
            item.beginTime,
            item.endTime,
            item.result
        )
        // Each mark offset in [begin, end) flags the entry and posts MARK_DATA. Because a merged
        // entry is rebuilt on every update, the same mark can be posted more than once.
        markTimes.forEach {
            if (it >= translateText.beginTime && it < translateText.endTime) {
                translateText.mark = true
                RxBus.getDefault().post(RXRecordEvent(it, RecordEventType.MARK_DATA))
            }
        }
        // A new entry first sends the previous last entry for translation, provided a segment is
        // pending, the list is not empty and a translate type is set. A merge instead overwrites
        // the last entry, or adds one if the list is empty.
        if (appendMode) {
            if (segmentPending && translateTexts.isNotEmpty() && translateType != TranslateType.UNDEFINED.type) {
                val pendingText = translateTexts.last()
                pendingQueue.add(pendingText)
                SoldeLioHelper.translateText(
                    currentEquipmentId(),
                    translateType,
                    pendingText.content,
                    TranslateTextCallback(pendingText, this)
                )
            }
            translateTexts.add(translateText)
        } else {
            if (translateTexts.size == 0) {
                translateTexts.add(translateText)
            } else {
                translateTexts[translateTexts.size - 1] = translateText
            }
        }
        // Posts the live list itself, not a snapshot.
        RxBus.getDefault().post(RXRecordEvent(translateTexts, RecordEventType.CHANGE_TRANSLATE_LIST))
    }

    /**
     * Returns an empty string when the device has no equipment id.
     */
    private fun currentEquipmentId(): String {
        return SoldeLioManager.getInstance()
            .soldeLioDevice
            .equipmentId ?: ""
    }

    /**
     * State 0 ends the recording only for file type code 1, and state 1 only for code 2; any other
     * state is ignored.
     */
    override fun onStateChange(state: Int) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[EVER_BUDS] - onStateChange  $state")
        }
        when (state) {
            DEFAULT_STATE -> {
                if (SoldeLioUtils.getFileTypeCode(recordName) == 1) {
                    endRecord()
                }
            }
            1 -> {
                if (SoldeLioUtils.getFileTypeCode(recordName) == 2) {
                    endRecord()
                }
            }
        }
    }

    /**
     * Acks for -128 or -125 are only logged. A -127 ack with data 1 ends the recording, and the
     * stopped guard makes repeated stop acks harmless.
     */
    @RxBusSubscribe
    @Keep
    fun receiveSoldeLioCmd(cmdSystemAck: SoldeLioCommandAck) {
        val command = cmdSystemAck.command
        val data = cmdSystemAck.data
        val code = data.toInt()
        val cmd = command.toInt()

        if (cmd == -128 || cmd == -125) {
            when (code) {
                0 -> {
                    //SoldeLio 开始录音
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(
                            3,
                            null,
                            null,
                            "[EVER_BUDS] - cmd_ever_pods_recording_protocol  cmd_ever_pods_protocol_start"
                        )
                    }

                }
                1 -> {
                    //SoldeLio 结束录音
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(
                            3,
                            null,
                            null,
                            "[EVER_BUDS] - cmd_ever_pods_recording_protocol  cmd_ever_pods_protocol_stop"
                        )
                    }

                }
            }
        } else if (cmd == -127) {
            when (code) {
                0 -> {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(
                            3,
                            null,
                            null,
                            "[EVER_BUDS] - notify_ever_pods_start_recording  cmd_ever_pods_protocol_start"
                        )
                    }

                }
                1 -> {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(
                            3,
                            null,
                            null,
                            "[EVER_BUDS] - notify_ever_pods_start_recording  cmd_ever_pods_protocol_stop"
                        )
                    }

                    endRecord()
                }
            }
        }


    }

    fun getRecordName(): String {
        return recordName
    }

    fun getSessionId() = sessionId

    /**
     * Resets the buffer to this segment's text, records its begin time and switches to append
     * mode; the segment is returned unchanged.
     */
    private fun startNewSegment(segment: Segment): Segment {
        appendMode = true
        translationBuffer.setLength(0)
        translationBuffer.append(segment.result)
        lastSegmentBeginTime = segment.beginTime
        return segment
    }

    /**
     * Builds one combined segment that covers from the entry's first begin time to this segment's
     * end, holding the whole buffer text and this segment's final flag.
     */
    private fun mergeSegment(segment: Segment): Segment {
        appendMode = false
        lastSegment?.let { previous ->
            // 上一段尚未结束时，先移除其临时结果
            if (!previous.finalStatus) {
                // This relies on the previous interim text being the tail of the buffer. Example:
                // buffer "Hello wor" with previous "wor" becomes "Hello ", then "world" is
                // appended to give "Hello world".
                translationBuffer.delete(
                    translationBuffer.length - previous.result.length,
                    translationBuffer.length
                )
            }
        }
        translationBuffer.append(segment.result)
        val begin = lastSegmentBeginTime
        // Clamped so that the combined end is never before its begin.
        val end = segment.endTime.coerceAtLeast(lastSegmentBeginTime)
        return Segment(begin, end, translationBuffer.toString(), segment.finalStatus)
    }

    /**
     * On a successful connect, the next segment opens a new entry and the last segment is marked
     * final, so mergeSegment never trims its text. Times are offset by the duration recorded so
     * far; a false status is ignored.
     */
    @RxBusSubscribe
    @Keep
    fun connectSocketToTranslation(isConnect: SoldeLioWebSocketConnectStatusBean) {
        if (isConnect.status) {
            transferPending = true
            appendMode = true
            lastSegment?.finalStatus = true
            transferTimeOffset = recordingDuration
            if (Logger.isLoggable(3, null)) {
                Logger.log(
                    3,
                    null,
                    null,
                    "[EVER_BUDS] - RxBusSubscribe connectSocketToTranslation transferSegmentTimeOffset:$transferTimeOffset"
                )
            }
        }
    }

    /**
     * 连接状态
     */
    @RxBusSubscribe
    @Keep
    fun connectStatus(connect: SoldeLioState) {
        // Connection values 3 and 4 end the recording.
        if (connect.getValue() == 3 ||
            connect.getValue() == 4
        ) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[EVER_BUDS] - connectStatus disconnect")
            }
            endRecord()
        }
    }
}

/**
 * Buffer length, in characters, above which a new entry starts after a final segment.
 */
private const val MAX_APPEND_CHARS = 200
/**
 * Gap in milliseconds between a final segment's end and the next segment's begin, above which a
 * new entry starts.
 */
private const val SILENCE_CUTOFF_MS = 5000L
