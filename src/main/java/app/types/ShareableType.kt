/*
 * Maps shareable kinds to integer codes and back, with a readable name form.
 */
package app.types

enum class ShareableType(val value: Int) {
    TAG(0),
    NOTEBOOK(1),
    NOTE(2);

    override fun toString(): String {
        // Turns NOTEBOOK into "Notebook".
        return super.toString().toLowerCase().capitalize()
    }

    companion object {
        private val LOOKUP = ShareableType.values().associateBy(ShareableType::value)

        /**
         * Null or an unknown code gives null.
         */
        fun fromValue(integer: Int?): ShareableType? {
            return integer?.let { LOOKUP[it] }
        }
    }
}
