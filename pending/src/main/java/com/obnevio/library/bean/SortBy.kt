package com.obnevio.library.bean

import se.a_2

/**
 * order and the a_2 value hold identical lowercase text.
 */
enum class SortBy(val order: String) {
    @a_2(value = "asc")
    ASC("asc"),

    @a_2(value = "desc")
    DESC("desc");
}
