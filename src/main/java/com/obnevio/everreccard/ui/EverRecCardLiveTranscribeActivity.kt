/*
 * Runs the live transcription page for a hardware recording card, whose recording state lives in
 * the shared EverRecCardManager singleton. The companion's checkDeviceRecordingAndStart gates
 * entry: it checks the connection, local state and the device's own record state, starts
 * recording, and only then opens the page. onCreate renders the manager's current transcript,
 * paused/recording icon and model hint, and wires the buttons to listener objects. It launches two
 * coroutines that observe the manager. The page can shrink to a float window through an
 * overlay-permission gate, and onStop shows that window while a recording is active.
 */
package com.obnevio.everreccard.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.evernote.ui.EvernoteActivity
import com.evernote.ui.gallery.GalleryUtils
import com.evernote.util.ActivityUtils
import com.evernote.util.AccountUtils
import com.evernote.util.DialogFactory
import com.evernote.util.MiscUtils
import com.k2fsa.sherpa.onnx.OfflineModels
import com.obnevio.R
import com.obnevio.ai.assistant.WorkspaceUtils.setDebouncedClickListener
import com.obnevio.databinding.ActivityEvereeccardLiveTranscribeBinding
import com.obnevio.everheadset.floatwindow.FloatWindowPermissions
import com.obnevio.everreccard.helper.VoiceModelDownloadManager
import com.obnevio.everreccard.manager.EverRecCardManager
import com.obnevio.utils.QuickNoteHelper

import java.util.LinkedList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 硬件录音卡（EverRecCard）实时转写 Activity。
 */
class EverRecCardLiveTranscribeActivity : EvernoteActivity() {

    /**
     * Resolved on first access, so a manager that was never initialised throws here rather than
     * when the activity is built.
     */
    internal val manager: EverRecCardManager by lazy {
        EverRecCardManager.getInstance() ?: throw IllegalStateException("EverRecCardManager 未初始化，请先在 Application.onCreate() 中调用 EverRecCardManager.init(context)")
    }
    /** The listeners and collectors reach the manager under this name. */
    internal val viewModel: EverRecCardManager get() = manager

    /**
     * Null until onCreate inflates the layout; every use goes through safe calls, so updates that
     * arrive earlier are silently dropped.
     */
    internal var binding: ActivityEvereeccardLiveTranscribeBinding? = null
    /**
     * Written only by updateRecordingIcon. It gates updateWaveform, so amplitude data that arrives
     * while paused or stopped is not drawn.
     */
    private var isRecording: Boolean = false
    /**
     * With lastPausedState, this caches the paused and started flags from the previous
     * updateRecordingIcon call, starting as null so the first call always draws.
     */
    private var lastRecordingState: Boolean? = null
    private var lastPausedState: Boolean? = null

    companion object {
        /** What the page posts once new text is laid out: scrolls the transcription to its end. */
        @JvmStatic
        fun runPosted(activity: EverRecCardLiveTranscribeActivity?) {
            // A null activity is ignored.
            activity?.scrollToBottom()
        }

        /** The minimize button's click: once the overlay permission is granted, the page shrinks to the float window. */
        @JvmStatic
        fun onViewClick(activity: EverRecCardLiveTranscribeActivity, view: View) {
            activity.withOverlayPermission(MinimizeToFloatWindowAction(activity))
        }

        /**
         * 先检查设备是否在录音，再决定是否打开 UI
         * 1. 如果设备没有连接，进入设备绑定页面
         * 2. 如果设备或 App 正在录音，提示已开始录音
         * 3. 正常，打开录音 UI 页面，并开始录音
         * @param context 上下文
         * @param sourceView 用于转场
         * @return 是否成功启动实时录音界面
         */
        suspend fun checkDeviceRecordingAndStart(context: Context?, sourceView: View?): Boolean {
            // A null context fails early, before the manager is touched or any page is opened.
            if (context == null) return false
            val manager = EverRecCardManager.getInstance() ?: throw IllegalStateException("EverRecCardManager 未初始化，请先在 Application.onCreate() 中调用 EverRecCardManager.init(context)")
            
            if (!manager.isDeviceConnected()) {
                // Skips opening the binding page when it is already the current activity, so
                // repeated calls do not stack copies of it.
                if (AccountUtils.visibility().getCurrentActivity()?.javaClass != EverRecCardDeviceActivity::class.java) {
                    EverRecCardDeviceActivity.start(context)
                }
                return false
            }
            // Local state is checked before the device query, so a recording the app already runs
            // never costs a round trip.
            if (manager.isPaused() || manager.isRecording()) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, R.string.everreccard_device_recording, Toast.LENGTH_SHORT).show()
                }
                return false
            }
            try {
                // Asks the card itself with a timeout argument of 5000. A timeout and a device
                // that is already recording both end with a toast and false.
                val resp = manager.queryDeviceRecordState(5000)
                if (resp.isTimeout) {
                    withContext(Dispatchers.Main) {
                        Toast.makeText(context, R.string.everreccard_device_start_record_error, Toast.LENGTH_LONG).show()
                    }
                    return false
                }
                if (resp.isDeviceRecording()) {
                    withContext(Dispatchers.Main) {
                        Toast.makeText(context, R.string.everreccard_device_recording, Toast.LENGTH_SHORT).show()
                    }
                    return false
                }
                // Recording is started before the page opens. onCreate then sees the manager as
                // recording and does not trigger the start again.
                manager.startRecording()
                val intent = createIntent(context)
                if (intent != null) {
                    ActivityUtils.startActivityWithAnimation(context, intent, sourceView)
                }
                return true
            } catch (e: Throwable) {
                GalleryUtils.logEverRecCardError("LiveTranscribeActivity checkDeviceRecordingAndStart error", e)
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, R.string.everreccard_device_start_record_error, Toast.LENGTH_LONG).show()
                }
            }
            return false
        }

        fun createIntent(context: Context?): Intent? {
            if (context == null) return null
            val intent = Intent(context, EverRecCardLiveTranscribeActivity::class.java)
            // The intent carries the notebook guid extra and the default account's info for the
            // page.
            QuickNoteHelper.putNotebookGuidExtra(intent)
            AccountUtils.accountManager().putAccountInfo(intent, AccountUtils.defaultAccount())
            return intent
        }
    }

    /** 删除录音确认：停止并取消录音后关闭页面 */
    fun onDeleteRecordingConfirmed(dialog: DialogInterface, which: Int) {
        // Passes true, which the log line records as a cancelling stop, then closes the page.
        manager.stopRecording(true)
        GalleryUtils.logEverRecCardInfo("LiveTranscribeActivity: 点击删除录音按钮，执行停止录音（取消）")
        finish()
    }

    /** 管理器的提示信息（alertFlow()），以 Toast 提示 */
    internal fun handleAlert(alert: String) {
        Toast.makeText(this, alert, Toast.LENGTH_SHORT).show()
    }

    /** 将振幅（5..100）映射为波形柱高后更新波形视图，仅在录音中时生效 */
    internal fun updateWaveform(amplitudes: LinkedList<Int>, timestamp: Long) {
        if (!isRecording) return
        val waveView = binding?.audioWaveView ?: return
        val viewHeight = waveView.height
        if (viewHeight <= 0) return
        // Minimum bar height is twice the integer part of density + 1. For example, density 2.75
        // gives 3 × 2 = 6 px.
        val minBarHeight = (resources.displayMetrics.density + 1).toInt() * 2
        // Amplitudes are clamped to 5..100 and mapped linearly onto minBarHeight..viewHeight. With
        // a 100 px view and a 6 px minimum, amplitude 50 gives 45/95 × 94 + 6 ≈ 50.5, so 50.
        // Amplitude 3 or 5 gives 6, and 100 gives 100.
        val barHeights = amplitudes.map { amplitude ->
            ((amplitude.coerceIn(5, 100) - 5).toDouble() / 95 * (viewHeight - minBarHeight) + minBarHeight)
                .toInt()
                .coerceIn(minBarHeight, viewHeight)
        }
        if (barHeights.isNotEmpty()) {
            waveView.addWaveData(LinkedList(barHeights), timestamp)
        }
    }

    /** 无悬浮窗权限时弹窗引导开启权限，有权限时直接执行 action */
    private fun withOverlayPermission(action: () -> Unit) {
        if (FloatWindowPermissions.hasPermission(this)) {
            action.invoke()
            return
        }
        // Without permission the action is not run, even after the user confirms and grants it.
        // The gesture has to be repeated, and cancel just dismisses the dialog.
        val dialog = DialogFactory.createConfirmDialog(
            this,
            object : DialogFactory.ConfirmDialogListener {
                override fun cancel() {
                }

                override fun onConfirm() {
                    FloatWindowPermissions.requestPermission(this@EverRecCardLiveTranscribeActivity)
                }
            }
        )
        dialog.show()
    }

    private fun updateModelHint() {
        val modelName = OfflineModels.DEFAULT_MODEL
        val isReady = VoiceModelDownloadManager.isModelReady(modelName)
        // Exactly one of the download hint and the transcription text is visible, depending on
        // whether the default offline model is ready.
        binding?.llModelNotDownloadedHint?.visibility = if (!isReady) View.VISIBLE else View.GONE
        binding?.tvTranscriptionContent?.visibility = if (isReady) View.VISIBLE else View.GONE
    }

    internal fun updateRecordingIcon() {
        val isPaused = manager.isPaused()
        val isStarted = manager.isRecording()

        // Returns early when neither manager flag has changed since the last call, so repeated
        // polls neither reset the icon nor flood the log.
        if (lastRecordingState == isPaused  && lastPausedState == isStarted) {
            return
        }

        lastRecordingState = isPaused
        lastPausedState = isStarted

        // Paused takes precedence over started, so a state that reports both shows the play icon
        // and stops waveform drawing.
        if (isPaused) {
            // 已暂停 -> 显示"播放"图标
            binding?.pauseIcon?.setImageResource(R.drawable.ic_play)
            isRecording = false
            GalleryUtils.logEverRecCardInfo("LiveTranscribeActivity: 已暂停，更新图标为播放")
        } else if (isStarted) {
            // 正在录音 -> 显示"暂停"图标
            binding?.pauseIcon?.setImageResource(R.drawable.ic_pause)
            isRecording = true
            GalleryUtils.logEverRecCardInfo("LiveTranscribeActivity: 录音中，更新图标为暂停")
        } else {
            // 未开始录音 -> 显示"播放"图标
            binding?.pauseIcon?.setImageResource(R.drawable.ic_play)
            isRecording = false
            GalleryUtils.logEverRecCardInfo("LiveTranscribeActivity: 未开始录音，更新图标为播放")
        }
    }

    internal fun showStatus(message: String) {
        binding?.tvTranscriptionContent?.text = message
        // The scroll is posted so it runs after the new text has been laid out; scrolling right
        // away would stop at the old end.
        binding?.scrollContent?.post {
            scrollToBottom()
        }
    }

    private fun scrollToBottom() {
        binding?.scrollContent?.fullScroll(View.FOCUS_DOWN)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When request code 1001 returns, the scroll is delayed 500 ms so the content has settled
        // first.
        if (requestCode == 1001) {
            Handler(Looper.getMainLooper()).postDelayed({
                scrollToBottom()
            }, 500)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back only leaves the page when overlay permission is present. Otherwise the permission
        // dialog is shown and the page stays.
        withOverlayPermission {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)

        val sdk = Build.VERSION.SDK_INT
        // Makes the status bar transparent and lays content out beneath it. From API 23 on, it
        // also asks for dark status-bar icons.
        window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, android.R.color.transparent)
        
        if (sdk >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            )
        } else {
            window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            )
        }

        val binding = ActivityEvereeccardLiveTranscribeBinding.inflate(layoutInflater)
        this.binding = binding
        setContentView(binding.root)

        // Restores text already transcribed, so reopening the page during a recording shows the
        // existing transcript.
        val initialText = manager.transcriptText().value
        if (initialText.isNotEmpty()) {
            showStatus(initialText)
        }

        updateRecordingIcon()
        updateModelHint()

        binding.ivMinimum.setOnClickListener {
            withOverlayPermission(MinimizeToFloatWindowAction(this))
        }
        binding.btnPause.setDebouncedClickListener(0L, RecordButtonClickListener(this), 1)
        binding.btnFinish.setDebouncedClickListener(0L, DoneButtonClickListener(this), 1)
        binding.btnCancel.setDebouncedClickListener(0L, DeleteRecordingClickListener(this), 1)
        binding.btnGoDownload.setDebouncedClickListener(0L, DownloadButtonClickListener(this), 1)

        // The record response is read once here and passed into the observer before its collection
        // starts.
        val tempResult = manager.recordResponse().value

        lifecycleScope.launch { ManagerStateObserver(this@EverRecCardLiveTranscribeActivity, tempResult).observe() }

        lifecycleScope.launch { observeRecordingState(this@EverRecCardLiveTranscribeActivity) }

        // 如果没有开始录音，请求开始录音
        if (!manager.isPaused() && !manager.isRecording()) {
            GalleryUtils.logEverRecCardInfo("LiveTranscribeActivity.实时录音页面，打开录音")
            // Simulates a tap on the pause button, so its listener performs the start exactly as a
            // user tap would.
            binding.btnPause.performClick()
        }
    }

    override fun onDestroy() {
        // Clears the waveform view before the activity is torn down.
        binding?.audioWaveView?.clear()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Posts the float-window checker to the main thread on every resume. The model hint is
        // also refreshed, so a download finished elsewhere shows on return.
        MiscUtils.runOnMainThread(RecCardFloatWindowChecker.INSTANCE)
        updateModelHint()
    }

    override fun onStop() {
        super.onStop()
        // 如果正在录音，且有悬浮窗权限，展示悬浮窗，以此实现应用切换到后台的情况下显示悬浮窗
        if (manager.isPaused() || manager.isRecording()) {
            if (FloatWindowPermissions.hasPermission(this@EverRecCardLiveTranscribeActivity)) {
                MiscUtils.runOnMainThread(RecCardFloatWindowStarter.INSTANCE)
            }
        }
    }
}
