package com.obnevio.library.bean

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MaterialTest {

    @Test
    fun aMaterialPointedAtANewFileReportsTheNewPath() {
        val material = Material()
        material.setPathInfo("/sdcard/a.mp3")
        assertEquals("/sdcard/a.mp3", material.getPathInfo()?.path)

        // a finished download points the material at its saved copy
        material.setPathInfo("/sdcard/b.mp3")

        assertEquals("/sdcard/b.mp3", material.getPathInfo()?.path)
    }
}
