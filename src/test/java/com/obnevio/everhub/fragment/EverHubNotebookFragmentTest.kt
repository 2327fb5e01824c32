package com.obnevio.everhub.fragment

import android.view.View
import com.obnevio.R
import com.obnevio.everhub.EverHubNotebookActivity
import com.obnevio.everhub.EverHubPublishSuccessPageActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EverHubNotebookFragmentTest {

    @Test
    fun cancelAlsoClosesThePublishSuccessPage() {
        val successPage = Robolectric.buildActivity(EverHubPublishSuccessPageActivity::class.java).create().start().get()
        // type 0, as EverHubPublishOptionsFragment opens it: the notebook list fragment is shown
        val notebooks = Robolectric.buildActivity(EverHubNotebookActivity::class.java).create().start().get()
        assertFalse(successPage.isFinishing)

        notebooks.findViewById<View>(R.id.cancelTv).performClick()

        assertTrue(notebooks.isFinishing)
        assertTrue(successPage.isFinishing)
    }
}
