/*
 * Serializable Gson model for translated transcript content, holding AI-tidied text, translated
 * lines and tags, with a check that a JSON string carries usable lines.
 */
package com.obnevio.library.bean

import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.ai.rec.model.RecAiTidyupText
import java.io.Serializable
import com.google.gson.annotations.SerializedName as JsonKey

@Keep
class TranslateContent : Serializable {
    @JsonKey("aiContent")
    var aiContent: List<RecAiTidyupText>? = null

    @JsonKey("content")
    var content: List<TranslateText>? = null

    @JsonKey("tags")
    var tags: List<String>? = null

    companion object {
        /**
         * Returns true only when the string parses and its content list is non-null and non-empty,
         * because null input, bad JSON, a missing list or an empty list all throw inside the try
         * and give false.
         */
        fun verifyContent(content: String?): Boolean {
            return try {
                Gson().fromJson<TranslateContent>(
                    content!!,
                    object : TypeToken<TranslateContent>() {}.type
                ).content!!.let {
                    check(!it.isEmpty())
                }
                true
            } catch (e: Throwable) {
                false
            }
        }
    }
}
