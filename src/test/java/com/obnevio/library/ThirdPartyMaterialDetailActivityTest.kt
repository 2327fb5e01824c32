package com.obnevio.library

import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThirdPartyMaterialDetailActivityTest {

    @Test
    fun withoutAMaterialExtraTheScreenCloses() {
        val activity = Robolectric.buildActivity(ThirdPartyMaterialDetailActivity::class.java).setup().get()

        assertNull(activity.material)
        assertTrue(activity.isFinishing)
    }
}
