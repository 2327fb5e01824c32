/*
 * Overlay for recording through the card manager. It shows the recording state and duration,
 * starts, pauses or resumes recording from its button, and opens the full-screen transcription
 * screen when the ball is tapped. Each show runs onViewInflated, which binds the views, starts a
 * collector that copies durationFlow into the duration text, and starts a 500 ms loop that
 * refreshes the status text and icon from the manager. Both coroutines run in one scope on the
 * main thread. An attach-state listener cancels them when the view leaves the window. The dragged
 * position lives in the companion.
 */
package com.obnevio.everheadset.floatwindow

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evernote.ui.gallery.GalleryUtils
import com.evernote.ui.helper.DisplayUtils
import com.obnevio.R
import com.obnevio.ai.assistant.WorkspaceUtils.setDebouncedClickListener
import com.obnevio.everreccard.manager.EverRecCardManager
import com.obnevio.everreccard.ui.EverRecCardLiveTranscribeActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 录音卡片悬浮窗 — 展示录音时长、状态，支持开始/暂停/继续
 *
 * 【生命周期】通过 [onViewInflated] 在 contentView 添加到 WindowManager 前启动相关协程；
 * 在 [hide] 调用后，contentView 从 WindowManager 中移除，OnAttachStateChangeListener 的
 * onViewDetachedFromWindow 会被系统回调，在此处取消所有协程。
 */
class RecCardFloatView(context: Context) : FloatWindow(context) {

    private var statusText: TextView? = null
    private var durationText: TextView? = null
    private var pauseButton: View? = null
    private var pauseIcon: ImageView? = null
    private var statusJob: Job? = null
    /**
     * Stops a second onViewInflated from starting another polling loop. It is reset on detach, so
     * the next show starts the loop again.
     */
    private var jobStarted = false
    private var collectJob: Job? = null
    /**
     * Construction fails with an error when the manager singleton has not been created.
     */
    internal val manager: EverRecCardManager = EverRecCardManager.getInstance()
        ?: error("EverRecCardManager 未初始化，请先在 Application.onCreate() 中调用 EverRecCardManager.init(context)")

    /**
     * 悬浮窗专属 CoroutineScope。
     * hide() 后 WindowManager.removeView 触发 onViewDetachedFromWindow，
     * 在该回调中取消由该 scope 启动的 Job。
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    override fun getLayoutRes(): Int = R.layout.float_rec_card

    /**
     * Null until the window has been dragged once. FloatWindow then falls back to the default
     * position.
     */
    override fun getInitialX(): Int? = savedX
    override fun getInitialY(): Int? = savedY

    override fun getDefaultX(): Int = DisplayUtils.getScreenWidth().toInt()

    /**
     * With a screen height of 2000 px this gives y = 1640, counted from the top because show()
     * uses TOP|LEFT gravity.
     */
    override fun getDefaultY(): Int = (DisplayUtils.getScreenHeight() * 0.82).toInt()

    /**
     * Called when a drag ends. Storing the position in the companion lets a later show, or a new
     * instance, open at the dropped spot.
     */
    override fun onPositionChanged(x: Int, y: Int) {
        savedX = x
        savedY = y
    }

    /**
     * Paused is checked before recording, so a paused recording shows the paused text with the
     * play icon. Anything that is neither paused nor recording shows the normal text.
     */
    internal fun updateViews() {
        val state = when {
            manager.isRecordingPaused() -> R.string.everreccard_float_paused to R.drawable.ic_play
            manager.isRecording() -> R.string.everreccard_float_recording to R.drawable.ic_pause
            else -> R.string.everreccard_float_normal to R.drawable.ic_play
        }
        statusText?.setText(state.first)
        pauseIcon?.setImageResource(state.second)

        // 录音时长从 durationFlow 获取
        val duration = manager.durationFlow().value
        durationText?.setText(duration)
    }

    override fun onViewInflated(view: View?) {
        statusText = findView(R.id.floating_status)
        durationText = findView(R.id.floating_duration)
        pauseButton = findView(R.id.btn_pause)
        pauseIcon = findView(R.id.pause_icon)

        // 整个悬浮球区域点击：打开全屏 Activity，同时关闭悬浮窗
        val ballRoot = findView<View>(R.id.floating_ball_root)
        ballRoot?.setOnClickListener { onRecordClicked(it) }

        // 暂停/继续按钮，使用 setDebouncedClickListener 防抖
        pauseButton?.setDebouncedClickListener(0L, {
            // Uses the same order as updateViews: a paused recording resumes, a running one
            // pauses, and otherwise a new recording starts.
            when {
                   manager.isRecordingPaused() -> manager.resumeRecording()
                   manager.isRecording() -> manager.pauseRecording()
                   else -> manager.startRecording()
            }
        }, 1)

        statusText?.setText(R.string.everreccard_float_normal)
        updateViews()

        // 通过 durationFlow 收集录音时长
        collectJob?.cancel()
        // The old collector is cancelled first, so repeated shows keep only one collector writing
        // into the duration text.
        collectJob = scope.launch {
            manager.durationFlow().collectLatest { duration ->
                durationText?.setText(duration)
            }
        }

        // 监听 contentView 的附加/移除状态（即 WindowManager 的 addView/removeView），
        // 当 hide() 调用 windowManager.removeView(contentView) 后，
        // Android 系统同步触发 onViewDetachedFromWindow，此处取消所有协程。
        val attachListener = object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                GalleryUtils.logEverRecCardInfo("RecCardFloatView: onViewAttachedToWindow")
            }

            // Cancels both jobs, clears jobStarted and removes itself, so listeners added by
            // repeated shows do not pile up.
            override fun onViewDetachedFromWindow(v: View) {
                GalleryUtils.logEverRecCardInfo("RecCardFloatView: onViewDetachedFromWindow, cancel jobs")
                statusJob?.cancel()
                statusJob = null
                jobStarted = false
                // 取消 durationFlow 收集 Job
                collectJob?.cancel()
                collectJob = null
                contentView?.removeOnAttachStateChangeListener(this)
            }
        }
        contentView?.addOnAttachStateChangeListener(attachListener)

        if (!jobStarted) {
            jobStarted = true
            statusJob?.cancel()
            // 定时刷新状态文字与按钮图标
            statusJob = scope.launch {
                // Refreshes every 500 ms until the job is cancelled on detach.
                while (isActive) {
                    updateViews()
                    delay(500L)
                }
            }
        }
    }

    /**
     * 点击事件处理器，打开录音卡片全屏 Activity 并关闭悬浮窗
     */
    private fun onRecordClicked(view: View) {
        // When createIntent returns null, nothing happens and the window stays open. NEW_TASK lets
        // the start work from a context that is not an activity, such as the application context.
        EverRecCardLiveTranscribeActivity.createIntent(context)?.let { intent ->
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                or Intent.FLAG_ACTIVITY_SINGLE_TOP
                or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)
            hide()
        }
    }

    companion object {
        /** The ball's click, as its own listener handles it. */
        @JvmStatic
        fun onRecordClicked(floatView: RecCardFloatView, view: View) = floatView.onRecordClicked(view)

        /**
         * Kept in the companion rather than per instance, so every RecCardFloatView shares the
         * last dropped position.
         */
        private var savedX: Int? = null

        private var savedY: Int? = null
    }
}
