/*
 * Immutable rectangle of four float edges, serialised through a generated Moshi adapter.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DimensionsRectangle(
    val top: Float,
    val left: Float,
    val bottom: Float,
    val right: Float
)
