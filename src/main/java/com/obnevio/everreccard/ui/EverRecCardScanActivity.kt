/*
 * Shows a scanning screen with a pulsing ring animation while EverRecCardManager scans, and closes
 * it once the manager's device list becomes non-empty. onCreate builds the animation, starts
 * collecting the device list and calls startScan. onStart records the time that
 * ensureMinDisplayDuration measures from, so the screen stays up at least MIN_DISPLAY_DURATION
 * before it finishes and posts an event on EventBus. onDestroy stops the scan through the manager
 * unless the finish came from a found device.
 */
package com.obnevio.everreccard.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.evernote.clipper.MultiClickListener
import com.evernote.task.ui.presenter.SwitchClickListener
import com.evernote.ui.EvernoteActivity
import com.evernote.ui.gallery.GalleryUtils
import com.obnevio.R
import com.obnevio.databinding.ActivityEverreccardScanBinding
import com.obnevio.everreccard.bean.EverRecCardRxBusBean
import com.obnevio.everreccard.manager.EverRecCardManager
import com.obnevio.cyrilin.utils.repeatOnLifecycle
import kotlinx.coroutines.delay
import com.obnevio.utils.ActivityUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import com.obnevio.rxbus.RxBus as EventBus

/**
 * EverRecCard 扫描页面
 */
class EverRecCardScanActivity : EvernoteActivity() {

    private lateinit var binding: ActivityEverreccardScanBinding

    /**
     * Resolved on first use, which is startScan inside onCreate; if the manager singleton returns
     * null, the activity fails there with IllegalStateException.
     */
    internal val everRecCardManager by lazy {
        EverRecCardManager.getInstance() ?: throw IllegalStateException(
            "EverRecCardManager 未初始化，请先在 Application.onCreate() 中调用 EverRecCardManager.init(context)"
        )
    }

    private var animatorSet: AnimatorSet? = null

    // 最短显示时长控制
    private var startTime: Long = 0L

    private companion object {
        const val MIN_DISPLAY_DURATION = 2000L // 2秒，毫秒
    }

    // 标记是否已跳转到结果页
    private var jumpingToResult = false

    // 扫描 Job，用于取消扫描
    private var scanJob: kotlinx.coroutines.Job? = null

    // 标记是否已经发现设备
    internal var devicesFound = false

    // ============================================
    // 扫描管理
    // ============================================

    /**
     * 开始扫描
     */
    internal fun startScan() {
        // 标记开始扫描
        everRecCardManager.onScanStart("EverRecCardScanActivity.startScan")

        // 更新 UI
        binding.scanStatusText.text = getString(R.string.everreccard_scanning)
        // Reset on each scan start, so a retry reports no devices until the collector in onCreate
        // sees a non-empty list again.
        devicesFound = false

        // 取消之前的扫描 Job（如果有）
        scanJob?.cancel()

        // 启动扫描任务
        scanJob = lifecycleScope.launch(Dispatchers.IO) { startTimeoutTaskCoroutine() }
    }

    /**
     * 确保至少显示最小时长（2000ms）后，再执行 block
     */
    private suspend fun ensureMinDisplayDuration(block: suspend () -> Unit) {
        // Measured from the last onStart, not from onCreate; 500 ms elapsed gives remaining 1500,
        // so the block runs after a 1500 ms delay, while 2500 ms elapsed gives -500 and the block
        // runs at once.
        val elapsed = System.currentTimeMillis() - startTime
        val remaining = MIN_DISPLAY_DURATION - elapsed
        if (remaining > 0) {
            GalleryUtils.logEverRecCardDebug("EverRecCardScanActivity:  已显示 ${elapsed}ms，还需等待 ${remaining}ms 以确保至少显示 ${MIN_DISPLAY_DURATION}ms")
            // If collectLatest receives a newer list during this delay, the wait is cancelled and
            // the block never runs for the older list.
            delay(remaining)
        } else {
            GalleryUtils.logEverRecCardDebug("EverRecCardScanActivity:  已显示 ${elapsed}ms，满足最小显示时长要求")
        }
        block()
    }

    /**
     * 标准生命周期：onCreate
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding must be set before startScan at the end of onCreate, which writes
        // scanStatusText.
        binding = ActivityEverreccardScanBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // 设置状态栏颜色
        ActivityUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.rec_card_bg), 0)

        binding.backButton.setOnClickListener(MultiClickListener(this, 10));

        binding.closeButton.setOnClickListener(
            SwitchClickListener(
                this,
                9
            )
        )

        // 波纹动画：startDelay=index*200ms，scaleX/scaleY 1.0→1.3→1.0（2s），alpha 0.8→1.0→0.8（2s），无限循环
        val ringViews = arrayOf(binding.centerIcon, binding.ring1, binding.ring2, binding.ring3, binding.ring4)
        val animators = ArrayList<Animator>(ringViews.size)
        // Each of the five views gets its own scale and fade pair, offset by index*200 ms (0, 200,
        // 400, 600, 800 ms); the delay applies only before the first cycle, so each animator then
        // repeats every 2000 ms and the offsets persist.
        ringViews.forEachIndexed { index, view ->
            val startDelay = index * 200L
            val scaleX =
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 1.3f, 1.0f)
            val scaleY =
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 1.3f, 1.0f)
            val animatorX = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY).apply {
                duration = 2000
                this.startDelay = startDelay
                repeatCount = ObjectAnimator.INFINITE
                interpolator = AccelerateDecelerateInterpolator()
            }
            val fadeAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 0.8f, 1.0f, 0.8f).apply {
                duration = 2000
                this.startDelay = startDelay
                repeatCount = ObjectAnimator.INFINITE
                interpolator = AccelerateDecelerateInterpolator()
            }
            val set = AnimatorSet().apply {
                playTogether(animatorX, fadeAnimator)
            }
            animators.add(set)
        }
        // All pairs run under one set, so onDestroy can cancel every infinite animator through a
        // single reference.
        animatorSet = AnimatorSet().apply { playTogether(animators) }
        animatorSet?.start()

        // 监听设备列表变化，检测是否发现设备
        lifecycleScope.launch {
            (this@EverRecCardScanActivity).repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // collectLatest restarts the handler on each new list, so a pending
                    // minimum-display wait from an earlier emission is dropped in favor of the
                    // latest one.
                    everRecCardManager.deviceListFlow().collectLatest { devices ->
                        if (devices.isNotEmpty()) {
                            devicesFound = true
                            // 发现设备，取消扫描 Job
                            scanJob?.cancel()
                            // Cancelling the task does not call onScanStop, so the manager's scan
                            // keeps running after this screen closes.
                            scanJob = null
                            ensureMinDisplayDuration {
                                // Must be set before finish() so that onDestroy skips onScanStop
                                // and leaves the scan running for the result event posted below.
                                jumpingToResult = true
                                finish()
                                val everRecCardRxBusBean = EverRecCardRxBusBean().apply {
                                    type = 1
                                }
                                GalleryUtils.logEverRecCardInfo("EverRecCardScanResultBottomSheet:  发送显示事件")
                                // Posted after finish(), so the subscriber that handles this type
                                // 1 bean is notified while this activity is already finishing.
                                EventBus.getDefault().post(everRecCardRxBusBean)
                            }
                        }
                    }
                }
            }
        }

        // 开始扫描
        startScan()
    }

    /**
     * 标准生命周期：onStart - 记录开始时间
     */
    override fun onStart() {
        super.onStart()
        // Reset on every start, so returning to the screen restarts the minimum display window
        // that ensureMinDisplayDuration measures.
        startTime = System.currentTimeMillis()
    }

    /**
     * 标准生命周期：onDestroy - 根据是否跳转到结果页决定是否停止扫描
     * - 如果是跳转到结果页，扫描继续运行（不调用 onScanStop）
     * - 否则停止扫描（调用 onScanStop）
     * - 取消扫描 Job
     */
    override fun onDestroy() {
        super.onDestroy()
        // The ring animators repeat infinitely, so they must be cancelled here or they keep
        // running after the activity is destroyed.
        animatorSet?.cancel()
        animatorSet = null
        
        // 取消扫描 Job
        scanJob?.cancel()
        scanJob = null
        
        // 只有在非跳转到结果页的情况下才停止扫描
        if (!jumpingToResult) {
            everRecCardManager.onScanStop("EverRecCardScanActivity.onDestroy")
        } else {
            GalleryUtils.logEverRecCardDebug("EverRecCardScanActivity:  跳转到结果页，保持扫描继续运行")
        }
    }

}
