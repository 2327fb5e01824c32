package com.obnevio.ralverix.sync

import r.a.k0.f_2

/**
 * Drops every Throwable, so errors are neither logged nor rethrown.
 */
internal object ThrowableIgnorer : f_2<Throwable> {
    override fun accept(value: Throwable) {}
}
