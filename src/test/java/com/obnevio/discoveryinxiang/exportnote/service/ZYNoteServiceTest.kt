package com.obnevio.discoveryinxiang.exportnote.service

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ZYNoteServiceTest {

    @Test
    fun anExportStartedOfflineReportsTheFailureAndKeepsTheServiceRunning() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val book = File(app.filesDir, "book.json").apply { writeText("""{"bookId":"b1"}""") }

        // the intent ZYNoteService.startExport builds
        val intent = Intent(app, ZYNoteService::class.java).putExtra("extra_zy_file_path", book.absolutePath).setPackage(app.packageName)
        val controller = Robolectric.buildService(ZYNoteService::class.java, intent).create().startCommand(0, 1)

        val failed = shadowOf(app).broadcastIntents.single { it.action == "com.obnevio.action.EXPORT_ZY_NOTE_FAIL" }
        assertEquals("\u7f51\u7edc\u4e0d\u597d\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", failed.getStringExtra("extra_export_fail_text"))
        assertFalse(shadowOf(controller.get()).isStoppedBySelf)
        controller.destroy()
    }
}
