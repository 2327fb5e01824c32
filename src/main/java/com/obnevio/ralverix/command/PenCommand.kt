/*
 * Gives each command the inclusive x range of its board button; NORMAL_POINT and INVALID_POINT
 * have empty ranges and never match.
 */
package com.obnevio.ralverix.command

enum class PenCommand(val startX: Int, val endX: Int) {
    RED(22, 34),
    BLUE(36, 47),
    BLACK(48, 59),
    THIN(63, 74),
    MEDIUM(76, 87),
    WIDE(88, 100),
    OCR(104, 115),
    PAGE_UP(119, 130),
    PAGE_DOWN(132, 143),
    SAVE_AS_NOTE(145, 170),

    NORMAL_POINT(-1, -2),
    INVALID_POINT(-2, -3)
}
