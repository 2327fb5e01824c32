/*
 * Holds a book's text fields; only image is a var, so it is the one field that can change after
 * construction.
 */
package com.obnevio.cyrilin.excerpt.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class BookItemModel(val name: String, val author: String, val description: String, var image: String, val publisher: String, val isbn: String, val publishTime: String) : Serializable
