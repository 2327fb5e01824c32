package com.obnevio.freetrail.net

import androidx.annotation.Keep

import se.a_2

@Keep
data class Status(
    @a_2("code")
    val code: Int,
    @a_2("msg")
    val msg: String
)
