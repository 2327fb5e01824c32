/*
 * Turns the current cursor row into a Pair of its first two columns read as longs. A null column
 * becomes 0, so callers cannot tell it apart from a stored zero.
 */
package com.obnevio.localreminder.worker

import android.database.Cursor
import query.Converter

object CursorPairConverter :
    Converter<Pair<Long, Long>> {
    override fun convert(input: Cursor): Pair<Long, Long> {
        val firstValue = if (input.isNull(0)) {
            0L
        } else {
            input.getLong(0)
        }
        val secondValue = if (input.isNull(1)) {
            0L
        } else {
            input.getLong(1)
        }
        return Pair<Long, Long>(
            firstValue,
            secondValue
        )
    }
}
