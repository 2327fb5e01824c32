/*
 * Singleton callback taking `Unit` that ignores its argument and does nothing.
 */
package com.obnevio.ralverix.request

object NoOpUnitCallback : (Unit) -> Unit {
    override fun invoke(p1: Unit) {}
}
