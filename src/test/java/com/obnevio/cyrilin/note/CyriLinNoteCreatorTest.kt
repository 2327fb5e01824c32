package com.obnevio.cyrilin.note

import android.os.Environment
import com.evernote.signIn
import com.evernote.waitFor
import com.obnevio.cyrilin.note.model.CyriLinExtractData
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class CyriLinNoteCreatorTest {

    @Test
    fun anExcerptWithMarkupCharactersIsSavedAsItsText() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val account = signIn()
        account.accountInfo.setDefaultNotebook(account.notebooks().createNotebook("Books", false).guid, true)
        var saved = false

        // a marked line from the reading pen becomes the book note's first excerpt
        CyriLinNoteCreator.QuickNoteBuilder()
            .setGuid("excerpt-note")
            .setExtractData(CyriLinExtractData("book", 0xFFFFEB3B.toInt(), "Salt & pepper <to taste>", 1_700_000_000_000L))
            .build()
            .createNote { saved = true }
        waitFor { saved }

        val enml = account.fileHelper.openNoteContent("excerpt-note", false).reader().readText()
        assertTrue(enml, enml.contains(">Salt &amp; pepper &lt;to taste&gt;</span>"))
    }
}
