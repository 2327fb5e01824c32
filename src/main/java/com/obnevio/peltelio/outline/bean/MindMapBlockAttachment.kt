/*
 * Nullable attachment fields, all defaulting to null; @Keep stops shrinking from removing them.
 */
package com.obnevio.peltelio.outline.bean

import androidx.annotation.Keep

@Keep
data class MindMapBlockAttachment(
   val enml:String? = null ,
   val url: String? = null,
   val hash: String? = null,
   val mime: String? = null,
   val filename: String? = null
)
