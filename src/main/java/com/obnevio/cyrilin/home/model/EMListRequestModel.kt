/*
 * Wraps a PaginationModel as the only field of a list request.
 */
package com.obnevio.cyrilin.home.model

import androidx.annotation.Keep
import com.obnevio.cyrilin.excerpt.model.PaginationModel
import java.io.Serializable

@Keep
data class EMListRequestModel(
    val pagination: PaginationModel
) : Serializable
