/*
 * Free-trial feature groups; requests send the constant name, not value.
 */
package com.obnevio.freetrial

enum class FreeTrialGroup(val value: Int) {
    SUPER_NOTE(0),
    OUTLINE(1),
    VIDEO_RECORDING(2),
    AST(3),
    VERSE_AST(4),
    FOUR_QUADRANTS(5)
}
