/*
 * Mutable holder for one tracking hit: its type, event fields and a numeric value, with @Keep
 * guarding against removal by code shrinking.
 */
package com.obnevio.everscan.bean

import androidx.annotation.Keep

@Keep
class GaTrackerBean {
    var hitType: String? = null
    var eventCategory: String? = null
    var eventAction: String? = null
    var eventLabel: String? = null
    var value: Long = 0
}
