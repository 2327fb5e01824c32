/*
 * Wraps storage details that may be null, so readers must check serviceData before using it.
 */
package com.obnevio.cyrilin.excerpt.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class BookCoverRemoteModel(val serviceData: BookCoverRemoteDataModel?) : Serializable
