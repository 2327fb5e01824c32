package com.obnevio.library.bean

import se.a_2

enum class Orientation(val id: Int) {
    NO_FILTER(-1),
    @a_2("1")
    HORIZONTAL(1),
    @a_2("2")
    VERTICAL(2),
    @a_2("3")
    SQUARE(3)
}
