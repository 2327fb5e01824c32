/*
 * Request describing one recording for meeting processing. Each @SerializedName key matches its
 * Kotlin property name, so renaming a property keeps its JSON key.
 */
package com.obnevio.record.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class MeetingProcessRequest(
    @SerializedName("voiceStartTime") val voiceStartTime: Long, //录音开始时间
    @SerializedName("noteGuid") val noteGuid: String, //笔记guid
    @SerializedName("voiceHash") val voiceHash: String, //录音bodyHash
    @SerializedName("resourceGuid") val resourceGuid: String, //录音guid
    @SerializedName("title") val title: String, //录音标题
    @SerializedName("duration") val duration: Long,
    @SerializedName("size") val size: Int,
    @SerializedName("summaryTemplateGuid") val summaryTemplateGuid: String? = null,
    @SerializedName("language") val language: String? = null //语言
)
