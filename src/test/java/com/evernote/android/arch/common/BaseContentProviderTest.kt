package com.evernote.android.arch.common

import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.net.Uri
import com.evernote.android.collect.CollectContentProvider
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseContentProviderTest {

    @Test
    fun aProviderRejectsEveryWriteItDoesNotServe() {
        // the collect image provider as the manifest registers it: it serves reads only
        val provider = Robolectric.buildContentProvider(CollectContentProvider::class.java)
            .create(ProviderInfo().apply { authority = "com.obnevio.collect" }).get()
        val uri = Uri.parse("content://com.obnevio.collect/image/1/original")

        assertThrows(UnsupportedOperationException::class.java) { provider.insert(uri, ContentValues()) }
        assertThrows(UnsupportedOperationException::class.java) { provider.update(uri, ContentValues(), null, null) }
        assertThrows(UnsupportedOperationException::class.java) { provider.delete(uri, null, null) }
    }
}
