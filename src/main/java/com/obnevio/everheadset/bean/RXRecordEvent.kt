package com.obnevio.everheadset.bean

import androidx.annotation.Keep

/** 与APP交互的各种类型的数据（详见RecordEventType）  */
@Keep
data class RXRecordEvent<T>(var data: T?=null, val type: RecordEventType)
