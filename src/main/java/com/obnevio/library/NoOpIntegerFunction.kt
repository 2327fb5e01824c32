/*
 * A function of a nullable Int that ignores its argument and returns Unit.
 */
package com.obnevio.library

private object NoOpIntegerFunction : Function1<Int?, Unit> {
    override fun invoke(value: Int?) {}
}
