package com.evernote.android.media.processor

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.IntentFilter
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UriPathResolverTest {

    /** The media store: a table queried with the caller's selection and arguments. */
    class MediaStoreProvider : ContentProvider() {
        private val db = SQLiteDatabase.create(null).apply {
            execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, _data TEXT)")
            execSQL("INSERT INTO media VALUES (41, '/sdcard/DCIM/b.jpg'), (42, '/sdcard/DCIM/a.jpg')")
        }

        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?,
                           sortOrder: String?): Cursor = db.query("media", projection, selection, selectionArgs, null, null, sortOrder)
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
    }

    @Test
    fun anImagePickedFromTheMediaDocumentsResolvesToItsFile() {
        val context = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        // the documents provider that hands out gallery items as "image:<id>"
        val documents = ComponentName("com.android.providers.media", "MediaDocumentsProvider")
        shadowOf(context.packageManager).addOrUpdateProvider(ProviderInfo().apply {
            packageName = documents.packageName
            name = documents.className
            authority = "com.android.providers.media.documents"
        })
        shadowOf(context.packageManager).addIntentFilterForProvider(documents, IntentFilter(DocumentsContract.PROVIDER_INTERFACE))

        val uri = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:42")
        assertEquals("/sdcard/DCIM/a.jpg", UriPathResolver(context).resolve(uri))
    }
}
