package com.obnevio.library

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.OpenableColumns
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MaterialFileResolverTest {

    /** A provider that names its one file and opens it in the mode the caller asks for. */
    class FilesProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?,
                           sortOrder: String?): Cursor =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA)).apply { addRow(arrayOf("a.txt", null)) }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(source, ParcelFileDescriptor.parseMode(mode))
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
    }

    @Test
    fun aPickedContentUriIsCopiedIntoTheMaterialFolder() {
        source = File(RuntimeEnvironment.getApplication().cacheDir, "picked.txt").apply { writeText("hello") }
        Robolectric.setupContentProvider(FilesProvider::class.java, "com.example.files")

        val path = MaterialFileResolver.getFilePath(Uri.parse("content://com.example.files/doc/7"))
        assertEquals("hello", File(path!!).readText())
    }

    companion object {
        lateinit var source: File
    }
}
