/*
 * Keeps the live transcription page in step with its manager while the activity is at least
 * STARTED. Each manager flow is collected in its own coroutine, so they run side by side, and
 * collectLatest drops an unfinished handler when a newer value arrives. The updates drive the
 * recording icon, duration text, alerts and waveform. The page closes on a new stopped record or a
 * lost connection.
 */
package com.obnevio.everreccard.ui

import androidx.lifecycle.Lifecycle
import com.evernote.ui.gallery.GalleryUtils
import com.obnevio.everreccard.protocol.RecordResponse
import com.obnevio.cyrilin.utils.repeatOnLifecycle
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * 负责观察管理器的状态流并更新 UI 的组件
 */
class ManagerStateObserver(
    private val activity: EverRecCardLiveTranscribeActivity,
    private val latestRecordData: RecordResponse?
) {
    /**
     * Suspends for as long as activity.repeatOnLifecycle does, so call it from a coroutine tied to
     * the activity.
     */
    suspend fun observe() {
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // 监听设备录音状态
            launch {
                // The emitted state itself is ignored; each change just makes the activity
                // re-derive the icon.
                activity.manager.deviceRecordStateFlow().collectLatest {
                    activity.updateRecordingIcon()
                }
            }

            // 监听当前录音信息
            launch {
                // The icon is refreshed for every record, including one skipped below as matching
                // latestRecordData.
                activity.manager.recordResponse()
                    .collectLatest { record ->
                        activity.updateRecordingIcon()
                        // 检测是否为上次倒灌数据
                        if (latestRecordData == record) {
                            GalleryUtils.logEverRecCardInfo("LiveTranscribeActivity: 检测到上次数据倒灌，跳过处理 record=$record")
                        } else {
                            // A null record, or one whose isStopped is false, keeps the page open.
                            if (record?.isStopped == true) {
                                activity.finish()
                                GalleryUtils.logEverRecCardError("LiveTranscribeActivity: 录音已完成，自动关闭页面")
                            }
                        }
                    }
            }

            // 监听录音时长
            launch {
                // If binding or tvDuration is null, the duration value is dropped.
                activity.manager.durationFlow()
                    .collectLatest { duration ->
                        activity.binding?.tvDuration?.text = duration
                    }
            }

            // 监听告警信息，交给 Activity 处理
            launch {
                activity.manager.alertFlow()
                    .collectLatest { alert ->
                        activity.handleAlert(alert)
                    }
            }

            // 监听列表数据及其对应数值的更新
            launch {
                // Each element is destructured into list and value, so it must provide component1
                // and component2, as a Pair does.
                activity.manager.volumeLinesFlow()
                    .collectLatest { (list, value) ->
                        activity.updateWaveform(list, value)
                    }
            }

            // 监听连接状态变化，断开时关闭页面
            launch {
                // Any state with isConnected false closes the page, including the first value
                // collected.
                activity.manager.connectionStateFlow().collectLatest { state ->
                    if (!state.isConnected) {
                        GalleryUtils.logEverRecCardError("LiveTranscribeActivity: 当前连接状态：${state::class.simpleName}，自动关闭页面")
                        activity.finish()
                    }
                }
            }

        }
    }

}
