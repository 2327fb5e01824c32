package com.evernote.android.permission.sharing

import android.app.Application
import android.content.pm.ProviderInfo
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import app.util6.MimeTypeLookup
import app.util6.RandomUuidSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import system.activity.ComponentHolder
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = SharingContentProviderTest.App::class)
class SharingContentProviderTest {

    /** Stands for the application's component: it hands the provider its dependencies when it is ready. */
    class App : Application(), ComponentHolder, SharingProviderListener {
        val adapter = object : SharingAppAdapter {
            override fun getResourceInfo(userId: Int, resourceGuid: String): SharingAppAdapter.SharingResource? = null
            override fun getFileKey(file: File): String? = null
        }

        override fun getComponent(): Any = this

        override fun onProviderReady(provider: SharingContentProvider) {
            provider.mimeTypeFinder = dagger.Lazy { MimeTypeLookup }
            provider.fileSharingAppAdapter = dagger.Lazy { adapter }
        }
    }

    @Test
    fun aSharedNoteFileIsReadableOnlyThroughItsUriAndMode() {
        val provider = Robolectric.buildContentProvider(SharingContentProvider::class.java)
            .create(ProviderInfo().apply { authority = "com.obnevio.sharing" }).get()
        val app = RuntimeEnvironment.getApplication() as App
        val file = File(app.filesDir, "user-1/notes/abc/abcdef/h1.dat")
        file.parentFile!!.mkdirs()
        file.writeText("hello")

        val resolver = SharingUriResolver(app, RandomUuidSource, MimeTypeLookup, app.adapter)
        val uri = resolver.toContentUri(file, SharingUriResolver.AccessMode.READ)

        val cursor = provider.query(uri, null, null, null, null)
        cursor.moveToFirst()
        assertEquals("h1.dat", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)))
        assertEquals(5L, cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)))
        val text = ParcelFileDescriptor.AutoCloseInputStream(provider.openFile(uri, "r")).use { it.readBytes().decodeToString() }
        assertEquals("hello", text)
        // shared for reading only, and nothing else is shared
        assertThrows(SecurityException::class.java) { provider.openFile(uri, "w") }
        assertThrows(SecurityException::class.java) { provider.openFile(uri.buildUpon().appendPath("x").build(), "r") }
    }
}
