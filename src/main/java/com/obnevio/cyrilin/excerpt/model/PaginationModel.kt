/*
 * Holds a page size and a mutable pageBreak string that is "1" unless given.
 */
package com.obnevio.cyrilin.excerpt.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class PaginationModel(val pageSize: Int, var pageBreak: String = "1") : Serializable
