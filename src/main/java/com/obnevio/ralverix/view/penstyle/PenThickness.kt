/*
 * thicknessStr is stored in preferences; thicknessInt sets the preview height through dpToPx.
 */
package com.obnevio.ralverix.view.penstyle

enum class PenThickness(val thicknessStr: String, val thicknessInt: Int) {
    THIN("thin", 1),
    MEDIUM("medium", 2),
    WIDE("wide", 5)
}
