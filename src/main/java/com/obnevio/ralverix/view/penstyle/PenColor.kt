/*
 * Pen colors; each string is both the value stored in preferences and the input to
 * UriConverters.toColorInt when views are painted.
 */
package com.obnevio.ralverix.view.penstyle

enum class PenColor(val color: String) {
    LIGHT_BLACK("#999999FF"),
    LIGHT_PURPLE("#A229F0FF"),
    LIGHT_BLUE("#009EFFFF"),
    LIGHT_GREEN("#10D871FF"),
    LIGHT_YELLOW("#FFD800FF"),
    LIGHT_RED("#F80C0CFF"),
    DARK_BLACK("#333333FF"),
    DARK_PURPLE("#7513B5FF"),
    DARK_BLUE("#0069AAFF"),
    DARK_GREEN("#007539FF"),
    DARK_YELLOW("#8E5B00FF"),
    DARK_RED("#950000FF")
}
