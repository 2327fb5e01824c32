package com.obnevio.library.bean

import se.a_2

/**
 * Each a_2 string must equal its id as decimal text.
 */
enum class ResponseStatus(val id: Int) {
    @a_2(value = "0")
    SUCCESS(0),

    @a_2(value = "11003")
    INVALID_PARAM(11003),

    @a_2(value = "11004")
    PERMISSION_DENIED(11004),

    @a_2(value = "11005")
    NO_USER(11005),

    @a_2(value = "11009")
    INTERNAL(11009),

    @a_2(value = "16429")
    SERVER_BUSY(16429),

    @a_2(value = "11021")
    DOING(11021),
}
