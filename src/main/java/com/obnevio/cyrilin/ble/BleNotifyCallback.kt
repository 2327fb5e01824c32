package com.obnevio.cyrilin.ble

import logging3.Timber as AppLogger
import com.clj.fastble.callback.BleNotifyCallback as NotifyCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException as BleFailure
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * BLE 通知回调实现类，用于处理蓝牙设备返回的数据回调。
 *
 * 接收来自设备的数据，以及通知订阅成功与失败的回调。
 *
 * @param handler CyriLinMsgHandler 封装的消息处理器，用于数据转发与处理逻辑调度
 * @param device 已连接的蓝牙设备对象
 */
class BleNotifyCallback(
    private val handler: CyriLinMsgHandler,
    private val device: BleDevice
) : NotifyCallback() {

    /**
     * BLE 数据接收回调方法，当设备发送通知数据时触发。
     *
     * @param data 原始字节数组数据
     */
    override fun onCharacteristicChanged(data: ByteArray) {
        // 在单独的协程中记录数据日志
        handler.scope.launch(Dispatchers.IO) {
            // Logging runs in its own coroutine so this callback only hands off the data. The log
            // line can appear after the packet has already been parsed.
            newDataLog(data)
        }
        // 将数据送入消息处理通道，进行后续业务处理
        handler.receiveBleChannel.trySend(data)
    }

    /**
     * BLE 通知订阅失败回调方法。
     *
     * @param exception 异常原因信息
     */
    override fun onNotifyFailure(exception: BleFailure?) {
        // 输出通知失败日志
        val message = "onNotifyFailure: $exception, trying disconnect."
        // Each notify failure is logged at level 6 and is always followed by a disconnect of this
        // device.
        if (AppLogger.isLoggable(6, null)) {
            AppLogger.log(6, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $message")
        }
        // 尝试断开 BLE 设备连接
        MarkerBleManager.disconnect(device)
    }

    /**
     * BLE 通知订阅成功回调方法。
     */
    override fun onNotifySuccess() {
        // 输出通知成功日志
        if (AppLogger.isLoggable(3, null)) {
            // notifyReady is set only after a successful subscription, and never here on failure.
            AppLogger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 onNotifySuccess")
        }
        // 标记 handler 中的通知已就绪
        handler.mtuReadyState.value = true
        MarkerBleManager.markReadyToTalk(device)
    }
}
