package com.obnevio.ralverix.reupload

import android.content.ContentValues
import com.evernote.signIn
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DotUploadStatusUpdaterTest {

    @Test
    fun anUploadedDotInsideTheRangeIsMarkedForUploadAgain() {
        val db = signIn().databaseHelper.writableDatabase
        for (time in listOf("150", "250")) {
            db.insert("ralverix_dots", null, ContentValues().apply {
                put("notebook_id", "n"); put("page_id", "1"); put("time", time); put("real_dot_time", time); put("upload", "2")
            })
        }

        // the suffix ReuploadManager.queryByTimeRanges builds for one range
        Single.create(DotUploadStatusUpdater(StringBuilder("AND (time>100 AND time<200)"))).blockingGet()

        val cursor = db.rawQuery("SELECT time, upload FROM ralverix_dots ORDER BY time", null)
        val rows = generateSequence { if (cursor.moveToNext()) cursor.getString(0) + "=" + cursor.getString(1) else null }.toList()
        cursor.close()
        assertEquals(listOf("150=0", "250=2"), rows)
    }
}
