package com.obnevio.ralverix.bean

/**
 * Posted on RxBus when the pen's offline data has been read and synced (OfflineSyncDoneTask); the
 * real-time screen then reloads its page. It carries no data: the event itself is the message.
 */
class RalveRixRxBusOfflineDataBean
