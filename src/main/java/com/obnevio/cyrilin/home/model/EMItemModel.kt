/*
 * Describes one marker entry and resolves its markerType string to a PenType.
 */
package com.obnevio.cyrilin.home.model

import androidx.annotation.Keep
import app.ble.PenType
import java.io.Serializable

@Keep
data class EMItemModel(
    val mac: String,
    val name: String,
    val markerType: String,
    val createTime: String?
) : Serializable {

    fun getCyriLinType(): PenType {
        // Matching on enum constant names is case-sensitive, so any markerType that does not match
        // gives UNKNOWN.
        return enumValues<PenType>().firstOrNull {
            it.name == markerType
        } ?: PenType.UNKNOWN
    }

}
