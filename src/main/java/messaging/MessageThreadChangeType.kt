package messaging

/**
 * What changed in a chat thread, shown in the thread as a line of its own. The value is what the
 * message store sends for the change (MessageThreadChange.changeType).
 */
enum class MessageThreadChangeType(val value: Int) {
    PARTICIPANT_ADDED(1),
    MESSAGE_THREAD_RENAMED(2);

    companion object {
        /** The change type with this value, or null when none has it. */
        @JvmStatic
        fun findByValue(value: Int): MessageThreadChangeType? = entries.firstOrNull { it.value == value }
    }
}
