package com.obnevio.cyrilin.ble

import logging3.Timber as AppLogger
import com.obnevio.cyrilin.core.MarkerOfflineAndOnlineDataController as CyriLinManager

/**
 * 函数用于处理来自 Marker 设备的通知数据。
 *
 * 从数据包中解析出 bookId，记录日志并通知对应 bookId 有新数据。
 *
 * @param data 接收到的二进制数据包，data[2] 为 bookId 的长度，其后为 bookId 的字节
 */
internal suspend fun notifyMarkerNewDataComing(data: ByteArray) {
    // Every failure is logged and swallowed, so callers never see an exception. For example, 5
    // bytes whose length byte is 4 need 7 bytes, and copyOfRange throws. Data shorter than 3 bytes
    // also throws, because the range starts at 3.
    try {
        // data[2] 为 bookId 的长度，从第 4 个字节开始取出 bookId
        val bookId = String(data.copyOfRange(3, (if (data.size >= 3) (data[2].toUInt() and 0xffu).toInt() else 0) + 3), Charsets.UTF_8)
        val bookIdMessage = "notifyMarkerNewDataComing: bookId->$bookId"
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $bookIdMessage")
        }

        // 通知指定 bookId 有新的摘录数据
        val notifyResult = CyriLinManager.notifyNewDataComingWithBookIdThenDelete(bookId, true, null)
        // The notify result is only logged and does not change control flow.
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "notify excerpt result($notifyResult) with bookId $bookId")
        }
    } catch (err: Throwable) {
        // 捕获异常并记录错误日志
        val message = "notifyMarkerNewDataComing: error->$err"
        if (AppLogger.isLoggable(6, null)) {
            AppLogger.log(6, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $message")
        }
    }
}
