package com.obnevio.freetrail.net

import androidx.annotation.Keep

import se.a_2

@Keep
data class Data(
        @a_2("expireTime")
        val code: Long
)
