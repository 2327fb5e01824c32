/*
 * Runs a live recording session with a scan pen. It sends start, pause, resume and stop commands
 * through ScanTcpService, turns incoming PCM packets into volume bars for the wave view, and hands
 * the same PCM to ReceiveRecordingController to be written to a file. RxBus delivers pen events,
 * duration ticks, socket status and TCP state to the @RxBusSubscribe methods; onCreate registers
 * the fragment and onDestroy unregisters it. Incoming packets fill volumeQueue, and the 70 ms
 * connectTimer drains it one value per tick. The stop button, a pen-side stop, a TCP error and the
 * confirm dialog's delayed timer all lead to saveAndStopRecording, which imports the file into the
 * library and stores translateList in it as JSON. The destroyed flag, set as soon as saving
 * starts, makes every later stop path return early.
 */
package com.obnevio.everscan.ui.transcription

import android.content.DialogInterface
import com.obnevio.calrazo.ui.upgrade.UpgradeMultiClickListener
import android.app.AlertDialog
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.Keep
import androidx.lifecycle.lifecycleScope
import app.codec.bytes.AudioUtils
import com.obnevio.rxbus.RxBus
import com.evernote.client.tracker.Tracker
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.FileUtils2
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.everscan.NotifyType
import com.obnevio.everscan.SpCommandType
import com.obnevio.everscan.bean.RealTimeRecordingEvent
import com.obnevio.everscan.bean.ResultType
import com.obnevio.everscan.bean.SyncEvent
import com.obnevio.everscan.device.EverScanDeviceInfo
import com.obnevio.everscan.device.EverScanDeviceManager
import com.obnevio.everscan.note.LibraryImportCallback
import com.obnevio.everscan.tcp.ScanTcpService
import com.obnevio.everscan.ui.audio.RealTimeWaveView
import com.obnevio.everscan.ui.transcription.base.BaseRealTimeFragment
import com.obnevio.everscan.ui.transcription.bean.DurationBean
import com.obnevio.everscan.ui.transcription.sync.RealTimeTcpConnectTimer
import com.obnevio.everscan.ui.transcription.sync.ReceiveRecordingController
import com.obnevio.everscan.ui.transcription.sync.RecordingSyncManager as SaveMp3AndSendToServerController
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.TranslateContent
import com.obnevio.library.database.updateContent
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.websocket.bean.WebSocketConnectStatusBean
import com.obnevio.websocket.bean.WebSocketReceiveRealTimeBean
import either.Either
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging3.Timber as LogUtil
import marker.pen.RalveRixType
import java.util.LinkedList
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.min

/**
 * The hosting screen's real-time recording page for the pen; the abstract hooks from
 * BaseRealTimeFragment (pause, resume, stop, mark, close, key handling) are answered here with pen
 * commands.
 */
class TranscriptionRealTimeFragment :
    BaseRealTimeFragment() {

    companion object {
        /**
         * The volume drawn on ticks where no packet data is queued; bars computed from real audio
         * are clamped to at least 5, so 0 only ever means "nothing queued".
         */
        const val EMPTY_VALUE = 0

        /**
         * The stop dialog's confirm (handleClose): tells the pen to stop, and saves and stops the
         * recording three seconds later unless the page has gone by then.
         */
        @JvmStatic
        fun onStopDialogConfirmed(fragment: TranscriptionRealTimeFragment, dialog: DialogInterface, which: Int) = with(fragment) {
            // with(fragment) gives this static entry point access to the fragment's private fields
            // and methods, because the companion lives inside the class.
            dialog.dismiss()
            ScanTcpService.enqueueWork(
                SpCommandType.YX_SP_CMD_STOP_REAL_TIME_RECORDING,
                getDeviceInfo(),
                false
            )
            RealTimeTcpConnectTimer.stop()
            // Makes the import callbacks close the activity after saving, instead of showing the
            // translation page.
            stopAfterSave = true
            // The three-second delay lets the pen answer the stop command and send its last
            // packets before the file is closed.
            delayedStopTimer = Observable.timer(3L, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // Skips the save if onDestroy ran or another stop path already began
                        // saving, since both set destroyed.
                        if (!destroyed) {
                            saveAndStopRecording()
                        }
                    },
                    io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
                    io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                    io.reactivex.internal.functions.Functions.emptyConsumer()
                )
        }
    }

    /**
     * 是否已经发起结束录音
     */
    var stopRequested = false

    /**
     * Set by onDestroy and at the very start of saveAndStopRecording, so only the first save
     * attempt runs and later stop paths return.
     */
    private var destroyed = false
    /**
     * Read-only access to destroyed for code outside this class.
     */
    internal fun isDestroyedFlag() = destroyed

    // 保存完成后是否要停止 Activity
    private var stopAfterSave = false

    /**
     * Subscription that feeds the wave view every 70 ms; created in onCreate and disposed by
     * stopTimer.
     */
    private var connectTimer: Disposable? = null
    /**
     * Assigned only by onStopDialogConfirmed.
     */
    private var delayedStopTimer: Disposable? = null

    /**
     * Every pen command goes through this; the !! throws NullPointerException if no device is
     * active at that moment.
     */
    private fun getDeviceInfo(): EverScanDeviceInfo {
        return EverScanDeviceManager.getActiveDevice()!!
    }

    /**
     * 存储音量数据
     */
    val volumeQueue: BlockingQueue<Int> = LinkedBlockingQueue<Int>()

    /**
     * The optional callback a runs exactly once per outcome (empty file, import success, import
     * error) before any dialog or navigation; stopRecording uses it to close its progress dialog.
     */
    private fun saveAndStopRecording(a: (() -> Unit)? = null) {
        // Posts CMD_FINISH to RealTimeDataEnding on the IO dispatcher without waiting, so the rest
        // of the shutdown goes on in parallel.
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                RealTimeDataEnding.receiveData(RealTimeDataEnding.Command.CMD_FINISH)
            }
        }
        // Set before anything else so that a pen STOP event, a TCP error or the delayed timer
        // arriving during the save sees destroyed and does not start a second save.
        destroyed = true
        // Stops the wave-view ticks and drops any bars still queued.
        stopTimer()
        // The file is only inspected once the controller reports it has stopped, so all enqueued
        // PCM is in it by then.
        ReceiveRecordingController.stop(object : ReceiveRecordingController.StopCallback {
            override fun onStopped() {
                if (LogUtil.isLoggable(Log.DEBUG, null)) {
                    LogUtil.log(
                        Log.DEBUG, null, null,
                        "[SCAN_PEN] - TranscriptionRealTimeFragment save file = ${SaveMp3AndSendToServerController.recordingFile.path}"
                    )
                }
                // A zero or negative length means no audio was written, and the empty-recording
                // dialog is shown instead of an import.
                val fileLength =
                    FileUtils2.getFileLength(SaveMp3AndSendToServerController.recordingFile.path)
                // 没有录音文件时弹窗提示，关闭后退出页面
                if (fileLength <= 0L) {
                    a?.invoke()
                    // The dialog is built on the UI thread because the stop callback gives no
                    // guarantee of which thread it runs on.
                    requireActivity().runOnUiThread {
                        if (LogUtil.isLoggable(Log.DEBUG, null)) {
                            LogUtil.log(
                                Log.DEBUG, null, null,
                                "[SCAN_PEN] - TranscriptionRealTimeFragment saveAndStopRecording"
                            )
                        }
                        // The dialog is not cancelable, and both buttons close the activity, so
                        // the page always exits from here.
                        AlertDialog.Builder(context)
                            .setTitle(
                                resources.getString(R.string.recording_transfer_dialog_empty_title)
                            )
                            .setMessage(
                                resources.getString(R.string.recording_transfer_dialog_empty_desc)
                            )
                            .setCancelable(false)
                            .setNegativeButton(
                                resources.getString(R.string.recording_transfer_dialog_empty_confirm)
                            ) { dialog, _ ->
                                dialog.dismiss()
                                finishActivity()
                            }
                            .setPositiveButton(
                                resources.getString(R.string.recording_transfer_dialog_empty_cancel)
                            ) { dialog, _ ->
                                dialog.dismiss()
                                finishActivity()
                            }
                            .create()
                            .show()
                    }
                } else {
                    if (LogUtil.isLoggable(Log.DEBUG, null)) {
                        LogUtil.log(
                            Log.DEBUG, null, null,
                            "[SCAN_PEN] - TranscriptionRealTimeFragment saveAndStopRecording fileLength = $fileLength"
                        )
                    }
                    // Imports the recorded file, tagged with the RalveRixPro ordinal, into the
                    // library; the outcome arrives in onImported or onError.
                    importRecordingNow(
                        SaveMp3AndSendToServerController.recordingFile.path,
                        RalveRixType.RalveRixPro.ordinal,
                        object : LibraryImportCallback {
                            override fun onImported(material: Material) {
                                a?.invoke()
                                lifecycleScope.launch {
                                    // A null transcript is stored as an empty list, so the
                                    // material always gets a content record.
                                    val writeContent = translateList ?: ArrayList()
                                    // Serialises a TranslateContent holding the transcript with
                                    // Gson and writes it to the new material on the IO dispatcher;
                                    // materialId!! throws if the import produced no id.
                                    val saveToDbResult = withContext(Dispatchers.IO) {
                                        val translateContent =
                                            TranslateContent()
                                        translateContent.content = writeContent
                                        val toJson = Gson().toJson(translateContent)
                                        val updateContent =
                                            updateContent(
                                                toJson,
                                                material.materialId!!
                                            )
                                        updateContent
                                    }
                                    // Right means the database update succeeded; the page either
                                    // closes (confirm-dialog stop) or shows the saved material's
                                    // translation.
                                    if (saveToDbResult is Either.Right) {
                                        if (stopAfterSave) {
                                            finishActivity()
                                        } else {
                                            if (LogUtil.isLoggable(Log.DEBUG, null)) {
                                                LogUtil.log(
                                                    Log.DEBUG, null, null,
                                                    "[SCAN_PEN] - TranscriptionRealTimeFragment ......save to library success "
                                                )
                                            }
                                            // The host is cast to TranscriptionRealTimeActivity,
                                            // so this fragment must be hosted by that activity or
                                            // the cast throws.
                                            if (getHostActivity() != null) {
                                                val realTimeActivity =
                                                    getHostActivity() as TranscriptionRealTimeActivity
                                                realTimeActivity.showRealTimeTranslate(material)
                                            }
                                        }
                                    }
                                    // Left means the update failed; the user gets a toast, and the
                                    // page closes only if the confirm dialog started the stop.
                                    if (saveToDbResult is Either.Left) {
                                        if (LogUtil.isLoggable(Log.DEBUG, null)) {
                                            LogUtil.log(
                                                Log.DEBUG, null, null,
                                                "[SCAN_PEN] - TranscriptionRealTimeFragment ......save failure "
                                            )
                                        }
                                        Toast.makeText(
                                            requireContext(),
                                            "更新文件库失败。。。",
                                            Toast.LENGTH_LONG
                                        ).show()
                                        if (stopAfterSave) {
                                            finishActivity()
                                        }
                                    }
                                }
                            }

                            // Import failure follows the same rule: a toast, then the page closes
                            // only when stopAfterSave is set.
                            override fun onError(message: String) {
                                a?.invoke()
                                if (LogUtil.isLoggable(Log.DEBUG, null)) {
                                    LogUtil.log(
                                        Log.DEBUG, null, null,
                                        "[SCAN_PEN] - TranscriptionRealTimeFragment save to library 保存到素材库失败 $message"
                                    )
                                }
                                Toast.makeText(
                                    requireContext(),
                                    "保存到文件库失败。。。",
                                    Toast.LENGTH_LONG
                                ).show()
                                if (stopAfterSave) {
                                    finishActivity()
                                }
                            }
                        }
                    )
                }
            }
        })
    }

    /**
     * Nulls the field after disposing it, so the second call (saveAndStopRecording, then
     * onDestroy) only clears the queue.
     */
    private fun stopTimer() {
        volumeQueue.clear()
        connectTimer?.let { timer ->
            if (LogUtil.isLoggable(Log.DEBUG, null)) {
                LogUtil.log(
                    Log.DEBUG, null, null,
                    "[SCAN_PEN] - RealTimeTCPConnectTimer stopTimer timer stop "
                )
            }
            if (!timer.isDisposed) {
                timer.dispose()
                if (LogUtil.isLoggable(Log.DEBUG, null)) {
                    LogUtil.log(
                        Log.DEBUG, null, null,
                        "[SCAN_PEN] - RealTimeTCPConnectTimer stopTimer timer dispose"
                    )
                }
            }
        }
        connectTimer = null
    }

    /**
     * Source label for this page.
     */
    override fun getSource(): String
        = "EverSCAN"

    /**
     * Marks the current elapsed time; startTime grows by 1000 per DurationBean, so after 12 ticks
     * the mark is at 12000 ms.
     */
    override fun markRecording() {
        val action = "mark"
        Tracker.trackEvent("EverSCAN", "real_time_recording", action, 0L)
        setMark(startTime)
    }

    /**
     * Only sends the request and stops the connect timer; the button image and recording state
     * change when the pen's PAUSE_RESPONSE arrives.
     */
    override fun pauseRecording() {
        val action = "pause"
        Tracker.trackEvent("EverSCAN", "real_time_recording", action, 0L)
        ScanTcpService.enqueueWork(
            SpCommandType.YX_SP_CMD_PAUSE_REAL_TIME_RECORDING,
            getDeviceInfo(),
            false
        )
        // No packets are expected while paused, so the connect timer is halted; resumeRecording
        // restarts it.
        RealTimeTcpConnectTimer.stop()
    }

    /**
     * Unlike pause and mark, resuming sends no Tracker event.
     */
    override fun resumeRecording() {
        ScanTcpService.enqueueWork(
            SpCommandType.YX_SP_CMD_RESUME_REAL_TIME_RECORDING,
            getDeviceInfo(),
            false
        )
        // 恢复连接计时器
        RealTimeTcpConnectTimer.start()
    }

    override fun stopRecording() {
        // A second tap returns here; the flag is cleared again only when the pen's STOP or
        // STOP_RESPONSE event arrives.
        if (stopRequested) { // 防止重复点击
            return
        }
        stopRequested = true
        Tracker.trackEvent("EverSCAN", "real_time_recording", "finish", 0L)
        // 发送结束录音命令到扫描笔
        ScanTcpService.enqueueWork(
            SpCommandType.YX_SP_CMD_STOP_REAL_TIME_RECORDING,
            getDeviceInfo(),
            false
        )

        // The pen is being stopped, so the packet timeout timer is halted.
        RealTimeTcpConnectTimer.stop()

        // Runs on the main dispatcher because it builds and shows a dialog.
        GlobalScope.launch(Dispatchers.Main) {
            val dialog = AlertDialog.Builder(requireContext())
                .setCancelable(false)
                .setView(R.layout.dialog_save_real_time_rec)
                .create()
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
            // Returning true for the back key consumes it, so the save dialog cannot be dismissed
            // while the data ends.
            dialog.setOnKeyListener { _, keyCode, _ ->
                keyCode == KeyEvent.KEYCODE_BACK
            }

            // 等笔的最后的录音数据发过来
            RealTimeDataEnding.waitForEnd()

            // If the page was destroyed or a save already started during the wait, only the dialog
            // is closed.
            if (destroyed) {
                dialog.dismiss()
                return@launch
            }

            // The dismiss is posted through mHandler because the callback can run from the import
            // or stop callbacks rather than the main thread.
            saveAndStopRecording {
                mHandler.post {
                    dialog.dismiss()
                }
            }
        }
    }

    /**
     * Reacts only to a lost socket (status false) while transcribing: translation is paused and
     * the pen is told that server transcription failed; a connected status does nothing.
     */
    @Keep
    @RxBusSubscribe
    fun connectSocketToTranslation(statusBean: WebSocketConnectStatusBean) {
        if (!statusBean.status) {
            if (LogUtil.isLoggable(Log.DEBUG, null)) {
                LogUtil.log(Log.DEBUG, null, null, "[SCAN_PEN] - connectSocketToTranslation")
            }
            if (!this.transcribing.get()) {
                return
            }
            pauseTranslation()
            // 到服务器转写失败
            ScanTcpService.enqueueWork(
                SpCommandType.YX_SP_CMD_TRANSITION_FAILED_REAL_TIME_RECORDING,
                getDeviceInfo(),
                false
            )
        }
    }

    /**
     * Asks for confirmation before stopping; without a context the fragment is detached and the
     * activity is closed directly.
     */
    override fun handleClose() {
        if (LogUtil.isLoggable(Log.DEBUG, null)) {
            LogUtil.log(
                Log.DEBUG, null, null,
                "[SCAN_PEN] - TranscriptionRealTimeActivity onActionBarHomeIconClicked"
            )
        }
        // Copied into a local so the null check and the builder see the same value.
        val context = context
        if (context != null) {
            ENAlertDialogBuilder(context)
                .setMessage(R.string.real_time_recording_stop_dialog_desc)
                .setPositiveButton(
                    R.string.real_time_recording_stop_dialog_confirm,
                    UpgradeMultiClickListener(this, 2)
                )
                .setNegativeButton(
                    R.string.real_time_recording_stop_dialog_cancel
                ) { dialog, _ ->
                    dialog.dismiss()
                }
                .create()
                .show()
        } else {
            finishActivity()
        }
    }

    /**
     * The back key is consumed and routed to the stop confirmation; every other key is left to the
     * caller.
     */
    override fun handleKeyDown(event: Int, keyEvent: KeyEvent?): Boolean {
        if (event == KeyEvent.KEYCODE_BACK) { // 按下返回键
            handleClose()
            return true
        }
        return false
    }

    /**
     * The order matters: RxBus is registered and the PCM receiver started before the start command
     * goes out, so the pen's first events and packets have a listener and a sink.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.getDefault().register(this)
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (LogUtil.isLoggable(Log.DEBUG, null)) {
            LogUtil.log(
                Log.DEBUG, null, null,
                "[SCAN_PEN] - TranscriptionRealTimeFragment oncreate ..."
            )
        }
        // Elapsed time starts at zero and is advanced only by receiveDuration.
        startTime = 0L
        // A missing argument gives an empty file name to ReceiveRecordingController.
        val fileName = requireArguments().getString("REAL_TIME_FILE_NAME", "")
        // 接收录音数据初始化
        ReceiveRecordingController.start(fileName)
        // 启动连接TCP服务器计时器
        RealTimeTcpConnectTimer.start()
        // 发送开启录音命令到扫描笔
        ScanTcpService.enqueueWork(
            SpCommandType.YX_SP_CMD_START_REAL_TIME_RECORDING,
            getDeviceInfo(),
            false
        )

        try {
            // Any failure here, such as no current device, leaves sessionId unchanged.
            sessionId = EverScanDeviceManager.getCurrentDevice()!!.equipmentId
        } catch (ignored: Exception) {
        }

        // Ticks immediately and then every 70 ms on the IO scheduler, taking one queued bar per
        // tick; a packet that yields 3 bars is therefore drawn over 210 ms.
        connectTimer = Observable.interval(0L, 70L, TimeUnit.MILLISECONDS)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(
                {
                    val peek = volumeQueue.poll()
                    var volume = EMPTY_VALUE
                    if (peek != null) {
                        volume = peek
                    }
                    // The view lookup is repeated each tick; once the view is gone the safe calls
                    // skip drawing.
                    synchronized(this) {
                        view?.findViewById<RealTimeWaveView>(R.id.audio_wave_view)?.enqueueLines(LinkedList(listOf(volume)), 70L)
                    }
                },
                io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
                io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                io.reactivex.internal.functions.Functions.emptyConsumer()
            )
    }

    /**
     * Tears down in a fixed order; stopping ReceiveRecordingController with a null callback closes
     * the receiver without triggering any import.
     */
    override fun onDestroy() {
        super.onDestroy()
        destroyed = true
        if (LogUtil.isLoggable(Log.DEBUG, null)) {
            LogUtil.log(
                Log.DEBUG, null, null,
                "[SCAN_PEN] - TranscriptionRealTimeFragment onDestroy ..."
            )
        }
        RxBus.getDefault().unregister(this)
        ReceiveRecordingController.stop(null)
        RealTimeTcpConnectTimer.stop()
        stopTimer()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The bean's contents are ignored; each event counts as exactly one second.
     */
    @Keep
    @RxBusSubscribe
    fun receiveDuration(durationBean: DurationBean) {
        startTime += 1000
        if (LogUtil.isLoggable(Log.DEBUG, null)) {
            LogUtil.log(
                Log.DEBUG, null, null,
                "[SCAN_PEN] - receiveRecordingEvent receiveDuration --- $startTime"
            )
        }
        updateDuration()
    }

    @Keep
    @RxBusSubscribe
    fun receiveRecordingEvent(recordingEvent: RealTimeRecordingEvent) {
        if (LogUtil.isLoggable(Log.DEBUG, null)) {
            LogUtil.log(
                Log.DEBUG, null, null,
                "[SCAN_PEN] - recordingEvent = ${recordingEvent.cmd}"
            )
        }
        // Pen notifications are dispatched by command type; the pause and resume branches clear
        // waitingResponse and update the recording state and button image only once the pen
        // confirms.
        when (recordingEvent.cmd) {
            NotifyType.YX_N_RECORDING_RESUME_RESPONSE -> { // 恢复响应
                waitingResponse = false
                setRecording(true)
                requireView().findViewById<ImageView>(R.id.record_start)
                    .setImageResource(R.drawable.ic_real_time_recording_resume)
                if (LogUtil.isLoggable(Log.DEBUG, null)) {
                    LogUtil.log(Log.DEBUG, null, null, "[SCAN_PEN] - receiveRecordingEvent 恢复响应")
                }
            }

            NotifyType.YX_N_RECORDING_START -> { // 开始录音
                requireView().findViewById<ImageView>(R.id.record_start)
                    .setImageResource(R.drawable.ic_real_time_recording_resume)
                if (LogUtil.isLoggable(Log.DEBUG, null)) {
                    LogUtil.log(Log.DEBUG, null, null, "[SCAN_PEN] - receiveRecordingEvent 开始录音")
                }
            }

            NotifyType.YX_N_RECORDING_PAUSE_RESPONSE -> { // 暂停响应
                updateTipVisibility(true)
                waitingResponse = false
                updateTipVisibility(true)
                setRecording(false)
                requireView().findViewById<ImageView>(R.id.record_start)
                    .setImageResource(R.drawable.ic_real_time_recording_pause)
                if (LogUtil.isLoggable(Log.DEBUG, null)) {
                    LogUtil.log(Log.DEBUG, null, null, "[SCAN_PEN] - receiveRecordingEvent 暂停响应")
                }
            }

            // A stop started on the pen: the app acknowledges it, clears stopRequested, and saves
            // unless a save already began; stopAfterSave stays false here, so success shows the
            // translation page.
            NotifyType.YX_N_RECORDING_STOP -> { // 停止录音
                requireView().findViewById<ImageView>(R.id.record_start)
                    .setImageResource(R.drawable.ic_real_time_recording_pause)

                ScanTcpService.enqueueWork(
                    SpCommandType.YX_SP_CMD_STOP_RESPONSE_REAL_TIME_RECORDING,
                    getDeviceInfo(),
                    false
                )
                if (LogUtil.isLoggable(Log.DEBUG, null)) {
                    LogUtil.log(Log.DEBUG, null, null, "[SCAN_PEN] - receiveRecordingEvent 笔端发起结束")
                }
                stopRequested = false
                if (destroyed) {
                    return
                }
                saveAndStopRecording()
            }

            NotifyType.YX_N_RECORDING_TRANSITION_FAILED_RESPONSE -> { // 服务器转写失败
                if (LogUtil.isLoggable(Log.DEBUG, null)) {
                    LogUtil.log(Log.DEBUG, null, null, "[SCAN_PEN] - receiveRecordingEvent server转写失败")
                }
            }

            // The pen acknowledged an app-started stop; this only marks the end of data in
            // RealTimeDataEnding, and the save itself is left to stopRecording or the delayed
            // timer.
            NotifyType.YX_N_RECORDING_STOP_RESPONSE -> { // 结束响应
                requireView().findViewById<ImageView>(R.id.record_start)
                    .setImageResource(R.drawable.ic_real_time_recording_pause)
                if (LogUtil.isLoggable(Log.DEBUG, null)) {
                    LogUtil.log(
                        Log.DEBUG, null, null,
                        "[SCAN_PEN] - receiveRecordingEvent app发起结束,收到笔的响应"
                    )
                }
                stopRequested = false
                if (destroyed) {
                    return
                }
                GlobalScope.launch {
                    withContext(Dispatchers.IO) {
                        RealTimeDataEnding.receiveData(RealTimeDataEnding.Command.CMD_FINISH)
                    }
                }
            }

            // Each packet is acknowledged with CONTINUE so the pen sends the next one, and
            // markStartTime resets the packet timeout.
            NotifyType.YX_N_RECORDING_BINARY_DATA -> { // 接收录音数据
                // 通知扫描笔继续发送
                ScanTcpService.enqueueWork(
                    SpCommandType.YX_SP_CMD_CONTINUE_REAL_TIME_RECORDING,
                    getDeviceInfo(),
                    false
                )
                // 重置连接计时器
                RealTimeTcpConnectTimer.markStartTime()

                GlobalScope.launch {
                    withContext(Dispatchers.IO) {
                        RealTimeDataEnding.receiveData(RealTimeDataEnding.Command.DATA_PACK)
                    }
                }
                if (recordingEvent.data != null) {
                    if (LogUtil.isLoggable(Log.DEBUG, null)) {
                        LogUtil.log(
                            Log.DEBUG, null, null,
                            "[SCAN_PEN] - TranscriptionRealTimeFragment receiveRecordingEvent 接收到录音数据 size = ${recordingEvent.data!!.size}"
                        )
                    }
                    // Bytes become 16-bit samples, which are split into blocks of 1280 with one
                    // volume bar per block.
                    val shortData = AudioUtils.bytesToShorts(recordingEvent.data!!)
                    val buffer = LinkedList<Int>()
                    try {
                        if (shortData.isNotEmpty()) {
                            val data = ShortArray(1280)
                            // Ceiling division; 3000 samples give 3000 / 1280 = 2 with 440 left
                            // over, so times is 3 and the last block has len 440.
                            val times =
                                if (shortData.size % data.size == 0)
                                    shortData.size / data.size
                                else
                                    shortData.size / data.size + 1
                            if (LogUtil.isLoggable(Log.INFO, null)) {
                                LogUtil.log(
                                    Log.INFO, null, null,
                                    "[SCAN_PEN] - line buffer size:${data.size} times:$times"
                                )
                            }
                            for (i in 0 until times) {
                                val len = min(data.size, shortData.size - i * data.size)
                                // The block buffer is reused, so only the first len samples are
                                // summed and stale samples from a previous block are never
                                // counted.
                                System.arraycopy(shortData, i * data.size, data, 0, len)
                                var sum = 0.0
                                for (j in 0 until len) {
                                    sum += abs(data[j].toInt()).toDouble()
                                }
                                // Mean absolute amplitude of the block.
                                val avg = sum / len
                                // 按平均振幅分段换算音量
                                val x: Double = when {
                                    avg < 200 -> log10(1 + avg) * 8
                                    avg < 300 -> log10(1 + avg) * 10
                                    avg < 500 -> log10(1 + avg) * 12
                                    avg < 700 -> log10(1 + avg) * 15
                                    avg < 1000 -> log10(1 + avg) * 18
                                    else -> log10(1 + avg) * 21
                                }
                                if (LogUtil.isLoggable(Log.INFO, null)) {
                                    LogUtil.log(
                                        Log.INFO, null, null,
                                        "[SCAN_PEN] - ever scan avg:$avg volume:$x"
                                    )
                                }
                                // Clamped to 5..100, so silence (avg 0, x 0) still draws a bar of
                                // 5.
                                buffer.add(max(5.0, min(100.0, x)).toInt())
                            }
                        }
                    } catch (e: Exception) {
                        // On an exception, the bars computed before it are still queued below.
                        if (LogUtil.isLoggable(Log.ERROR, null)) {
                            LogUtil.log(Log.ERROR, null, null, "[SCAN_PEN] - get volume error:$e")
                        }
                    }

                    // Bars go to the wave-view queue and the raw bytes go to the file writer,
                    // whether or not the volume step failed.
                    volumeQueue.addAll(buffer)
                    ReceiveRecordingController.enqueuePcm(recordingEvent.data!!)
                }
            }

            else -> {
                if (LogUtil.isLoggable(Log.INFO, null)) {
                    LogUtil.log(Log.INFO, null, null, "do nothing")
                }
            }
        }
    }

    /**
     * Logs the first segment's text and times, then leaves the handling to the base class.
     */
    @Keep
    @RxBusSubscribe
    override fun receiveTranslationResult(receiveRealTimeBean: WebSocketReceiveRealTimeBean) {
        if (LogUtil.isLoggable(Log.DEBUG, null)) {
            LogUtil.log(
                Log.DEBUG, null, null,
                "[SCAN_PEN] - super receiveTranslationResult ${receiveRealTimeBean.segmentList?.firstOrNull()?.result} === " +
                        "${receiveRealTimeBean.segmentList?.firstOrNull()?.beginTime} ====== ${receiveRealTimeBean.segmentList?.firstOrNull()?.endTime}"
            )
        }
        super.receiveTranslationResult(receiveRealTimeBean)
    }

    /**
     * A TCP error or disconnect saves what was received unless a save already started; as with a
     * pen stop, success then shows the translation page.
     */
    @Keep
    @RxBusSubscribe
    fun tcpConnectState(syncEvent: SyncEvent) {
        if (LogUtil.isLoggable(Log.INFO, null)) {
            LogUtil.log(Log.INFO, null, null, "[SCAN_PEN] - syncResult ${syncEvent.syncResult}")
        }
        when (syncEvent.syncResult) {
            ResultType.TCP_ERROR -> { // TCP 错误或断开
                if (LogUtil.isLoggable(Log.INFO, null)) {
                    LogUtil.log(Log.INFO, null, null, "[SCAN_PEN] - tcp error or disconnected")
                }
                if (destroyed) {
                    return
                }
                saveAndStopRecording()
            }

            else -> {
                if (LogUtil.isLoggable(Log.INFO, null)) {
                    LogUtil.log(Log.INFO, null, null, "do nothing")
                }
            }
        }
    }

    override fun getFragmentName(): String {
        return "javaClass"
    }
}
