/*
 * Routes Bluetooth callbacks into the manager: text is handled asynchronously in its scope, and
 * byte chunks go to the client or to manager buffers by the client's receive state.
 */
package com.obnevio.everreccard.manager

import app.bluetooth.BluetoothCallback
import com.evernote.ui.gallery.GalleryUtils.logEverRecCardError
import com.evernote.ui.gallery.GalleryUtils.logEverRecCardInfo
import kotlinx.coroutines.launch

/** 接收设备数据回调并交给EverRecCardManager处理 */
class ManagerDeviceDataListener internal constructor(
    private val manager: EverRecCardManager
) : BluetoothCallback {
    override fun onTextReceived(text: String?) {
        logEverRecCardInfo("Manager 收到DeviceDataListener回调 - $text")
        text?.let {
            // Launched so the callback returns at once; any throwable is logged rather than
            // escaping the coroutine.
            manager.scope.launch {
                try {
                    manager.handleDeviceDataEvent(text)
                } catch (e: Throwable) {
                    logEverRecCardError("Manager 事件处理异常", e)
                }
            }
        }
    }

    override fun onFileDataReceived(data: ByteArray?) {
        data?.let {
            // While a file transfer is active and incomplete, chunks join it; otherwise they
            // accumulate in fileBuffer.
            if (manager.bluetoothClient.isReceivingFile && !manager.bluetoothClient.isFileComplete()) {
                manager.bluetoothClient.appendFileData(it)
            } else {
                manager.fileBuffer.write(it)
            }
        }
    }

    override fun onResponseReceived(response: ByteArray?) {
        response?.let {
            // During a transfer, response bytes go to the client only if no response is pending;
            // otherwise they go to responseBuffer.
            if (manager.bluetoothClient.isReceivingFile && !manager.bluetoothClient.isResponsePending()) {
                manager.bluetoothClient.appendResponseData(it)
            } else {
                manager.responseBuffer.write(it)
            }
        }
    }
}
