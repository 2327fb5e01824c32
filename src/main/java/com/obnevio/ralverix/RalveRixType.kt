package com.obnevio.ralverix

/**
 * Each constant carries a distinct integer code, from 0 through 8.
 */
enum class RalveRixType(val type: Int) {
    CLASSIC_TYPE(0), //經典筆
    POCKET_TYPE(1), //口袋筆
    COPYBOOK_TYPE(2),
    HANDWRITING_BOARD_TYPE(3), //手寫板
    COIL_TYPE(4), //线圈笔
    HANDWRITING_BOARD_TYPE_V2(5),
    B5(6),
    PEN_EVER(7),//pen ever
    SAMPLE(8),
}
