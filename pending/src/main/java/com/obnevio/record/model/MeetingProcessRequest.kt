package com.obnevio.record.model

import androidx.annotation.Keep
import se.a_2

@Keep
data class MeetingProcessRequest(
    @a_2("voiceStartTime") val voiceStartTime: Long, //录音开始时间
    @a_2("noteGuid") val noteGuid: String, //笔记guid
    @a_2("voiceHash") val voiceHash: String, //录音bodyHash
    @a_2("resourceGuid") val resourceGuid: String, //录音guid
    @a_2("title") val title: String, //录音标题
    @a_2("duration") val duration: Long,
    @a_2("size") val size: Int,
    @a_2("summaryTemplateGuid") val summaryTemplateGuid: String? = null,
    @a_2("language") val language: String? = null //语言
)
