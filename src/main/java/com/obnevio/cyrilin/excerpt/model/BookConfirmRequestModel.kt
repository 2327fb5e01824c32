/*
 * Carries one ISBN string; the code does not check its format.
 */
package com.obnevio.cyrilin.excerpt.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class BookConfirmRequestModel(val isbn: String) : Serializable
