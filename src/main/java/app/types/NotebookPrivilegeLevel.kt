/*
 * Maps notebook privilege levels to integer codes 0 to 4 and back.
 */
package app.types

enum class NotebookPrivilegeLevel(val value: Int) {
    NONE(0),
    META(1),
    ALL(2),
    REVOKED(3),
    NEVER(4);

    companion object {
        private val LOOKUP = NotebookPrivilegeLevel.values().associateBy(NotebookPrivilegeLevel::value)

        /**
         * Returns null for null or an unmatched code, e.g. 7.
         */
        fun fromValue(integer: Int?): NotebookPrivilegeLevel? {
            return integer?.let { LOOKUP[it] }
        }
    }

}
