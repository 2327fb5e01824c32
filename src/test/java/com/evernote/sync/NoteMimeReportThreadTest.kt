package com.evernote.sync

import android.content.ContentValues
import com.evernote.signIn
import crashlog.CrashLog
import edam.EDAMUserException
import edam.ErrorCode
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NoteMimeReportThreadTest {

    @Test
    fun aDataErrorReportListsTheMimesOfTheNotesResources() {
        val account = signIn()
        // a picture attached to note n-1, as a sync saves it
        account.database.writableDatabase.insertOrThrow("resources", null, ContentValues().apply {
            put("guid", "r-1"); put("note_guid", "n-1"); put("mime", "image/png"); put("hash", "0123456789abcdef")
            put("cached", 1); put("dirty", 0); put("has_recognition", 0); put("reco_cached", 0)
        })

        NoteMimeReportThread("n-1", false, account, EDAMUserException(ErrorCode.BAD_DATA_FORMAT)).run()

        assertTrue(CrashLog.getBreadcrumbs(), CrashLog.getBreadcrumbs().contains("resMimes[image/png,]"))
    }
}
