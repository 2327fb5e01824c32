package com.obnevio.ralverix.sync

import r.a.k0.f_2

/**
 * Drops every Boolean, for use where the result is not needed.
 */
internal object BooleanIgnorer : f_2<Boolean> {
    override fun accept(value: Boolean) {}
}
