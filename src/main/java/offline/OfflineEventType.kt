package offline

/**
 * States of the pen's offline data flow, in the order they happen: reading the offline dots from
 * the pen, uploading them to the server, then creating the note. RalveRixOfflineSyncViewModel
 * compares ordinals, so the declaration order is the flow order. The state's name is what the
 * offline cache stores.
 */
enum class OfflineEventType {
    NONE,
    CLOSE_CARD,
    SYNC_OFFLINE_DATA_START,
    SYNC_OFFLINE_DATA_PROGRESS,
    SYNC_OFFLINE_DATA_ERROR,
    SYNC_OFFLINE_DATA_END,
    SYNC_DOT_TO_SERVER_START,
    SYNC_DOT_TO_SERVER_PROGRESS,
    SYNC_DOT_TO_SERVER_ERROR,
    SYNC_DOT_TO_SERVER_END,
    CREATE_NOTE_START,
    CREATE_NOTE_PROGRESS,
    CREATE_NOTE_ERROR,
    CREATE_NOTE_END
}
