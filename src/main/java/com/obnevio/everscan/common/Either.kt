/*
 * Holds exactly one of two values: Left with a, or Right with b.
 */
package com.obnevio.everscan.common

sealed class Either<out L, out R> {
    data class Left<out L>(val a: L) : Either<L, Nothing>()

    data class Right<out R>(val b: R) : Either<Nothing, R>()

}
