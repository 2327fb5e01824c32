package com.midera.tqlpencomm.bean

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PenDotTest {

    @Test
    fun aCopiedDotKeepsItsAbsolutePositionAndColor() {
        val dot = PenDot(1, 0, 0, 1, 2, 0L, 12, 34, 50, 25, 300, 0, PenDot.DotType.PEN_MOVE)
        dot.setColor(0xFFFF0000.toInt())

        val copy = dot.copyDot(dot)

        assertEquals(12.5f, copy.ab_x, 0f)
        assertEquals(34.25f, copy.ab_y, 0f)
        assertEquals(0xFFFF0000.toInt(), copy.color)
    }
}
