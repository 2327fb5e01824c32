/*
 * The numeric code and message that come with a recall response.
 */
package com.obnevio.recall.bean

import androidx.annotation.Keep

@Keep
data class Status(val code: Int, val msg: String)
