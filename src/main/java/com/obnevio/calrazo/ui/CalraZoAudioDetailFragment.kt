/*
 * Runs one live recording session by tying together the local AudioRecorder, device commands sent
 * through the shared CalraZoViewModel, and the transcription base fragment. onViewCreated hands
 * the recorder its data, volume and stop callbacks and starts it. Status codes the device reports
 * on recordStatusLiveData then flip the paused or recording state and add to the paused-time total
 * that marks are offset by. Two RxJava watchdogs guard the session: a 5-second wait for a stop
 * reply and a 5-second check that volume data keeps arriving. Both end in verifyTransferStatus,
 * which forces stopWithTimeout unless the connect state is 2. The recorder's stop callback runs
 * saveRecording(true), whose SaveToMaterialCallback writes the translation content and navigates
 * onward.
 */
package com.obnevio.calrazo.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.View
import android.widget.ImageView
import androidx.annotation.Keep
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import com.obnevio.rxbus.RxBus
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.util.AccountUtils
import com.evernote.util.FileUtils2
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.everheadset.translate.trackRecordingClick
import com.obnevio.everheadset.translate.trackRecordingShow
import com.obnevio.calrazo.CalraZoDeviceInfo
import com.obnevio.calrazo.audio.AudioRecorder
import com.obnevio.calrazo.bean.RecordStatusBean
import com.obnevio.calrazo.util.parseCreateTime
import com.obnevio.calrazo.viewmodel.CalraZoViewModel
import com.obnevio.everscan.note.LibraryImportCallback
import com.obnevio.everscan.ui.audio.RealTimeWaveView
import com.obnevio.everscan.ui.transcription.base.BaseRealTimeFragment
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.TranslateContent
import com.obnevio.library.database.updateContent
import com.obnevio.library.http.LibrarySyncService
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.utils.AccountPrefs
import com.obnevio.websocket.bean.WebSocketConnectStatusBean
import com.obnevio.websocket.bean.WebSocketReceiveRealTimeBean
import debug.DebugLog
import io.reactivex.Observable
import rx.android.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging3.Timber as AppLog
import either.Either as Outcome
import marker.pen.RalveRixType
import app.speech.RecognitionType
import java.io.File
import java.util.LinkedList
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

/**
 * Real-time transfer screen for one CalraZo recording. It starts local recording once its view
 * exists and mirrors the device's pause, resume and stop status. On stop it imports the file into
 * the library and opens the translation page. Every onStop also stores it as a temporary material.
 */
open class CalraZoAudioDetailFragment : BaseRealTimeFragment() {

    /**
     * Comes from the activity-scoped provider, so it outlives this fragment; that is why the
     * observeForever observers must be removed in onDestroy.
     */
    internal var viewModel: CalraZoViewModel? = null
    private var waveView: RealTimeWaveView? = null
    /**
     * Read from the "REAL_TIME_FILE_NAME" argument. It is the recorder's file name, saveRecording
     * derives the mp3 name from it, and parseCreateTime parses it.
     */
    lateinit var recordName: String
    /**
     * While false, navigateAfterSave adds a CalraZoTranslateFragment itself; when true it hands
     * the material to CalraZoCoreActivity.toTranslationPage instead.
     */
    private var mStopAfterSave = false
    /**
     * Gates ElapsedTimeRunnable, so the shown duration only advances while this is true.
     */
    internal var isRecording: Boolean = false
    private var isWaitingResponse = false
    /**
     * java.util.Timer won't schedule the same TimerTask twice or schedule anything after cancel,
     * so startRecording can only start the clock once per instance.
     */
    private var elapsedTimer: Timer = Timer()
    /**
     * True between onStop and onResume; SaveToMaterialCallback checks it so it never navigates
     * while the screen is hidden, and sets pendingResume instead.
     */
    private var inBackground: Boolean = false
    private var pendingResume: Boolean = false
    /**
     * Armed by startStopTimeout and disposed when the device reports status -127 or 89, so
     * verifyTransferStatus only runs if no stop reply arrives within 5 s.
     */
    private var mStopTimeoutDisposable: Disposable? = null
    /**
     * Wall-clock start plus 300 ms. Marks use now - recordStartTime - totalPausedTime: started at
     * 10,000 (stored 10,300) with 2,000 ms paused, a mark at 20,000 gives 7,700.
     */
    internal var recordStartTime: Long = 0
    /**
     * 3-second fallback armed by stopWithTimeout; mStopCallback disposes it first, so when the
     * recorder reports the stop itself the fallback does not run the callback again.
     */
    private var mTransferDisposable: Disposable? = null
    /**
     * Bumped by every volume callback. The receive check compares it with lastReceiveTimes, a
     * snapshot taken every 5 s; equal values mean no data arrived in that interval.
     */
    private var receiveTimes: Int = 0
    private var lastReceiveTimes: Int = 0
    /**
     * Sum of finished pauses; pauseStartTime 0 means no pause is open.
     */
    private var totalPausedTime: Long = 0
    private var pauseStartTime: Long = 0

    override fun getDialogId(): Int {
        return dialogId
    }

    override fun getFragmentName(): String {
        return "javaClass"
    }

    override fun getToolbarTitle(): String {
        return getString(R.string.calrazo_real_time_transfer)
    }

    override fun getSource(): String {
        return "calrazo"
    }

    override fun markRecording() {
        // Same offset formula as the device-triggered marks in onViewCreated, so both kinds of
        // mark share one timeline.
        setMark(System.currentTimeMillis() - recordStartTime - totalPausedTime)
        trackRecordingClick("mark")
    }

    override fun pauseRecording() {
        // Nothing local changes here; the UI and timers only switch when the device answers with
        // status 91 through mRecordStatusObserver.
        viewModel?.sendSimpleCommand(91.toByte())
        trackRecordingClick("pause")
    }

    override fun resumeRecording() {
        // Like pause, the local state only flips when status 92 comes back.
        viewModel?.sendSimpleCommand(92.toByte())
    }

    override fun stopRecording() {
        // Stopping takes two steps: command 89 goes to the device, and a 5-second timeout waits
        // for its reply.
        startStopTimeout()
    }

    override fun stopService() {
        super.stopService()
        // MP3 posting is off while the service is stopped; startTranscription turns it on again
        // after resuming recognition with the PEN type.
        AudioRecorder.setMp3PostEnabled(false)
    }

    override fun startTranscription() {
        resumeRecordingWithType(RecognitionType.PEN)
        AudioRecorder.setMp3PostEnabled(true)
    }

    @RxBusSubscribe()
    @Keep
    open fun connectSocketToTranslation(statusBean: WebSocketConnectStatusBean) {
        // Only a lost socket (status false) acts; a connected status is ignored here.
        if (!statusBean.status) {
            pauseTranslation()
        }
    }

    override fun onPrepareToolbarMenu(menu: Menu) {
        menu?.findItem(R.id.menu_search)?.isVisible = false
    }

    override fun getMaterialSource() = RalveRixType.CalraZo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (AppLog.isLoggable(Log.INFO, null)) {
            AppLog.log(Log.INFO, null, null, "[EVER_PIN] - calrazoDetailFragment onCreate!")
        }
        // Enables the @RxBusSubscribe methods of this class; onDestroy unregisters.
        RxBus.getDefault().register(this)
        viewModel = ViewModelProviders.of(requireActivity()).get(CalraZoViewModel::class.java)
        System.currentTimeMillis()
        // Double-checked lazy creation of the CalraZoDeviceInfo singleton; SaveToMaterialCallback
        // repeats the same pattern before touching the instance.
        if (CalraZoDeviceInfo.instance == null) {
            synchronized(CalraZoDeviceInfo::class.java) {
                if (CalraZoDeviceInfo.instance == null) {
                    CalraZoDeviceInfo.instance = CalraZoDeviceInfo()
                }
            }
        }
        // The session is keyed by the active device's equipmentId.
        sessionId = CalraZoDeviceInfo.instance!!.getActiveDevice().equipmentId ?: ""
        recordName = arguments?.getString("REAL_TIME_FILE_NAME") ?: ""
        DebugLog.log("EverREC realtime record name :$recordName")
    }

    override fun onDestroy() {
        elapsedTimer.cancel()
        // observeForever observers are not bound to a lifecycle, so without these removals the
        // activity-scoped view model would keep calling into this destroyed fragment.
        viewModel?.recordStatusLiveData?.removeObserver(mRecordStatusObserver)
        viewModel?.connectStateLiveData?.removeObserver(mConnectStateObserver)
        waveView?.clearAll()
        // Stops the 5-second interval, which would otherwise keep ticking on its scheduler after
        // the fragment is gone.
        cancelReceiveCheck()
        RxBus.getDefault().unregister(this)
        super.onDestroy()
    }

    open fun startRecording() {
        // The callbacks must be in place before startRecording so that no data, volume or stop
        // event is missed.
        AudioRecorder.configure(recordName, mAudioDataCallback, mStopCallback, mVolumeCallback)
        AudioRecorder.startRecording()
        with(viewModel) {
            // Paired with command 104 and value 1 sent in onDestroyView.
            viewModel?.sendCommandWithValue(104.toByte(), 0.toByte())
            isRecording = true
            // First tick after 1 s, then every second; each tick posts ElapsedTimeRunnable to the
            // UI thread.
            elapsedTimer.schedule(elapsedTask, 1000, 1000)
            startReceiveCheck()
            // Set last, after the timer and receive check are running; the 300 ms added here makes
            // every mark 300 ms smaller.
            recordStartTime = System.currentTimeMillis() + 300
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel?.sendCommandWithValue(104.toByte(), 1.toByte())
        if (AppLog.isLoggable(Log.INFO, null)) {
            AppLog.log(Log.INFO, null, null, "[EVER_PIN] - audio detail fragment destroy!")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (AppLog.isLoggable(Log.INFO, null)) {
            AppLog.log(Log.INFO, null, null, "[EVER_PIN] - calrazoDetailFragment onViewCreated!")
        }
        super.onViewCreated(view, savedInstanceState)
        // 消费根视图的点击事件
        view.setOnClickListener { }
        waveView = view.findViewById(R.id.audio_wave_view)
        // Both are observed forever rather than with viewLifecycleOwner, so device status is still
        // handled while the fragment is in the background.
        viewModel?.connectStateLiveData?.observeForever(mConnectStateObserver)
        viewModel?.recordStatusLiveData?.observeForever(mRecordStatusObserver)
        // Marks triggered from the device use viewLifecycleOwner and stop once the view is
        // destroyed.
        viewModel?.realTimeMarkLiveData?.observe(viewLifecycleOwner, Observer<Long> {
            setMark(System.currentTimeMillis() - recordStartTime - totalPausedTime)
            Tracker.trackEvent("calrazo", "real_time_recording", "mark", null)
        })

        // Recording starts automatically as soon as the view exists; no user action is needed.
        startRecording()
        trackRecordingShow("show_recording_page")
    }

    private fun resetState() {
        isRecording = false
        // Sends the resume command 92 after 500 ms through the wave view's handler; if waveView is
        // null nothing is posted.
        waveView?.postDelayed({ resumeRecording() }, 500)
    }

    override fun onResume() {
        super.onResume()
        if (pendingResume) {
        }
        inBackground = false
    }

    override fun onStop() {
        super.onStop()
        // Set before saveRecording so that a save finishing during this stop takes the background
        // branch.
        inBackground = true
        // needSave false: no empty-file dialog, no navigation; the import only stores the material
        // as a temporary entry in prefs.
        saveRecording(false)
    }

    @RxBusSubscribe()
    @Keep
    override fun receiveTranslationResult(receiveRealTimeBean: WebSocketReceiveRealTimeBean) {
        super.receiveTranslationResult(receiveRealTimeBean)
    }

    private val mConnectStateObserver = Observer<Int> {
        // Connect state 2 is also the only state that verifyTransferStatus accepts as healthy.
        if (it == 2) {
            resetState()
        }
    }

    //录音状态观察者
    private val mRecordStatusObserver = Observer<RecordStatusBean> {
        // -127 and 89 both end the stop wait; 91 is the paused state and 92 the running state; any
        // other code is ignored.
        when (it.recordStatus.toInt()) {
            -127 -> {
                ToastUtils.show(R.string.real_time_recording_stop)
                // Cancels the pending timeout so verifyTransferStatus does not run after the
                // device has confirmed the stop.
                mStopTimeoutDisposable?.dispose()
            }
            89 -> {
                ToastUtils.show(R.string.real_time_recording_stop)
                mStopTimeoutDisposable?.dispose()
            }
            91 -> {
                view?.findViewById<ImageView>(R.id.record_start)
                    ?.setImageResource(R.drawable.ic_real_time_recording_pause)
                isRecording = false
                isWaitingResponse = false
                setRecording(false)
                // The receive check is stopped during a pause so the lack of volume data is not
                // taken for a broken transfer.
                cancelReceiveCheck()
                pauseStartTime = System.currentTimeMillis()
            }
            92 -> {
                view?.findViewById<ImageView>(R.id.record_start)
                    ?.setImageResource(R.drawable.ic_real_time_recording_resume)
                isRecording = true
                isWaitingResponse = false
                setRecording(true)
                // startReceiveCheck cancels any running check first. The counters are not reset,
                // so the first tick compares against the last snapshot.
                startReceiveCheck()
                // Adds the paused span only when a preceding status 91 set pauseStartTime.
                if (pauseStartTime != 0L) {
                    // For example, a pause at 50,000 and a resume at 53,500 adds 3,500 ms.
                    totalPausedTime += System.currentTimeMillis() - pauseStartTime
                    pauseStartTime = 0
                }
            }
        }
    }

    /**
     * Raw audio goes to AudioDataHandler, which queues it on PenAudioSender.
     */
    private val mAudioDataCallback: (ByteArray) -> Unit = AudioDataHandler

    //波形图传入
    private val mVolumeCallback: (LinkedList<Int>, Long) -> Unit = { volumes, timeDuration ->
        if (AppLog.isLoggable(Log.DEBUG, null)) {
            AppLog.log(
                Log.DEBUG, null, null,
                "[EVER_PIN] - receive volume data :${volumes.size} timeDuration:${timeDuration}"
            )
        }
        try {
            // Counted before posting. requireActivity throws once the fragment is detached; the
            // catch then logs and drops that update.
            receiveTimes++
            requireActivity().runOnUiThread(WaveUpdateRunnable(volumes, timeDuration))
        } catch (e: Exception) {
            if (AppLog.isLoggable(Log.ERROR, null)) {
                AppLog.log(Log.ERROR, null, null, "[EVER_PIN] - get volume error:${e.message}")
            }
        }
    }

    /**
     * Called by AudioRecorder when it stops, and by the stopWithTimeout fallback.
     */
    private val mStopCallback: () -> Unit = {
        try {
            mTransferDisposable?.dispose()
            trackRecordingClick("finish")
            requireActivity().runOnUiThread {
                isRecording = false
                // Runs on the UI thread because saveRecording may show a dialog and its callback
                // navigates.
                saveRecording(true)
            }
        } catch (e: Exception) {
            if (AppLog.isLoggable(Log.ERROR, null)) {
                AppLog.log(Log.ERROR, null, null, "[EVER_PIN] - error:${e.message}")
            }
        }
    }

    private fun saveRecording(needSave: Boolean) {
        // Replaces every "opus", ignoring case, e.g. "rec_1.opus" becomes "rec_1.mp3".
        val recordPath = recordName.replace("opus", "mp3", true)
        var saveDir = ""
        try {
            // The Material directory under the account root is created if missing; on any
            // exception the stack trace is printed and saveDir is reset.
            val path: String = AccountUtils.file().getRootDir()
            saveDir = "$path/Material/"
            val file = File(saveDir)

            if (!file.isDirectory) {
                file.mkdirs()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            saveDir = ""
        }

        val recordingFile = File(saveDir, recordPath)
        if (AppLog.isLoggable(Log.DEBUG, null)) {
            AppLog.log(
                Log.DEBUG, null, null,
                "[EVER_PIN] - " + " save calrazo real time record path:" + recordingFile.path + " "
            )
        }
        //判断是否是保存到素材库
        if (needSave) {
            // A missing or zero-length file shows a dialog that cannot be cancelled; its only
            // button pops this screen, and nothing is imported.
            val length = FileUtils2.getFileLength(recordingFile.path)
            //如果为空录音直接弹出不保存
            if (TextUtils.isEmpty(recordingFile.path) || length <= 0) {
                requireActivity().runOnUiThread {
                    if (AppLog.isLoggable(Log.WARN, null)) {
                        AppLog.log(
                            Log.WARN, null, null,
                            "[EVER_PIN] - TranscriptionRealTimeFragment saveAndStopRecording"
                        )
                    }
                    // When detached, no dialog is shown and the method still returns early.
                    if (isAttachedToActivity) {
                        AlertDialog.Builder(context)
                            .setTitle(
                                resources.getString(R.string.recording_transfer_dialog_empty_title)
                            )
                            .setMessage(
                                resources.getString(
                                    R.string.calrazo_recording_transfer_dialog_empty_desc
                                )
                            )
                            .setCancelable(false)
                            .setNegativeButton(
                                resources.getString(
                                    R.string.recording_transfer_dialog_empty_confirm
                                ),
                                PopBackClickListener()
                            )
                            .show()
                    }
                }
                return
            }
        }
        // Both save modes import the same file; SaveToMaterialCallback branches on needSave.
        val createTime = parseCreateTime(recordName)
        importRecording(recordingFile.path, getMaterialSource().type, createTime, needSave, SaveToMaterialCallback(needSave))
    }

    private fun startStopTimeout() {
        // 添加超时提醒
        viewModel?.sendSimpleCommand(89.toByte())
        // One-shot 5 s delay delivered on the main thread.
        mStopTimeoutDisposable = Observable.just(1).delay(5, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (AppLog.isLoggable(Log.INFO, null)) {
                    AppLog.log(Log.INFO, null, null, "[EVER_PIN] - stop record timeout")
                }
                verifyTransferStatus()
            }
    }

    private fun stopWithTimeout() {
        // Stops the recorder, then arms a 3 s fallback that releases it and runs mStopCallback
        // itself unless the recorder's own stop callback disposes it first.
        AudioRecorder.stopRecording()
        mTransferDisposable = Observable.just(1).delay(3, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (AppLog.isLoggable(Log.INFO, null)) {
                    AppLog.log(Log.INFO, null, null, "[EVER_PIN] - stop record timeout")
                }
                AudioRecorder.release()
                try {
                    mStopCallback.invoke()
                } catch (e: Exception) {
                    if (AppLog.isLoggable(Log.INFO, null)) {
                        AppLog.log(Log.INFO, null, null, "[EVER_PIN] - stop record timeout error:${e.message}")
                    }
                }
            }
    }

    private var mReceiveCheckDisposable: Disposable? = null

    // 每5秒检查一次是否仍有音量数据到达，没有新数据时校验传输状态
    private fun startReceiveCheck() {
        if (AppLog.isLoggable(Log.INFO, null)) {
            AppLog.log(Log.INFO, null, null, "[EVER_PIN] - record data observer register")
        }
        cancelReceiveCheck()
        // First tick after 5 s, then every 5 s. Without observeOn, ticks run on RxJava's
        // computation scheduler.
        mReceiveCheckDisposable = Observable.interval(5, 5, TimeUnit.SECONDS)
            .subscribe {
                if (AppLog.isLoggable(Log.INFO, null)) {
                    AppLog.log(
                        Log.INFO, null, null,
                        "[EVER_PIN] - mReceiveTimes:$receiveTimes  lastReceiveTimes:$lastReceiveTimes"
                    )
                }
                // e.g. 12 and 12 triggers verifyTransferStatus, while 15 and 12 just moves the
                // snapshot to 15.
                if (receiveTimes == lastReceiveTimes) {
                    verifyTransferStatus()
                } else {
                    lastReceiveTimes = receiveTimes
                }
            }
    }

    private fun cancelReceiveCheck() {
        mReceiveCheckDisposable?.dispose()
    }

    /**
     * The check is cancelled even when the connection is healthy; it only restarts on the next
     * status 92.
     */
    private fun verifyTransferStatus() {
        cancelReceiveCheck()
        if (viewModel?.mConnectState != 2) {
            ToastUtils.show(R.string.calrazo_transfer_error)
            stopWithTimeout()
        }
    }

    /**
     * This screen is popped first, so the translation page replaces it. commitAllowingStateLoss
     * keeps the commit from throwing if the activity state was already saved.
     */
    private fun navigateAfterSave(material: Material) {
        requireActivity().supportFragmentManager.popBackStack()
        if (!mStopAfterSave) {
            requireActivity().supportFragmentManager.run {
                beginTransaction().run {
                    val fragment = CalraZoTranslateFragment()
                    val bundle = Bundle()
                    bundle.putSerializable("key_data", material)
                    fragment.arguments = bundle
                    add(R.id.ever_pin_scan_container, fragment)
                    addToBackStack("ever_pin_audio_translate")
                    commitAllowingStateLoss()
                }
            }
        } else {
            // If mStopAfterSave is set and the activity is some other type, only the pop happens.
            if (requireActivity() is CalraZoCoreActivity) {
                (requireActivity() as CalraZoCoreActivity).toTranslationPage(material)
            }
        }
    }

    /**
     * Carries one batch of volumes and its duration to the wave view, drawing only while the
     * fragment is attached and the view exists.
     */
    private inner class WaveUpdateRunnable(
        private val list: LinkedList<Int>,
        private val time: Long
    ): Runnable {

        override fun run() {
            if (!isDetached && waveView != null) {
                if (isAttachedToActivity) {
                    waveView?.enqueueLines(list, time)
                }
            }
        }
    }

    /**
     * Runs on the Timer's own thread, so it hands the work to the UI thread.
     */
    private val elapsedTask = object : TimerTask() {
        override fun run() {
            requireActivity().runOnUiThread(ElapsedTimeRunnable())
        }
    }

    private inner class ElapsedTimeRunnable : Runnable {

        override fun run() {
            if (isRecording) {
                // Paused seconds are skipped, because this only runs while isRecording is true.
                startTime += 1000
                updateDuration()
            }
        }
    }

    /**
     * With saveToMaterial true it writes the translation list to the material's content in the
     * database and then navigates. With false it stores the whole material as JSON in AccountPrefs
     * under "key_temp_material", which each onStop overwrites.
     */
    private inner class SaveToMaterialCallback(private val saveToMaterial: Boolean) :
        LibraryImportCallback {
        override fun onImported(material: Material) {
            if (saveToMaterial) {
                lifecycleScope.launch {
                    // A null translateList is saved as an empty list, so the content is still
                    // written.
                    val contents = translateList ?: ArrayList()
                    val result: Outcome<Throwable, Int> = withContext(Dispatchers.IO) {
                        // 保存结果到素材库
                        val content = TranslateContent()
                        content.content = contents
                        val materialStr = Gson().toJson(content)
                        material.content = materialStr
                        // The imported material must carry a materialId.
                        val materialId = material.materialId!!
                        updateContent(materialStr, materialId)
                    }

                    when (result) {
                        is Outcome.Right -> {
                            val flag = result.b
                            if (AppLog.isLoggable(Log.INFO, null)) {
                                AppLog.log(
                                    Log.INFO, null, null,
                                    "[EVER_PIN] - calrazo real time record save to library 保存到素材库成功"
                                )
                            }
                            // The UI is only changed while the fragment is in the foreground.
                            if (!inBackground) {
                                navigateAfterSave(material)
                            } else {
                                pendingResume = true
                            }
                            // 删除临时记录，已写入db
                            if (CalraZoDeviceInfo.instance == null) {
                                synchronized(CalraZoDeviceInfo::class.java) {
                                    if (CalraZoDeviceInfo.instance == null) {
                                        CalraZoDeviceInfo.instance = CalraZoDeviceInfo()
                                    }
                                }
                            }
                            CalraZoDeviceInfo.instance!!.clearTempMaterial()
                            // Library sync starts only after the content is saved and the
                            // temporary entry is cleared.
                            LibrarySyncService.startSync()
                        }
                        is Outcome.Left -> {
                            // On failure the screen is popped and the user stays in the library;
                            // an exception from requireActivity is only logged.
                            val throwable = result.a
                            if (AppLog.isLoggable(Log.WARN, null)) {
                                AppLog.log(
                                    Log.WARN, null, null,
                                    "[EVER_PIN] - CalrazoAudioDetailList ......save failure "
                                )
                            }
                            if (saveToMaterial) {
                                try {
                                    requireActivity().supportFragmentManager.popBackStack()
                                } catch (e: Exception) {
                                    if (AppLog.isLoggable(Log.ERROR, null)) {
                                        AppLog.log(
                                            Log.ERROR, null, null,
                                            "[EVER_PIN] - " + " calrazo save material fail:" + e.message + " "
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                if (AppLog.isLoggable(Log.INFO, null)) {
                    AppLog.log(Log.INFO, null, null, "[EVER_PIN] - calrazo generate temp material!")
                }
                if (CalraZoDeviceInfo.instance == null) {
                    synchronized(CalraZoDeviceInfo::class.java) {
                        if (CalraZoDeviceInfo.instance == null) {
                            CalraZoDeviceInfo.instance = CalraZoDeviceInfo()
                        }
                    }
                }
                CalraZoDeviceInfo.instance!!
                try {
                    val materialStr = Gson().toJson(material)
                    if (AppLog.isLoggable(Log.INFO, null)) {
                        AppLog.log(Log.INFO, null, null, "[EVER_PIN] - materialStr:$materialStr")
                    }
                    // 保存 临时 material
                    AccountPrefs.putString(
                        Evernote.getAppContext(),
                        "key_temp_material",
                        materialStr
                    )
                } catch (e: Exception) {
                    if (AppLog.isLoggable(Log.ERROR, null)) {
                        AppLog.log(
                            Log.ERROR, null, null,
                            "[EVER_PIN] - save temp material fail! error message:${e.message}"
                        )
                    }
                }
            }
        }

        /**
         * Only a real save pops the screen; a failed temporary save is just logged.
         */
        override fun onError(string: String) {
            if (AppLog.isLoggable(Log.INFO, null)) {
                AppLog.log(Log.INFO, null, null, "[EVER_PIN] - save to library 保存到素材库失败 $string")
            }
            if (saveToMaterial) {
                try {
                    requireActivity().supportFragmentManager.popBackStack()
                } catch (e: Exception) {
                    if (AppLog.isLoggable(Log.ERROR, null)) {
                        AppLog.log(
                            Log.ERROR, null, null,
                            "[EVER_PIN] - " + " calrazo save material fail:" + e.message + " "
                        )
                    }
                }
            }
        }
    }

    private inner class PopBackClickListener : DialogInterface.OnClickListener {
        /**
         * Dismissing and popping leaves the screen without importing the empty recording.
         */
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
            requireActivity().supportFragmentManager.popBackStack()
        }
    }

    companion object {

        private const val dialogId: Int = 6675

        /** Leaving while recording: the recording is stopped (and then saved) first. */
        @JvmStatic
        fun onExitConfirmClick(fragment: CalraZoAudioDetailFragment, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            fragment.startStopTimeout()
        }

        /** Asks the device to stop and arms the stop timeout, as the stop button does. */
        @JvmStatic
        fun startStopTimeout(fragment: CalraZoAudioDetailFragment) = fragment.startStopTimeout()
    }
}
