package com.obnevio.everscan.audiolist

import com.jakewharton.rxrelay2.PublishRelay
import com.obnevio.library.types.SyncState

/**
 * 同步状态的广播器
 */
val syncStateRelay: PublishRelay<SyncState> = PublishRelay.create()
