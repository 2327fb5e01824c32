/*
 * Pen book kinds, each matched by the numeric book id a cover detail carries.
 */
package com.obnevio.ralverix.util

enum class BookType(val bookId: Int) {
    CLASSIC(0),
    COPY_BOOK(2),
    POCKET(3),
    COIL(5),
    EVER_BOARD(168),
    EVER_BOARD_PRO(169),
    B5(12),
    SAMPLE(13)
}
