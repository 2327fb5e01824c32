package com.obnevio.discoveryinxiang.model

import se.a_2

/**
 * Each flag repeats its constant's name and its annotation value.
 */
enum class ResponseCode(val flag: String) {
    @a_2("SUCCESS")
    SUCCESS("SUCCESS"),
    @a_2("INVALID_AUTH")
    INVALID_AUTH("INVALID_AUTH"),
    @a_2("SYSTEM_EXCEPTION")
    SYSTEM_EXCEPTION("SYSTEM_EXCEPTION"),
    @a_2("NOT_FOUND")
    NOT_FOUND("NOT_FOUND")
}
