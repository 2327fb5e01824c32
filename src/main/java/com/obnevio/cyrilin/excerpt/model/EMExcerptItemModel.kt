/*
 * Pairs a guid with its CyriLinAppData; noteSource has a fixed default, actionState starts at 0
 * and inMarker starts false.
 */
package com.obnevio.cyrilin.excerpt.model

import androidx.annotation.Keep
import com.obnevio.cyrilin.note.model.CyriLinAppData
import java.io.Serializable

@Keep
data class EMExcerptItemModel(
    val guid: String,
    val appData: CyriLinAppData,
    val noteSource:  String = "obnevio.marker.book",
    var actionState: Int = 0,
    var inMarker: Boolean = false
): Serializable
