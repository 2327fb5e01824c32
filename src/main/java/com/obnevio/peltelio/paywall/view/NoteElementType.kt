/*
 * Maps note element kinds to their string identifiers; the outline and mark kinds each have two
 * entries with different strings.
 */
package com.obnevio.peltelio.paywall.view

enum class NoteElementType(val type: String) {

    // 标注
    CALL_OUT("callout"),

    // 定时提醒
    TIME_REMINDER("date.settime"),

    // 书签
    BOO_MARK("bookmark"),

    // 代码块
    CODE_BLOCK("codeblock"),

    // 大纲
    OUTLINE1("outline"),
    OUTLINE2("outlineMode"),

    // 数学块
    MATH_BLOCK("mathblock"),

    // 标注
    MARK1("recording.mark"),
    MARK2("audio.mark"),

    // 任务提醒
    TASK_REMINDER("date.task"),
}
