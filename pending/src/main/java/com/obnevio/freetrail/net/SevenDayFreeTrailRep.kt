package com.obnevio.freetrail.net

import androidx.annotation.Keep

import se.a_2

@Keep
data class SevenDayFreeTrailRep(
    @a_2("status")
    val status: Status
)
