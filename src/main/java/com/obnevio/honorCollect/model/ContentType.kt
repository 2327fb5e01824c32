/*
 * Kinds of content, each with a string identifier; @Keep protects them from code shrinking.
 */
package com.obnevio.honorCollect.model

import androidx.annotation.Keep

@Keep
enum class ContentType(val type: String) {

    /**
     * 视频类型
     */
    VIDEO("video"),

    /**
     * 视频截屏
     */
    VIDEO_SHOT("videoShot"),

    /**
     * 文本笔记
     */
    TEXT("text"),

    /**
     * 注解类型
     */
    ANNOTATION("annotation")
}
