package com.obnevio.everscan.bean

/**
 * What a SyncEvent reports from the scanner pen's TCP link and data sync.
 */
enum class ResultType {
    UNKNOWN,
    CONNECT_TCP_SUCCESS,
    CONNECT_TCP_FAILED,
    TCP_ERROR,
    TCP_DISCONNECTED,
    NO_DATA,
    SYNC_DATA_COMPLETED
}
