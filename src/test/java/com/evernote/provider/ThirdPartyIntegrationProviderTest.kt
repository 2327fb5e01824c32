package com.evernote.provider

import android.content.pm.ProviderInfo
import android.net.Uri
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThirdPartyIntegrationProviderTest {

    @Test
    fun withNobodySignedInNoNoteOrResourceIsServedAndNothingIsWritable() {
        val provider = Robolectric.buildContentProvider(ThirdPartyIntegrationProvider::class.java)
            .create(ProviderInfo().apply { authority = "notes.provider.example" }).get()
        val resource = Uri.parse("content://notes.provider.example/notes/n1/resources/r1")

        assertThrows(SecurityException::class.java) { provider.openFile(resource, "w") }
        assertThrows(SecurityException::class.java) { provider.openFile(resource, "r") }
        assertNull(provider.query(Uri.parse("content://notes.provider.example/allaccountnotes"), arrayOf("guid"), null, null, null))
        assertNull(provider.query(Uri.parse("content://notes.provider.example/resources"), arrayOf("guid"), null, null, null))
    }
}
