/*
 * Event carrying one sync type, limited to VocabularySyncType values.
 */
package com.obnevio.vocabulary.http

import androidx.annotation.Keep

@Keep
class VocabularySyncEvent {
    @VocabularySyncType
    var syncType = 0
}
