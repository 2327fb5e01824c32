package com.obnevio.everreccard.protocol

import androidx.annotation.Keep

/**
 * EverRecCard 协议命令常量
 */
@Keep
object EverRecCardCmd {
    /** 搜索命令 */
    const val CMD_SEARCH = 1
    /** 连接命令 */
    const val CMD_CONNECT = 2
    /** 录音命令 */
    const val CMD_RECORD = 3
    /** 录音文件列表命令 */
    const val CMD_FILE_LIST = 4
    /** 文件传输命令 */
    const val CMD_FILE_TRANSFER = 5
    /** 电池电量命令 */
    const val CMD_BATTERY = 6
    /** 设备SN命令 */
    const val CMD_SN = 7
    /** 按键事件命令 */
    const val CMD_BUTTON_EVENT = 8
    /** 设备录音状态命令 */
    const val CMD_RECORD_STATE = 9
    /** 设备录音时长命令 */
    const val CMD_RECORD_TIME = 10
    /** 设备录音名称命令 */
    const val CMD_RECORD_NAME = 11
    /** WiFi状态命令 */
    const val CMD_WIFI_STATE = 12
    /** 设备存储容量命令 */
    const val CMD_CAPACITY = 13
    /** 删除设备录音文件命令 */
    const val CMD_DELETE_FILE = 14
    /** 版本命令 */
    const val CMD_VERSION = 17
}
