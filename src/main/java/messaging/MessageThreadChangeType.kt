package messaging

/**
 * What changed in a chat thread, shown in the thread as a line of its own.
 */
enum class MessageThreadChangeType {
    PARTICIPANT_ADDED,
    MESSAGE_THREAD_RENAMED
}
