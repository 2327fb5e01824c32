/*
 * Returns a new, empty ConcurrentLinkedQueue of CyriLinExtractData on each call, as a singleton
 * function object.
 */
package com.obnevio.cyrilin.core

import com.obnevio.cyrilin.note.model.CyriLinExtractData
import java.util.concurrent.ConcurrentLinkedQueue

object ExtractQueueFactory : () -> ConcurrentLinkedQueue<CyriLinExtractData> {
    override fun invoke(): ConcurrentLinkedQueue<CyriLinExtractData> = ConcurrentLinkedQueue()
}
