/*
 * Describes one timed transcript line with its source text, optional translation, languages and
 * speaker. mark and playing carry no JSON key annotation, so Gson uses their field names, and both
 * default to false.
 */
package com.obnevio.library.bean

import androidx.annotation.Keep
import java.io.Serializable
import com.google.gson.annotations.SerializedName as JsonKey

@Keep
data class TranslateText(
    @JsonKey("beginTime") var beginTime: Long,
    @JsonKey("endTime") var endTime: Long,
    @JsonKey("content")
    var content: String,
    @JsonKey("translateText")
    var translateText: String? = null,
    @JsonKey("srcLanguage")
    var srcLanguage: String? = null,
    @JsonKey("dstLanguage")
    var dstLanguage: String? = null,
    @JsonKey("speaker")
    var speaker: String? = null,
    var mark: Boolean = false,//是否标记
    var playing: Boolean = false,//声音播放中
) : Serializable
