package com.obnevio.everscan.bean

/**
 * What a BusEvent reports about a pen sync: not set yet, started, progressing, finished.
 */
enum class BusEventType {
    UNKNOWN,
    START,
    START_PROGRESS,
    PROCESS,
    SYNC_PROGRESS,
    END
}
