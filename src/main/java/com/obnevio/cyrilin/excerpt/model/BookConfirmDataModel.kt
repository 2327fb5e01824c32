/*
 * Wraps a single book record that may be null, so readers must check book before using it.
 */
package com.obnevio.cyrilin.excerpt.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class BookConfirmDataModel(val book: BookItemModel?) : Serializable
