package com.obnevio.everheadset.ui

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SoldeLioPlayerTestActivityTest {

    @Test
    fun playingWithoutAFileNameAsksForOne() {
        val activity = Robolectric.buildActivity(SoldeLioPlayerTestActivity::class.java).create().start().get()

        activity.playButton.performClick()

        assertEquals("请输入文件名", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun playingAFileThatIsNotInTheCacheReportsItMissing() {
        val activity = Robolectric.buildActivity(SoldeLioPlayerTestActivity::class.java).create().start().get()

        activity.fileNameEdit.setText("absent.pcm")
        activity.playButton.performClick()

        assertEquals("文件不存在，请检查文件名是否输入正确", ShadowToast.getTextOfLatestToast())
    }
}
