/*
 * Response payload whose result flag is passed to the fetch callback.
 */
package com.obnevio.ai.commercial

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class GetChargePopupResultModel(
    val result: Boolean
) : Serializable
