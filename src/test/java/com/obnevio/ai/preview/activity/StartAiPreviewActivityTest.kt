package com.obnevio.ai.preview.activity

import com.obnevio.ai.preview.fragment.StartAIPreviewGuideFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class StartAiPreviewActivityTest {

    @Test
    fun theGuideOpensOnItsFirstStep() {
        val activity = Robolectric.buildActivity(StartAiPreviewActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        activity.supportFragmentManager.executePendingTransactions()

        val shown = activity.supportFragmentManager.findFragmentByTag(StartAIPreviewGuideFragment::class.java.name)
        assertTrue(shown is StartAIPreviewGuideFragment && shown.isAdded)
    }
}
