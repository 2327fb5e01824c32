package com.obnevio.peltelio.paywall.model

import androidx.annotation.Keep
import se.a_2

/**
 * Its only field is group, stored under the key group.
 */
@Keep
data class RegistrationInFreePeriodRequest(
    @a_2("group")
    val group: String
)
