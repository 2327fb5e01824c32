package com.evernote.task.util

import android.Manifest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AndroidUtilsTest {

    @Test
    fun theMicrophoneGroupAsksOnlyToRecordAudio() {
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO),
            AndroidUtils.permissionsForGroup(Manifest.permission_group.MICROPHONE))
    }
}
