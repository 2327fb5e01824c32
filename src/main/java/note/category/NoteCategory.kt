/*
 * Note categories, each a distinct single bit, so their values combine into a mask.
 */
package note.category

enum class NoteCategory(val value: Int) {
    HOME(1 shl 0),
    ACTION(1 shl 1),
    REJECTED(1 shl 2),
    APPROVED(1 shl 3),
    TRAVEL(1 shl 4),
    WORK(1 shl 5);

    companion object {
        /**
         * Finds single-bit values only, so the combined value 3 (HOME and ACTION) maps to null.
         */
        val lookup = values().associateBy { it.value }
    }
}
