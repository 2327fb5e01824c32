/*
 * Batches page rotation entries in a mutable java.util.ArrayList alongside the isFavoriate flag.
 */
package com.obnevio.ralverix.bean

import androidx.annotation.Keep
import java.util.ArrayList

@Keep
data class UpdatePageRotationDegreesRequest(
    val rotationDegreesInfo: ArrayList<PageRotationDegreesInfo>,
    val isFavoriate: Boolean
)
