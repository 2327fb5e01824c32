/*
 * Names three formula actions, insert, edit and update, each with a lowercase command string.
 */
package com.obnevio.peltelio.latex

enum class LatexCommand(val command: String) {
    INSERT("insert"), // 插入公式
    EDIT("edit"), // 编辑公式
    UPDATE("update") // 更新公式内容
}
