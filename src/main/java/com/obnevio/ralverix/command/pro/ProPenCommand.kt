/*
 * Maps each command to its x range on the board strip; NORMAL_POINT and INVALID_POINT have empty
 * ranges.
 */
package com.obnevio.ralverix.command.pro

enum class ProPenCommand(val startX: Int, val endX: Int) {
    RED(17, 27), BLUE(32, 42), BLACK(48, 58),
    THIN(68, 78), MEDIUM(84, 94), WIDE(100, 110),
    OCR(118, 128), SAVE_AS_NOTE(133, 143), PAGE_UP(150, 160), PAGE_DOWN(165, 175),
    NORMAL_POINT(-1, -2), INVALID_POINT(-2, -3)
}
