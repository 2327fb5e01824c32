/*
 * Runs a recording screen that shows a live transcript and a waveform, counts elapsed time and can
 * save the audio as a note, in either a plain mode or a meeting mode. Nothing is built until the
 * AI feature gate's launch callback runs setUpLayout. That method picks the layout, wires the
 * views to the view model's LiveData, then asks for the record permission. In plain mode it first
 * fetches the remaining transcription time, and the permission is only requested when that time is
 * positive. Once the permission is granted, the foreground service is started and bound; its
 * connection gives the service to the view model, hooks the amplitude and time-tick callbacks, and
 * starts recording into a new audio file path. The companion's click handlers read the shared
 * fields isMeeting, remainingMillis and permissionGranted, and onDestroy stops recording, unbinds
 * and stops the service.
 */
package com.obnevio.record.ui

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope

import com.evernote.android.permissions.PermissionExplainLayer
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteActivity
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.ai.AiFeatureGate
import com.obnevio.everscan.ui.audio.AudioNoteWaveView
import com.obnevio.record.service.ForegroundRecordingService
import org.greenrobot.eventbus.EventBus as EventCenter
import draft.NoteIntent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging3.Timber as AppLogger

import java.util.LinkedList
import java.util.Random

class RecordingActivity : EvernoteActivity() {
    /**
     * Gates updateWaveform: the recording-state observer sets it to false while paused, so
     * amplitude samples that arrive during a pause are dropped.
     */
    private var waveformEnabled: Boolean = false
    /**
     * Holds at most one bar height at a time: updateWaveform clears it before each add, and the
     * list is then handed to the wave view.
     */
    private var amplitudes: LinkedList<Int> = LinkedList()

    private var statusBarArea: View? = null
    private var topBackgroundArea: View? = null
    private var recordingStateView: TextView? = null
    private var settingsIcon: ImageView? = null
    private var transcriptionView: TextView? = null
    private var scrollContent: ScrollView? = null
    private var audioWaveView: AudioNoteWaveView? = null
    private var durationView: TextView? = null
    private var cancelButton: TextView? = null
    internal var pauseButton: FrameLayout? = null
    private var finishButton: TextView? = null
    private var timeWarningView: TextView? = null
    private var timeWarningLayout: LinearLayout? = null
    private lateinit var sharedPreferences: SharedPreferences
    private var recordingService: ForegroundRecordingService? = null
    private var serviceConnection: ServiceConnection? = null
    private var permissionGranted: Boolean = false
    private var isMeeting: Boolean = false
    private var realtimeTranscription: Boolean = true
    /**
     * Transcription time left, in milliseconds, as reported by fetchRemainingTime. The starting
     * value of 300000 (five minutes) is the same threshold at which updateRemainingTime stops
     * showing the warning.
     */
    private var remainingMillis: Long = 300000
    private val viewModel: RecordingViewModel by viewModels()

    private val recordPermissions = arrayOf(Manifest.permission.RECORD_AUDIO)

    private var progressDialog: AlertDialog? = null

    private fun showProgressDialog(message: String) {
        // A dialog that is still showing is dismissed before it is replaced, so the field never
        // loses track of a visible dialog.
        progressDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        // Not cancelable, so Back cannot close it; it stays up until dismissProgressDialog runs,
        // for example from the save-result observer.
        progressDialog = AlertDialog.Builder(this)
            .setMessage(message)
            .setCancelable(false)
            .create()
        progressDialog?.show()
    }

    private fun dismissProgressDialog() {
        progressDialog?.dismiss()
        // Cleared so that a later showProgressDialog does not try to dismiss a stale dialog.
        progressDialog = null
    }

    /** The background requests' progress (UiEventObserver). */
    internal fun showLoadingDialog(message: String) = showProgressDialog(message)

    internal fun dismissLoadingDialog() = dismissProgressDialog()

    /** A meeting recording ends without the polish screen: it goes to the meeting AI processing instead. */
    internal val isPolish: Boolean get() = isMeeting

    /** The saved recording's note and its transcript, which the polish screen is opened with. */
    internal val args: RecordingArgs get() = RecordingArgs(viewModel.uuid, viewModel.transcriptLiveData.value)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The whole screen is set up only from the launch callback. If the user cancels, the
        // activity finishes without a layout, observers or service.
        AiFeatureGate.showAiApplyDialogWithCancel(
            this,
            launchCallback = {
                setUpLayout(savedInstanceState)
            },
            cancelCallback = {
                finish()
            }
        )
    }

    private fun setUpLayout(savedInstanceState: Bundle?) {
        // This flag picks the layout, the texts and the service mode, and it later decides the
        // click behavior and duration format.
        isMeeting = intent.getBooleanExtra("is_meeting_mode", false)
        viewModel.setMeetingMode(isMeeting)
        val currentApiVersion = Build.VERSION.SDK_INT
        // These window flags let the layout draw under a transparent status bar; statusBarArea is
        // then sized below to fill that strip.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, android.R.color.transparent)
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so older devices get the
        // fullscreen and stable flags without dark status icons.
        if (currentApiVersion >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        } else {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }

        if (isMeeting) {
            setContentView(R.layout.activity_meeting)
        } else {
            setContentView(R.layout.activity_recording)
        }

        val intent = NoteIntent.fromIntent(intent)
        viewModel.setNotebookGuid(intent.notebookGuid)
        // With no notebook GUID the screen shows a toast and finishes, and the return keeps the
        // rest of the setup from running.
        if (viewModel.notebookGuid == null) {
            Toast.makeText(this, "笔记本未同步成功，请稍后再试", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // 获取视图引用
        statusBarArea = findViewById(R.id.status_bar_area)
        topBackgroundArea = findViewById(R.id.top_background_area)
        recordingStateView = findViewById(R.id.tv_recording_state)
        settingsIcon = findViewById(R.id.iv_settings)
        transcriptionView = findViewById(R.id.tv_transcription_content)
        scrollContent = findViewById(R.id.scroll_content)
        audioWaveView = findViewById(R.id.audio_wave_view)
        durationView = findViewById(R.id.tv_duration)
        cancelButton = findViewById(R.id.btn_cancel)
        pauseButton = findViewById(R.id.btn_pause)
        finishButton = findViewById(R.id.btn_finish)
        timeWarningView = findViewById(R.id.tv_time_warning)
        timeWarningLayout = findViewById(R.id.ll_time_warning)

        // AI会员相关监听
        // 升级
        findViewById<TextView>(R.id.tv_upgrade)?.setOnClickListener(
            UpgradeClickListener(
                this,
                "ai_transcriptions_audio_leftless5min",
                "yx_ai_audio_recorder"
            )
        )
        // 购买
        findViewById<TextView>(R.id.tv_purchase_time)?.setOnClickListener(
            BuyHoursClickListener(
                this,
                "ai_transcriptions_audio_leftless5min",
                "yx_ai_audio_recorder"
            )
        )


        // Starts in the red recording style; the transcribe-available observer switches between
        // this and the blue style later.
        recordingStateView?.setTextColor(ContextCompat.getColor(this, R.color.recording_red))
        recordingStateView?.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_recording_mark_bg_red,
            0,
            0,
            0
        )
        settingsIcon?.visibility = View.GONE
        recordingStateView?.text = if (isMeeting)
            getString(R.string.recording_prepare_meeting)
        else
            getString(R.string.recording_prepare)

        if (isMeeting) {
            transcriptionView?.visibility = View.GONE
            // In meeting mode the state text is overwritten right away with in-progress, the
            // transcript is hidden, and the time warning is never shown.
            recordingStateView?.text = getString(R.string.recording_in_progress)
            durationView?.text = getString(R.string.recording_duration_meeting_format_default)
            timeWarningLayout?.visibility = View.GONE
        } else {
            recordingStateView?.text = getString(R.string.recording_in_progress)
            if (remainingMillis <= 0L) {
                pauseButton?.isEnabled = false
                pauseButton?.alpha = 0.5f
                finishButton?.isEnabled = false
                finishButton?.alpha = 0.5f
            }
        }

        // 动态设置状态栏区域高度
        val statusBarHeight = getStatusBarAreaHeight()
        // The non-null assertion requires both layouts to contain status_bar_area. The height
        // comes from getStatusBarAreaHeight and is 0 when the platform dimension is missing.
        statusBarArea!!.layoutParams = statusBarArea!!.layoutParams.apply {
            height = statusBarHeight
        }

        // 初始化SharedPreferences
        sharedPreferences = getSharedPreferences("recording_settings", MODE_PRIVATE)
        // Only realtime_transcription affects this screen. The language and translation values
        // read next are kept in locals and not used further here.
        realtimeTranscription = sharedPreferences.getBoolean("realtime_transcription", true)
        val selectedLanguage =
            sharedPreferences.getString("language", "普通话")
        val selectedTranslation =
            sharedPreferences.getString("translate", "不翻译")

        // 如果不开启实时转写
        if (!realtimeTranscription || isMeeting) {
            // The transcript view is hidden when realtime transcription is off or in meeting mode,
            // although its observer still keeps updating its text.
            transcriptionView?.visibility = View.GONE
        }

        // 设置点击监听器
        setupClickListeners()

        // A null or empty transcript shows the centered waiting placeholder. Otherwise the text is
        // left-aligned and scrolled to the bottom. The scroll is posted so that it runs after the
        // new text has been laid out.
        viewModel.transcriptLiveData.observe(this, Observer { text ->
            if (text.isNullOrEmpty()) {
                transcriptionView?.text = getString(R.string.recording_wait_transcribe)
                transcriptionView?.gravity = Gravity.CENTER
            } else {
                transcriptionView?.text = text
                transcriptionView?.post {
                    scrollContent?.fullScroll(View.FOCUS_DOWN)
                }
                transcriptionView?.gravity = Gravity.START
            }
        })
        // true shows the blue waiting-to-transcribe state and false shows the red in-progress
        // state.
        viewModel.transcribeAvailableLiveData.observe(this, Observer {
            if (it) {
                recordingStateView?.text = getString(R.string.recording_wait_transcribe)
                recordingStateView?.setTextColor(ContextCompat.getColor(this, R.color.blue))
                recordingStateView?.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_recording_mark_bg_blue,
                    0,
                    0,
                    0
                )
            } else {
                recordingStateView?.text = getString(R.string.recording_in_progress)
                recordingStateView?.setTextColor(ContextCompat.getColor(this, R.color.recording_red))
                recordingStateView?.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_recording_mark_bg_red,
                    0,
                    0,
                    0
                )
            }
        })

        // The value is true while paused; false or null counts as recording, so the waveform is
        // turned back on.
        viewModel.recordingStateLiveData.observe(this, Observer { isPaused ->
            if (isPaused == true) {
                // 暂停录制
                disableWaveform()
                pauseButton?.isSelected = true
                recordingStateView?.text = getString(R.string.recording_pause)
            } else {
                enableWaveform()
                pauseButton?.isSelected = false
                recordingStateView?.text = getString(R.string.recording_in_progress)
            }
        })
        viewModel.toastLiveData.observe(this, Observer(ToastMessageShower(this)))
        viewModel.mutableSegment.observe(this, Observer(UiEventObserver(this)))
        viewModel.polishLiveData.observe(this, Observer(PolishNavigator(this)))
        // Any non-null save result closes the meeting progress dialog and ends the screen.
        viewModel.saveResultLiveData.observe(this, Observer { result ->
            if (result != null) {
                dismissProgressDialog()
                finish()
            }
        })
        viewModel.segmentLiveData.observe(this, Observer { segment ->
            if (segment?.isNotEmpty() == true) {
                transcriptionView?.post {
                    scrollContent?.fullScroll(View.FOCUS_DOWN)
                }
            }
        })
        // The 500 ms delay before finishing is posted on the transcript view, so it is lost if
        // that view is detached first.
        viewModel.createNoteResultLiveData.observe(this, Observer { result ->
            if (result != null) {
                transcriptionView?.postDelayed({
                    finish()
                }, 500)
            }
        })

        // Meeting mode has no time limit, so it goes straight to the permission request.
        if (isMeeting) {
            ensureRecordPermission()
        } else {
            try {
                // This callback decides whether recording may start. For example, 0 or a negative
                // value opens the recharge dialog, while 180000 updates the warning to show 03:00
                // and then requests the permission.
                val onRemainingTime: (Long) -> Unit = { remaining ->
                    remainingMillis = remaining
                    if (remainingMillis <= 0) {
                        showTimeEmptyDialog()
                    } else {
                        updateRemainingTime()
                        ensureRecordPermission()
                    }
                }
                // The remaining-time query runs on the IO dispatcher in the view model's scope.
                viewModel.viewModelScope.launch(Dispatchers.IO) {
                    viewModel.fetchRemainingTime(onRemainingTime)
                }
            } catch (e: Exception) {
                if (AppLogger.isLoggable(6, null)) {
                    AppLogger.log(6, null, e, "RecordingActivity 查询剩余时长失败: ${e.message}")
                }
                Toast.makeText(
                    this,
                    getString(R.string.recording_toast_query_failed),
                    Toast.LENGTH_SHORT
                ).show()
                finish()
            }
        }
    }

    /**
     * 获取状态栏高度
     */
    private fun getStatusBarAreaHeight(): Int {
        // Returns 0 when the platform has no status_bar_height dimension, so the spacer collapses.
        val result = 0
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    /**
     * 设置点击监听器
     */
    private fun setupClickListeners() {
        // 设置按钮点击事件
        settingsIcon?.setOnClickListener {
            // 这里可以跳转到权限设置页面
        }

        // 取消按钮点击事件
        cancelButton?.setOnClickListener { onSecondaryActionClicked(this, it) }

        // 暂停按钮点击事件
        pauseButton?.setOnClickListener {
            // Pause and resume are both handled by the view model. The observer on
            // recordingStateLiveData then updates the button, the text and the waveform gate.
            viewModel.toggleRecording()
        }

        // 完成按钮点击事件
        finishButton?.setOnClickListener { onPrimaryActionClicked(this, it) }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE) {
            // Only the first result is read, which matches the single-entry recordPermissions
            // array. An empty result, as when the request is interrupted, counts as denied.
            permissionGranted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
            if (permissionGranted) {
                startAndBindService()
            } else {
                // The dialog cannot be dismissed by Back, and both buttons finish the screen, so
                // recording never continues without the permission.
                AlertDialog.Builder(this)
                    .setTitle(getString(R.string.recording_dialog_permission_title))
                    .setMessage(getString(R.string.recording_dialog_permission_message))
                    .setPositiveButton(getString(R.string.recording_dialog_permission_positive)) { dialog, _ ->
                        dialog.dismiss()
                        finish()
                    }
                    .setNegativeButton(getString(R.string.recording_dialog_permission_negative)) { dialog, _ ->
                        dialog.dismiss()
                        finish()
                    }
                    .setCancelable(false)
                    .show()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Recording stops here, after the screen finished, and also on any other destruction of
        // the activity. Stopping the service afterwards ends the started service that binding
        // alone would not end.
        viewModel.stopRecording()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        EventCenter.getDefault().unregister(this)
        unbindRecordingService()
        stopService(Intent(this, ForegroundRecordingService::class.java))
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResume()
    }

    override fun onStop() {
        super.onStop()
        // 不在onStop中停止录制，让录制在后台继续
        viewModel.onStop()
    }

    override fun onBackPressed() {
        // Back does not finish the screen directly; it asks for confirmation first.
        showCancelDialog()
    }

    private fun ensureRecordPermission() {
        val p = Manifest.permission.RECORD_AUDIO
        val allGranted = ContextCompat.checkSelfPermission(this, p) == PackageManager.PERMISSION_GRANTED
        if (!allGranted) {
            // The system request and the explanation overlay are shown together. The result
            // arrives in onRequestPermissionsResult with REQUEST_CODE.
            ActivityCompat.requestPermissions(this, recordPermissions, REQUEST_CODE)
            PermissionExplainLayer.showCustomExplainLayer(this,
                listOf<Pair<String, String>>(
                    Pair(
                        getString(R.string.rn_audio_permission_title),
                        getString(R.string.rn_audio__permission_desc)
                    )
                ), true
            )
        } else {
            // Already granted, so the flag is set directly and the service is started without a
            // dialog.
            permissionGranted = true
            startAndBindService()
        }
    }

    private fun showCancelDialog() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.recording_dialog_cancel_title))
            .setPositiveButton(getString(R.string.recording_dialog_cancel_positive)) { _, _ ->
                val account = getAccount()
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.log(3, null, null, "AudioNoteHelper 清除未完成的录音状态")
                }
                // 清除 SharedPreferences 中保存的录音状态信息
                val preferences = account.statsTracker.preferences
                // Removes the keys that record an unfinished recording from the account's
                // preferences, so the cancelled recording is not treated as one to resume.
                preferences.edit()
                    .remove("recording_uuid")
                    .remove("recording_file_path")
                    .remove("recording_start_time")
                    .remove("recording_meeting")
                    .apply()

                // The service is unbound here but not stopped; onDestroy, which runs after
                // finish(), stops it.
                viewModel.stopRecording()
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                unbindRecordingService()
                finish()
            }
            .setNegativeButton(getString(R.string.recording_dialog_cancel_negative), null)
            .show()
    }

    private fun formatDuration(millis: Long): String {
        // Whole seconds are shown and minutes are not wrapped into hours. For example, 125000 ms
        // gives 02:05 and 3600000 ms gives 60:00.
        val totalSeconds = (millis / 1000).toInt()
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60
        return String.format("%02d:%02d", minutes, seconds)
    }

    private fun startRecordingIfPermitted() {
        // Guards against being reached without the permission: it goes back to the request, which
        // will start the service again.
        if (!permissionGranted) {
            ensureRecordPermission()
            return
        }
        // From Android Q the file path is created with the m4a extension; older versions pass null
        // to createAudioFilePath.
        val fileName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            DisplayUtils.createAudioFilePath("m4a")
        } else {
            DisplayUtils.createAudioFilePath(null)
        }
        // Keeps the screen on while recording. The flag is cleared on cancel and in onDestroy.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        viewModel.startRecording(fileName)
    }

    private fun startAndBindService() {
        // The connection is created once and reused, so that unbindService always receives the
        // same object that bindService was given.
        if (serviceConnection == null) {
            serviceConnection = object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName, binder: IBinder) {
                    // The cast requires the service's binder to be its LocalBinder, which holds
                    // only when binding within this process.
                    val localBinder = binder as ForegroundRecordingService.LocalBinder
                    recordingService = localBinder.service
                    recordingService?.setMeetingMode(isMeeting)
                    viewModel.setRecordingService(recordingService)
                    // Both listeners are registered on every connect: one takes the volume samples
                    // for the waveform, the other takes the elapsed and total time ticks.
                    recordingService?.setListener { volume -> updateWaveform(volume) }
                    recordingService?.setListener(object : ForegroundRecordingService.RecordingListener {
                        override fun onTimeTick(elapsedMs: Long, totalMs: Long) = updateDuration(elapsedMs, totalMs)
                    })
                    // Recording starts only once the service is connected, because the view model
                    // needs the service first.
                    startRecordingIfPermitted()
                }

                override fun onServiceDisconnected(name: ComponentName) {
                    // Called when the service dies unexpectedly. The view model is cleared so that
                    // it no longer calls into the dead service.
                    recordingService = null
                    viewModel.setRecordingService(null)
                }
            }
        }
        val serviceIntent = Intent(this, ForegroundRecordingService::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a started background service must go through startForegroundService.
            // Starting it as well as binding keeps it alive after unbinding, until stopService is
            // called.
            startForegroundService(serviceIntent)
        } else {
            startService(serviceIntent)
        }
        bindService(serviceIntent, serviceConnection!!, BIND_AUTO_CREATE)
    }

    private fun unbindRecordingService() {
        serviceConnection?.let {
            // An exception from unbinding is printed and swallowed, for example when the service
            // is not currently bound. The references are cleared in either case.
            try {
                unbindService(it)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        recordingService = null
        viewModel.setRecordingService(null)
    }

    private fun enableWaveform() {
        waveformEnabled = true
    }

    private fun disableWaveform() {
        waveformEnabled = false
    }

    /**
     * The threshold argument is not used. Plain mode shows the elapsed time against a fixed 05:00,
     * and the same elapsed time drives the remaining-time warning.
     */
    private fun updateDuration(durationMillis: Long, threshold: Long) {
        val durationText = formatDuration(durationMillis)
        if (isMeeting) {
            durationView?.text = getString(R.string.recording_duration_meeting_format, durationText)
        } else {
            val suffix = formatDuration(300000L)
            durationView?.text = getString(R.string.recording_duration_format, durationText, suffix)
            updateRemainingTime(durationMillis)
        }
    }

    private fun updateWaveform(value: Double) {
        // Returns when paused or when the layout has no wave view.
        if (!waveformEnabled || audioWaveView == null) return
        val serviceUrl = AccountUtils.accountManager().currentAccount().info().serviceUrl()
        if (!serviceUrl.contains("https://app.example")) {
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "dsfs2 updateWaveform $value 设备型号: ${Build.MODEL}")
            }
        }

        // 归一化到 0~1 范围（原始范围 60~90）
        val clampedValue = value.coerceIn(60.0, 90.0)
        val normalized = (clampedValue - 60.0) / 30.0

        // 高度映射
        val minHeight = (resources.displayMetrics.density + 1).toInt() * 2
        val maxHeight = audioWaveView!!.height
        // For example, with normalized 0.5, minHeight 6 and a view height of 100, the bar height
        // is 6 + 0.5 × 94 = 53.
        val height = (minHeight + normalized * (maxHeight - minHeight)).toInt()

        amplitudes.clear()
        // A random factor between 0.8 and 1.2 varies the bar. For 53 that gives 42 to 63, which is
        // then clamped to between minHeight and the view height.
        val randomScale = Random().nextFloat() * 0.4f + 0.8f
        val finalHeight = (height * randomScale).toInt().coerceIn(minHeight, maxHeight)
        amplitudes.add(finalHeight)

        // One bar is passed per sample, together with the value 500 that updateWave receives.
        audioWaveView?.updateWave(amplitudes, 500)
    }

    private fun showTimeEmptyDialog() {
        Toast.makeText(this, getString(R.string.recording_time_empty), Toast.LENGTH_LONG).show()
        if (recordingService != null) {
            // The service is unbound only if it is connected; recording is not stopped here.
            try { unbindRecordingService() } catch (e: Exception) { e.printStackTrace() }
        }
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.recording_dialog_recharge_title))
            .setMessage(getString(R.string.recording_dialog_recharge_message))
            .setPositiveButton(getString(R.string.recording_dialog_recharge_positive)) { dialog, _ -> dialog.dismiss() }
            .setNegativeButton(getString(R.string.recording_dialog_recharge_negative)) { _, _ -> finish() }
            .show()
    }

    private fun updateRemainingTime(progressMillis: Long = 0L) {
        // Nothing is shown while five minutes or more remain.
        if (remainingMillis >= 300000) return
        // Counts down from the fetched remaining time by the elapsed recording time. For example,
        // a remaining time of 180000 ms with 65000 ms recorded gives 180 − 65 = 115 s, shown as
        // 01:55.
        val remainingSec = (remainingMillis / 1000).toInt()
        val current = (progressMillis / 1000).toInt()
        val second = (remainingSec - current) / 60
        val second2 = (remainingSec - current) % 60
        val formatTime = String.format("%02d:%02d", second, second2)
        timeWarningView?.text = getString(R.string.rn_paywall_remaining_transcription_time, formatTime)
    }

    companion object {
        /** The request code of the record-audio permission request. */
        const val REQUEST_CODE = 1001

        /** Either button of the permission-denied dialog: the dialog closes and the screen finishes. */
        @JvmStatic
        fun onRecordingDialogClick(target: RecordingActivity, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            target.finish()
        }

        /** The done button's click, also reached through the click dispatchers. */
        fun onPrimaryActionClicked(target: RecordingActivity, view: View?): Unit = with(target) {
            // The tracked event category depends on the mode; the action name is the same in both.
            if (!isMeeting) {
                Tracker.trackEvent("yx_ai_audio_recorder", "done_click", "", null)
            } else {
                Tracker.trackEvent("yx_ai_meeting_recorder", "done_click", "", null)
            }
            // 1: 录音尚未开始
            if (viewModel.recordingMode == 1) {
                Toast.makeText(this, getString(R.string.recording_no_started), Toast.LENGTH_SHORT).show()
            } else {
                // Only meeting mode shows the saving dialog. It stays up until the save-result
                // observer dismisses it and finishes the screen.
                if (isMeeting) {
                    showProgressDialog(getString(R.string.translate_page_saving_note_text))
                }
                // The view model stops the recording and saves it; the screen reacts through the
                // save-result, polish or note-result LiveData.
                viewModel.stopAndSaveAudio()
            }
        }

        /** The cancel button's click, also reached through the click dispatchers. */
        fun onSecondaryActionClicked(target: RecordingActivity, view: View?): Unit = with(target) {
            if (!isMeeting) {
                Tracker.trackEvent("yx_ai_audio_recorder", "cancel_click", "", null)
            } else {
                Tracker.trackEvent("yx_ai_meeting_recorder", "cancel_click", "", null)
            }
            // In plain mode with no time left nothing was recorded, so the screen closes without
            // the confirmation dialog.
            if (!isMeeting && remainingMillis <= 0) {
                finish()
            } else {
                showCancelDialog()
            }
        }

        /** A tap on the blank area around the transcript brings its latest text back into view. */
        @JvmStatic
        fun onBlankAreaClick(target: RecordingActivity, view: View?) {
            // The scroll is posted so that it runs after any pending layout of the transcript.
            target.scrollContent?.let { scroll -> scroll.post { scroll.fullScroll(View.FOCUS_DOWN) } }
        }

        /** The recording service's amplitude callback (PickerSelectionForwarder) draws the sample as the bound listener does. */
        @JvmStatic
        fun handleRecordingUpdate(activity: RecordingActivity, value: Double) = activity.updateWaveform(value)
    }
}
