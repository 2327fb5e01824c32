package com.obnevio.ai.preview.activity

import androidx.lifecycle.ViewModelProvider
import com.obnevio.ai.preview.fragment.StartAIPreviewGuideFragment
import com.obnevio.ai.preview.vm.StartAiPreviewViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

    @Test
    fun comingBackToTheFirstStepAfterARotationShowsOneGuide() {
        val controller = Robolectric.buildActivity(StartAiPreviewActivity::class.java).setup()
        // the guide's join button moves the shared view model on to the occupation step
        ViewModelProvider(controller.get())[StartAiPreviewViewModel::class.java].goNextState()
        ShadowLooper.idleMainLooper()

        // a rotation restores the steps' fragments, and onCreate sends the view model back to step 0
        val activity = controller.recreate().get()
        ShadowLooper.idleMainLooper()
        activity.supportFragmentManager.executePendingTransactions()

        val guides = activity.supportFragmentManager.fragments.filterIsInstance<StartAIPreviewGuideFragment>()
        assertEquals(1, guides.size)
        assertFalse(guides[0].isHidden)
        assertTrue(activity.supportFragmentManager.fragments.filter { it !== guides[0] }.all { it.isHidden })
    }
}
