/*
 * Maps the string tags of note blocks to enum constants, falling back to UNKNOWN.
 */
package app.notes

import android.text.TextUtils

enum class NoteBlockType(val type: String) {
    TABLE("table"),
    SMART_TABLE("smarttable"),
    BOOKMARK("bookmark"),
    CALLOUT("callout"),
    CODE_BLOCK("codeblock"),
    PARAGRAPH("p"),
    IMAGE("image"),
    FILE("file"),
    AUDIO("audio"),
    VIDEO("video"),
    BLOCK_QUOTE("blockquote"),
    HEADER1("h1"),
    HEADER2("h2"),
    HEADER3("h3"),
    TODOLIST("todolist"),
    OL("ol"),
    UL("ul"),
    ONLINE_VIDEO("onlinevideo"),
    MATH_BLOCK("mathblock"),
    MIND_MAP_OUTLINE_BLOCK("mind_outline_block"),
    MARKER_USER_EXPER("userExperience"),
    MARKER_EXTRACT("bookFragment"),
    UNKNOWN("unknown");

    companion object {
        /**
         * Scans constants in declaration order with a case-sensitive TextUtils.equals, so null,
         * "H1" or "paragraph" give UNKNOWN, as does "unknown" itself.
         */
        fun fromType(type: String?): NoteBlockType = values().firstOrNull {
            TextUtils.equals(type, it.type)
        } ?: UNKNOWN
    }
}
