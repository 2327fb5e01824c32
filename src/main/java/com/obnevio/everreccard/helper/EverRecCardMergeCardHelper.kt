/*
 * Shows a merge-progress card inside the given container while a reconnect merge runs, and clears
 * the container when the connection drops or fails. If a manager instance exists at construction,
 * one coroutine collects the merge helper's progress flow and forwards each value to showProgress,
 * which switches to the main dispatcher and updates a single, lazily created MergeProgressView.
 * Another coroutine, tied to the owner's RESUMED state, calls dismissCard on Disconnected or Error
 * states. The progress view inflates its layout once, derives a speed from the previous update's
 * time and byte count, and puts itself back into the container whenever it has been removed.
 */
package com.obnevio.everreccard.helper

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.obnevio.R
import com.obnevio.cyrilin.utils.repeatOnLifecycle
import com.obnevio.everreccard.manager.ConnectionState
import com.obnevio.everreccard.manager.EverRecCardManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class EverRecCardMergeCardHelper(
  mActivity: Activity,
  private val lifecycleOwner: LifecycleOwner,
  private val container: ViewGroup
) {

  private val activity = mActivity
  private var progressView: MergeProgressView? = null
  private var manager: EverRecCardManager? = null

  init {
    if (EverRecCardManager.getInstance() != null) {
      manager = EverRecCardManager.getInstance() ?: throw IllegalStateException(
        "EverRecCardManager 未初始化，请先在 Application.onCreate() 中调用 " +
          "EverRecCardManager.init(context)"
      )
      // collectLatest cancels an unfinished handler when a newer progress value arrives; the
      // progress value is truncated with toInt before display.
      lifecycleOwner.lifecycleScope.launch {
        manager?.getReconnectMergeHelper()?.getProgress()?.collectLatest {
          showProgress(it.progress.toInt(), it.receivedBytes)
        }
      }
      lifecycleOwner.lifecycleScope.launch {
        JsExecutor(this@EverRecCardMergeCardHelper).observeMergeResult()
      }
    }
    lifecycleOwner.lifecycleScope.launch {
      lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
        // When no manager instance was found, manager stays null and nothing is collected here.
        manager?.getConnectionState()?.collectLatest { state ->
          when (state) {
            is ConnectionState.Disconnected,
            is ConnectionState.Error -> {
              // Other states leave the card in place.
              dismissCard()
            }

            else -> {
            }
          }
        }
      }
    }
  }

  /**
   * Removal runs on the main dispatcher, and runCatching keeps exceptions from removeAllViews out
   * of the caller's scope. The cached progress view keeps its rootView, so the next update adds it
   * back.
   */
  fun dismissCard() {
    lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
      runCatching {
        // 合并录音卡片
        if (container.childCount != 0) container.removeAllViews()
      }
    }
  }

  /**
   * Caches a single MergeProgressView so the inflated layout and the speed baseline survive across
   * updates.
   */
  fun getProgressView(): MergeProgressView {
    val currentProgressView = progressView
    if (currentProgressView != null) {
      return currentProgressView
    }
    val newProgressView = MergeProgressView()
    progressView = newProgressView
    return newProgressView
  }

  /**
   * Each call launches its own main-dispatcher coroutine, because views may only be touched on the
   * UI thread.
   */
  internal fun showProgress(progress: Int, bytes: Long) {
    lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
      getProgressView().update(progress, bytes)
    }
  }


  inner class MergeProgressView {

    private var rootView: View? = null
    private var attached: Boolean? = null

    /**
     * A lastTime of 0 means no earlier sample, so the first update shows 0.0 KB/s.
     */
    private var lastTime = 0L
    private var lastBytes = 0L

    @SuppressLint("SetTextI18n")
    fun update(progress: Int, receivedBytes: Long) {
      if (rootView == null) {
        rootView = View.inflate(activity, R.layout.everreccard_merge_card, null)
      }

      rootView?.also { view ->
        val progressBar = view.findViewById<ProgressBar>(R.id.everreccard_card_merge_progressbar)
        val tvProgress = view.findViewById<TextView>(R.id.everreccard_card_merge_progress)
        val tvSpeed = view.findViewById<TextView>(R.id.everreccard_card_merge_speed)

        progressBar?.progress = progress
        tvProgress?.text = "$progress%"

        val now = System.currentTimeMillis()
        // Example: 51200 more bytes than the last sample, 2000 ms later, gives 51200 / 1024 / 2 =
        // 25.0 KB/s. A lastTime of 0, or one not earlier than now, yields 0.0.
        val speed = if (lastTime in 1..<now) {
          // Clamping keeps the speed non-negative if the received byte count goes down.
          val deltaBytes = (receivedBytes - lastBytes).coerceAtLeast(0)
          val deltaTime = (now - lastTime) / 1000.0
          if (deltaTime > 0) deltaBytes / 1024.0 / deltaTime else 0.0
        } else 0.0

        // The baseline moves on every call, including calls whose speed came out as 0.0.
        lastBytes = receivedBytes
        lastTime = now

        tvSpeed?.text = "%.1f KB/s".format(speed)
        tvSpeed?.visibility = View.VISIBLE
      }

      // The card is attached whenever it is not in the container, such as after a dismiss.
      // Clearing the container first means the card replaces whatever it held.
      if (attached != true || rootView?.parent == null) {
        if (rootView != null) {
          attached = true
          container.removeAllViews()
          container.addView(rootView)
        }
      }
    }
  }
}
