/*
 * Parcelable record: guid, name, hash, size and type info are required; service type defaults to 0
 * and the last four fields to null.
 */
package com.obnevio.ai.chat.model

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class AIParseInfoModel(
    val guid: String,
    val nameRes: String,
    val hashRes: String,
    val sizeRes: Long,
    val typeInfo: Int,
    val serviceType: Int = 0,
    val noteGuid: String? = null,
    val noteName: String? = null,
    val velviTraId: String? = null,
    val noteShardId: String? = null,
) : Parcelable
