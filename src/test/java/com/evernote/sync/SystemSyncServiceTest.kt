package com.evernote.sync

import android.content.Intent
import android.content.ISyncAdapter
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SystemSyncServiceTest {

    @Test
    fun everyBindHandsTheSystemTheOneSyncAdapter() {
        val intent = Intent("android.content.SyncAdapter").setClass(RuntimeEnvironment.getApplication(), SystemSyncService::class.java)

        val first = Robolectric.buildService(SystemSyncService::class.java, intent).create().get().onBind(intent)
        val second = Robolectric.buildService(SystemSyncService::class.java, intent).create().get().onBind(intent)

        assertNotNull(ISyncAdapter.Stub.asInterface(first))
        assertSame(first, second)
    }
}
