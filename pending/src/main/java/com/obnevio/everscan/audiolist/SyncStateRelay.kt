package com.obnevio.everscan.audiolist

import com.jakewharton.rxrelay2.c_2
import sync.SyncResult

/**
 * 同步状态的广播器
 */
val syncStateRelay: c_2<SyncResult> = c_2.d1()
