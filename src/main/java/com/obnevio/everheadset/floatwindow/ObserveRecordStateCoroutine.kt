/*
 * Keeps a RecCardFloatView in step with its manager by collecting three flows, each in its own
 * coroutine in the caller's scope. Record and device-state changes refresh the views, and a
 * stopped record or a lost connection hides the window.
 */
package com.obnevio.everheadset.floatwindow

import com.evernote.ui.gallery.GalleryUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal class ObserveRecordStateCoroutine(private val floatView: RecCardFloatView) {
    /**
     * This is an extension on CoroutineScope, so it must be called inside a scope, and cancelling
     * that scope stops all three collectors.
     */
    fun CoroutineScope.observeRecordState() {
        // 监听录音状态流
        launch {
            floatView.manager.recordResponse().collectLatest { state ->
                floatView.updateViews()
                if (state?.isStopped == true) {
                    GalleryUtils.logEverRecCardInfo("RecCardFloatView: record stopped, remove view")
                    floatView.hide()
                }
            }
        }

        // 监听设备录音状态流，刷新状态
        launch {
            floatView.manager.deviceRecordStateFlow().collectLatest {
                floatView.updateViews()
            }
        }

        // 联动结束：订阅连接状态，若断开则自动移除浮窗
        launch {
            floatView.manager.connectionStateFlow().collectLatest { disconnectInfo->
                if (!disconnectInfo.isConnected){
                    GalleryUtils.logEverRecCardInfo("RecCardFloatView: connection lost, remove view")
                    floatView.hide()
                }
            }
        }
    }
}
