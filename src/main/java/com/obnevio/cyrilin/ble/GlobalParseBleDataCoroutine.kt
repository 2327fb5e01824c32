/*
 * Turns the stream of BLE notification chunks into complete protocol frames. Each chunk taken from
 * handler.receiveBleChannel is appended to one byte buffer that lives for the whole loop, so a
 * frame split across several notifications is joined before dispatch. A frame is a 0xA0 byte, a
 * type byte accepted by isKnownType, and a length byte, followed by that many payload bytes. Each
 * complete frame goes to handler.sendToReceiveCommandQueue. Bad leading bytes are dropped, and any
 * exception clears the buffer. After each chunk the loop yields and stops once the coroutine is no
 * longer active.
 */
package com.obnevio.cyrilin.ble

import logging3.Timber as AppLogger
import com.clj.fastble.utils.HexUtil
import com.obnevio.cyrilin.ble.protocol.BaseCommandProtocolHandler
import app.helper.CommonUtils.isKnownType
import kotlinx.coroutines.yield as yieldNow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/**
 * 持续从 BLE 数据源读取数据包，提取包头并转交给 handleCommand 进行解析。
 *
 * @receiver CoroutineScope 调用者的协程作用域，用于判断解析循环是否应继续
 * @param handler CyriLinMsgHandler 消息处理核心对象，内部包含数据通道 receiveChannel
 */
internal suspend fun CoroutineScope.globalParseBleDataFromMarker(handler: CyriLinMsgHandler) {
    // 定义一个可变字节列表用于缓存来自 BLE 的数据片段
    val list: MutableList<Byte> = mutableListOf()

    // 挂起等待接收第一个 BLE 数据包（suspend 函数）
    var bleData: ByteArray = handler.receiveBleChannel.receive() // suspend here

    // 核心循环：持续读取新的 BLE 数据包
    while (true) {
        // 将当前数据片段加入缓冲列表
        list.addAll(bleData.toList())
        // Frames dispatched before an exception stay dispatched; the catch below only discards
        // what is still buffered.
        try {
            // 循环解析完整或潜在完整的协议包
            while (list.isNotEmpty() && list.size >= 2) {
                // 检查协议头是否以 0xA0 开始，第二字节是合法命令类型
                if (list[0] != 0xA0.toByte() || !isKnownType(list[1])) {
                    // 非法起始字节，丢弃头字节以尝试重新对齐
                    list.removeAt(0)
                    // Dropping one byte and re-checking lets a frame be found again after noise,
                    // e.g. [0x00, 0xA0, type, len, …] loses the 0x00 and matches on the next pass.
                    continue
                }

                // Example: a length byte of 0x05 gives a frame of 3 header bytes plus 5 payload
                // bytes, 8 in total.
                if (list.size < 3) {
                    // 数据不足 3 字节，无法读取后续长度信息，跳出等待下一个包
                    break
                }

                // 读取第三字节作为载荷长度，加 3 得到整包长度
                val preCommandSize = (list[2].toUInt() and 0xffu).toInt() + 3

                // The length byte is rejected when the frame would exceed maxWriteLength plus 4
                // bytes.
                if (preCommandSize > BaseCommandProtocolHandler.maxWriteLength + 1 + 3) {
                    // 预期的总包长度已超过协议格式设定的最大长度
                    val lengthHeadSize = if (list[1] == 0xA0.toByte()) {
                        // If the type byte is itself 0xA0, only the first byte is dropped, so that
                        // byte can be tried as a new frame start.
                        1
                    } else if(list[2] == 0xA0.toByte()) {
                        // If the length byte is 0xA0, two bytes are dropped, so the next check
                        // starts at that byte.
                        2
                    } else {
                        // With no 0xA0 in the second or third byte, the whole 3-byte header is
                        // discarded.
                        3
                    }

                    // 日志记录非法包内容并清除列表中的无效头数据
                    val message = "globalParseBleDataFromMarker: preCommandSize($preCommandSize) is " +
                            "invalid, dropped->${HexUtil.formatHexString(list.subList(0, lengthHeadSize).toByteArray(), true)}"
                    if (AppLogger.isLoggable(6, null)) {
                        AppLogger.log(6, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $message")
                    }
                    // Removing from the highest index down keeps the lower indices valid while
                    // elements shift left.
                    for (index in lengthHeadSize - 1 downTo 0) {
                        list.removeAt(index)
                    }
                    continue
                }

                // The partial frame stays in the buffer and is completed by the following
                // chunk(s).
                if (list.size < preCommandSize) {
                    // 当前缓冲区数据不足以组成一个完整包，等待更多数据
                    break
                }

                // 提取完整包数据
                val cmd = list.subList(0, preCommandSize).toByteArray()
                // 交给处理逻辑
                handler.sendToReceiveCommandQueue(cmd)
                // 从缓冲中移除已处理的数据
                for (index in preCommandSize - 1 downTo 0) {
                    // After removal, any bytes that followed the frame start at index 0 for the
                    // next pass of the inner loop.
                    list.removeAt(index)
                }
            }
        } catch (err: Throwable) {
            // 捕获解析异常，记录非法数据并清空缓冲区
            val message = "globalParseBleDataFromMarker: parse error, dropped->" +
                    HexUtil.formatHexString(list.toByteArray(), true)
            if (AppLogger.isLoggable(6, null)) {
                AppLogger.log(6, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $message")
            }
            // Clearing drops any partial frame, so the next chunk is parsed from an empty buffer.
            list.clear()
        }
        // 每轮解析后挂起一次
        yieldNow()

        // 检查当前协程是否仍处于活动状态（未被取消或完成）
        if (!isActive) {
            // 跳出主循环，解析流程结束
            break
        }

        // 挂起等待下一个 BLE 数据包
        bleData = handler.receiveBleChannel.receive()
    }
}
