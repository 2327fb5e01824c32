/*
 * Response payload of the record call; on success its result flag reaches the record callback.
 */
package com.obnevio.ai.commercial

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class RecordChargePopupResultModel(
    val result: Boolean
) : Serializable
