/*
 * Maps each global user setting to the integer code that the server returns in userSettingType.
 */
package com.obnevio.noteLayout

enum class UserSettingType(val value: Int, val msg: String) {

    //标题字号
    TITLE_WORD_SIZE(1, "标题字号"),

    //笔记布局行间距
    NOTE_LAYOUT_LINE_SPACE(2, "笔记布局行间距"),

    //段落间距
    NOTE_LAYOUT_PARAGRAPH_SPACE(3, "段落间距"),

    //笔记宽度
    NOTE_LAYOUT_WIDTH(4, "笔记宽度");
}
