/*
 * Holds one marker's id, plus an optional name, a color list, and remaining battery and storage
 * percentages.
 */
package com.obnevio.cyrilin.home.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class EMDeviceModel(
    val markerId: String,
    val name: String?,
    val colors: List<Int>?,
    val batteryRemainPercent: Int?,
    val storageRemainPercent: Int?
) : Serializable
