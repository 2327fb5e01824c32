package com.obnevio.velvitra.bean

/**
 * RxBus event for a finished sync of co-space notes; the co-space lists reload their data on it.
 * It carries no data.
 */
class VelviTraNotesSyncDone
