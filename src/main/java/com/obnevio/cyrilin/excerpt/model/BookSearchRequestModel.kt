/*
 * Pairs a search keyword with pagination; requestType is 0 unless the caller passes a value.
 */
package com.obnevio.cyrilin.excerpt.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class BookSearchRequestModel(val keyword: String, val pagination: PaginationModel, val requestType: Int = 0) : Serializable
