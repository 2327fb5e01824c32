package com.obnevio.ralverix.sync

import r.a.k0.a

/**
 * Does nothing when run, for use where completion needs no handling.
 */
internal object NoOpAction : a {
    override fun run() {}
}
