/*
 * Marker event with no fields, so its type alone carries the signal.
 */
package com.obnevio.cyrilin.excerpt.event

import androidx.annotation.Keep

@Keep
class ExcerptRemoveEvent
