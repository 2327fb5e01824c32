package com.obnevio.everheadset.bean

import androidx.annotation.Keep

/**
 * 与APP交互的数据类型
 *
 */
@Keep
enum class RecordEventType{
    CHANGE_RECORD_TIME,//时长
    CHANGE_WAVE,//波形
    STOP_RECORD,//停止录音
    MARK_DATA,//标注相关
    CHANGE_TRANSLATE_LIST,//通知APP更新翻译列表
    GO_BACK,//返回成功
    RECORD_FILE_ERROR,//录音文件异常
}
