/*
 * Carries a list of EMItemModel marker entries in its marker field.
 */
package com.obnevio.cyrilin.home.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class EMRemoteDataModel(
    val marker: List<EMItemModel>
) : Serializable
