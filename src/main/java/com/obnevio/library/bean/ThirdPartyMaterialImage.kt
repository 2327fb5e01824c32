package com.obnevio.library.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 素材图片的实体
 * @property width Int
 * @property height Int
 * @property smallUrl String
 * @property previewUrl String
 * @property middleUrl String
 * @property dpi String
 * @property maxStoreSize String
 */
@Keep
data class ThirdPartyMaterialImage(
    @SerializedName("width") val width: Int,
    @SerializedName("height") val height: Int,
    @SerializedName("smallUrl") val smallUrl: String,
    @SerializedName("previewUrl") val previewUrl: String,
    @SerializedName("middleUrl") val middleUrl: String,
    @SerializedName("dpi") val dpi: String,
    @SerializedName("maxStoreSize") val maxStoreSize: String,
) {
    /**
     * 纵横比（高 / 宽）
     */
    val aspectRatio: Float
        get() = height.toFloat() / width
}
