/*
 * Groups a list of books with an Int total and a pagination value.
 */
package com.obnevio.cyrilin.excerpt.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class BookSearchDataModel(val book: List<BookItemModel>, val total: Int, val pagination: PaginationModel) : Serializable
