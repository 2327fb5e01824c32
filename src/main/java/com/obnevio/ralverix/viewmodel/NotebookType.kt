/*
 * Lists the notebook cover styles, each with the integer id that getSelectedStyleId hands out as
 * the cover code.
 */
package com.obnevio.ralverix.viewmodel

/**
 * 以下为笔记本封面的小分类
 */
enum class NotebookType(val id: Int) {

    RALVERIX_NOTEBOON_TYPE_BLACK(0),                    // 黑色
    RALVERIX_NOTEBOON_TYPE_GREEN(1),                    // 绿色
    RALVERIX_NOTEBOON_TYPE_COPYBOOK(2),                 // 米字格
    RALVERIX_NOTEBOON_TYPE_GRAY(3),                     // 灰色
    RALVERIX_NOTEBOON_TYPE_PINK(4),                     // 粉色
    RALVERIX_NOTEBOON_TYPE_POCKET_GRAY(5),              // 小册子灰
    RALVERIX_NOTEBOON_TYPE_POCKET_GREEN(6),             // 小册子绿
    RALVERIX_NOTEBOON_TYPE_POCKET_PINK(7),              // 小册子粉
    RALVERIX_NOTEBOON_TYPE_EVER_BOARD(8),               // EverBoard
    /**
     * Ids do not follow declaration order: EVER_BOARD_PRO is 11 but is declared before 9 and 10.
     * Use id rather than ordinal.
     */
    RALVERIX_NOTEBOON_TYPE_EVER_BOARD_PRO(11),          // EverBoard Pro
    RALVERIX_NOTEBOON_TYPE_EVER_COIL_BLACK(9),          // 漫游黑
    RALVERIX_NOTEBOON_TYPE_EVER_COIL_GREEN(10),         // 漫游绿
    RALVERIX_NOTEBOON_TYPE_EVER_B5(12),                 // EverB5
    RALVERIX_NOTEBOON_TYPE_SAMPLE(18);                  // 示例笔记本
}
