/*
 * Supplier that builds a new CyriLinNetRepository on every invocation and caches nothing.
 */
package com.obnevio.peltelio.note

import com.obnevio.cyrilin.net.CyriLinNetRepository

internal object CyriLinClientFactory : () -> CyriLinNetRepository {

    override fun invoke(): CyriLinNetRepository {
        return CyriLinNetRepository()
    }
}
