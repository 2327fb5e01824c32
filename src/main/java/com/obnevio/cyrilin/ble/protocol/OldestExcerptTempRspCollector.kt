/*
 * Returns a coroutine block that receives and returns one array from rsp.
 */
package com.obnevio.cyrilin.ble.protocol

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel

internal fun oldestExcerptTempRspCollector(rsp: Channel<ByteArray>): suspend CoroutineScope.() -> ByteArray = {
    rsp.receive()
}
