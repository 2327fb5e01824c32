/*
 * Parcelable pair of two non-null strings, also read from JSON.
 */
package com.obnevio.ralverix.bean

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.SerializedName as AccessibilityHelper

@Keep
@Parcelize
data class ImageInfo(@AccessibilityHelper("lightHigh") val lightHigh: String,
                     @AccessibilityHelper("lightMedium") val lightMedium: String) : Parcelable
