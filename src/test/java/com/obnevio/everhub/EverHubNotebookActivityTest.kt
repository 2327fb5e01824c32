package com.obnevio.everhub

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EverHubNotebookActivityTest {

    @Test
    fun backingOutAlsoClosesThePublishSuccessPage() {
        val successPage = Robolectric.buildActivity(EverHubPublishSuccessPageActivity::class.java).create().start().get()
        val notebooks = Robolectric.buildActivity(EverHubNotebookActivity::class.java).create().start().get()
        assertFalse(successPage.isFinishing)

        notebooks.onBackPressed()

        assertTrue(notebooks.isFinishing)
        assertTrue(successPage.isFinishing)
    }
}
