package com.evernote.android.multishotcamera.util

import imaging.ExifReader
import imaging.ImageFormat2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BitmapTransformerTest {

    @Test
    fun cropSquareOfAnImageWhoseSidesDifferByAnOddNumberGivesASquare() {
        val image = ExifReader.rgba(ByteArray(641 * 480 * 4), 641, 480).build()

        val square = BitmapTransformer(image).cropSquare().apply(ImageFormat2.RGBA)

        assertEquals(listOf(480, 480), listOf(square.width, square.height))
    }
}
