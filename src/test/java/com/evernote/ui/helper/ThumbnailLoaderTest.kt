package com.evernote.ui.helper

import android.app.Activity
import android.content.ContentValues
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import app.provider.ThumbnailStore
import com.evernote.provider.ResourceProvider
import com.evernote.publicinterface.ProviderContract
import com.evernote.signIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.RandomAccessFile
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ThumbnailLoaderTest {

    @Test
    fun aNoteWithContentOnTheDeviceGetsItsSnippetAsItsListText() {
        val account = signIn()
        val guid = "7c1e2d3f-4a5b-4c6d-8e9f-0a1b2c3d4e5f"
        // the note's content is on the device, and its snippet row holds its text as plain text
        File(account.fileHelper.getNoteFilePath(guid, false, false, true))
            .writeText("<?xml version=\"1.0\" encoding=\"UTF-8\"?><en-note><div>Hello</div></en-note>")
        account.databaseHelper.writableDatabase.insert("snippets_table", null,
            ContentValues().apply { put("note_guid", guid); put("usn", 1); put("snippet", "Hello") })

        // as NoteListAdapterSnippet builds it for the notes list, which asks for a row's text with getCachedText
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val loader = ThumbnailLoader(activity, account, { _, _, _ -> }, Handler(Looper.getMainLooper()),
            ProviderContract.Notes.CONTENT_URI)
        loader.getCachedText(guid)
        shadowOf(ThreadHelper.getBackgroundLooper()).idleFor(Duration.ofMillis(50))

        assertEquals("Hello", loader.getCachedText(guid))
    }

    @Test
    fun aThumbnailStoreLeftCutShortByACrashOpensAgainAndKeepsALaterThumbnail() {
        val account = signIn()
        ThumbnailStore.closeDataStore(account)
        val bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565)
        // one thumbnail written, and the process died before its last bytes reached the data file
        ResourceProvider.putThumbnailBitmap("0c1e2d3f-4a5b-4c6d-8e9f-0a1b2c3d4e5f", bitmap, account)
        ThumbnailStore.closeDataStore(account)
        RandomAccessFile(File(ThumbnailStore.getThumbnailDir(account.userId), "thumbnails.1.dat"), "rw")
            .use { it.setLength(it.length() - 3) }

        // the next run stores another thumbnail, and the run after it shows it in the notes list
        val guid = "1c1e2d3f-4a5b-4c6d-8e9f-0a1b2c3d4e5f"
        ResourceProvider.putThumbnailBitmap(guid, bitmap, account)
        ThumbnailStore.closeDataStore(account)
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val loader = ThumbnailLoader(activity, account, { _, _, _ -> }, Handler(Looper.getMainLooper()),
            ProviderContract.Notes.CONTENT_URI)
        // as NoteListAdapterSnippet asks for a row's image thumbnail
        loader.enqueue(ThumbnailLoader.MSG_LOAD_RESOURCE, guid, "image/png", null, 0, -1, null)
        shadowOf(ThreadHelper.getBackgroundLooper()).idleFor(Duration.ofMillis(50))

        assertNotNull(loader.getCachedBitmap(guid))
    }
}
