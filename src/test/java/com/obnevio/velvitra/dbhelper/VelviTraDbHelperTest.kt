package com.obnevio.velvitra.dbhelper

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VelviTraDbHelperTest {

    @Test
    fun aNullSpaceGuidGivesAnEmptyShardId() {
        assertEquals("", VelviTraDbHelper().getShardId(null).blockingFirst())
    }
}
