/*
 * Text paired with a uuid, mapped to JSON keys of the same names.
 */
package com.obnevio.everheadset.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class TTSInfo(
  @SerializedName("text")
  val text: String,
  @SerializedName("uuid")
  val uuid: String
)
