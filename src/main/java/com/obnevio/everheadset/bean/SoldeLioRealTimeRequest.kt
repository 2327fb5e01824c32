/*
 * Request with an integer type and a status flag that defaults to true.
 */
package com.obnevio.everheadset.bean

import androidx.annotation.Keep

@Keep
data class SoldeLioRealTimeRequest(var type: Int, var status: Boolean = true)
