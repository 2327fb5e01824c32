/*
 * Names command types by integer typeId, covering sync, device info, unbinding, connection,
 * real-time recording and factory flag commands.
 */
package com.obnevio.everscan

enum class SpCommandType(val typeId: Int) {
    YX_SP_CMD_NONE(0),
    YX_SP_CMD_CHECK_SYNC(1),
    YX_SP_CMD_SYNC_EXCERPT(2),
    YX_SP_CMD_SYNC_VOCABULARY(3),
    YX_SP_CMD_SYNC_RECORDINGS(4),
    YX_SP_CMD_SYNC_GA_TRACKER(0x51),
    YX_SP_CMD_GET_DEVICE_INFO(0x0d),
    YX_SP_CMD_UNBIND_PEN(0x0e),
    YX_SP_CMD_SYNC_COMPLETE(0x0f),
    CONNECT(0x11),
    DISCONNECT(0x12),

    YX_SP_CMD_STOP_REAL_TIME_NOTE(0x42), //停止实时播放

    YX_SP_CMD_START_REAL_TIME_RECORDING(0x20), //录音
    YX_SP_CMD_CONTINUE_REAL_TIME_RECORDING(0x21), //继续录音
    YX_SP_CMD_STOP_RESPONSE_REAL_TIME_RECORDING(0x22), //停止录音
    YX_SP_CMD_TRANSITION_FAILED_REAL_TIME_RECORDING(0x23), //录音传输失败
    /**
     * Declared before PAUSE although its typeId is larger, so code that orders or encodes by
     * ordinal would not follow typeId order.
     */
    YX_SP_CMD_RESUME_REAL_TIME_RECORDING(0x25),
    YX_SP_CMD_PAUSE_REAL_TIME_RECORDING(0x24), //暂停录音
    YX_SP_CMD_STOP_REAL_TIME_RECORDING(0x26), //停止录音命令

    YX_SP_CMD_QUERY_FACTORY_FLAG(0x27), //查询Factory标识
    YX_SP_CMD_RESET_FACTORY_FLAG(0x28), // 重置factory标识
}
