/*
 * A text segment with its file path and a mutable duration.
 */
package com.obnevio.everheadset.bean

import androidx.annotation.Keep

@Keep
data class TTSPlayInfo(
   val segment: String,
   val path:String,
   var duration:Int
)
