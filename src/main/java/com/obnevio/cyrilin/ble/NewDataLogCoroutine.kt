package com.obnevio.cyrilin.ble

import logging3.Timber as AppLogger
import com.clj.fastble.utils.HexUtil

/**
 * BLE 数据包打印函数（协程调度版）。
 *
 * 该函数打印来自 BLE 设备的二进制数据内容及长度，一般用于调试、分析收到的设备数据片段。
 *
 * @param data 来自 BLE 的原始字节数组
 */
internal fun newDataLog(
    data: ByteArray
) {
    // 日志格式为：
    // onNewBleDataComing: 数据(十六进制表示), length: 数据长度
    val message = "onNewBleDataComing: ${HexUtil.formatHexString(data, true)}, " +
            "length: ${data.size}" +
            "(NOTE: This message may be delayed in printing because it is printed in a " +
            "separate coroutine)"
    // The hex string is built even when level 3 is not loggable.
    if (AppLogger.isLoggable(3, null)) {
        AppLogger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $message")
    }
}
