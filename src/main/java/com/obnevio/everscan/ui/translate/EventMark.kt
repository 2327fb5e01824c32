/*
 * Holds one read-only Long value, mark, in a plain object.
 */
package com.obnevio.everscan.ui.translate

import androidx.annotation.Keep

@Keep
class EventMark(val mark: Long)
