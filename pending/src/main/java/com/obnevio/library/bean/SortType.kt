package com.obnevio.library.bean

import se.a_2

/**
 * Each id equals the ordinal, and a_2 holds it as text.
 */
enum class SortType(val id: Int) {
    @a_2(value = "0")
    BEST(0),

    @a_2(value = "1")
    TIME(1),

    @a_2(value = "2")
    FRESH(2),
}
