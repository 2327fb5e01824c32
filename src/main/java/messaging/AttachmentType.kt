package messaging

/**
 * What a chat message's attachment points at. The value is what the message tables keep in their
 * type column.
 */
enum class AttachmentType(val value: Int) {
    NOTE(1),
    NOTEBOOK(2);

    companion object {
        /** The type for a stored value, or null for a value no type has. */
        @JvmStatic
        fun findByValue(value: Int): AttachmentType? = values().firstOrNull { it.value == value }
    }
}
