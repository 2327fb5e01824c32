/*
 * Holds a sync type that defaults to 0; @Keep stops code shrinking from removing or renaming it.
 */
package com.obnevio.library.http

import androidx.annotation.Keep

@Keep
class SyncEvent {
    @LibraryMarker
    var syncType: Int = 0
}
