package com.obnevio.everscan.ui.translate

import android.content.Intent
import com.evernote.signIn
import com.obnevio.R
import com.obnevio.library.bean.Material
import com.obnevio.library.database.MaterialStore
import com.obnevio.library.http.SyncEvent
import com.obnevio.library.types.SyncState
import com.obnevio.rxbus.RxBus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class TranslateFragmentTest {

    @Test
    fun aFinishedUploadTurnsTheUploadingPageReadyToTranslate() {
        signIn()
        // a recording (plain transfer, no content yet) that the library sync has uploaded, as the account's store holds it
        val material = Material().apply {
            materialId = "m-7"; name = "Lecture"; resourceHash = "h-7"; localFilePath = ""; hasLocalFile = true
            active = true; syncState = SyncState.SUCCESS.id; transferType = 0
        }
        MaterialStore.insertMaterial(material).blockingFirst()
        val intent = Intent(RuntimeEnvironment.getApplication(), OfflineTranslateActivity::class.java).putExtra("KEY_DATA", material)
        val controller = Robolectric.buildActivity(OfflineTranslateActivity::class.java, intent).create().start()
        val page = controller.get().supportFragmentManager.findFragmentById(R.id.content) as TranslateFragment
        page.updateState(TranslateState.UPLOADING)
        ShadowLooper.idleMainLooper()
        assertEquals(TranslateState.UPLOADING, page.state)

        // the end of a library sync run, posted as LibrarySyncService.resetSyncingLock posts it
        RxBus.getDefault().post(SyncEvent().apply { syncType = 0 })
        var tries = 0 // the page reloads the material on an IO thread, then posts its new state to the main thread
        while (page.state == TranslateState.UPLOADING && tries++ < 200) {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
        controller.stop().destroy() // unregisters the page from the app-wide RxBus

        assertEquals(TranslateState.READY_TO_TRANSLATE, page.state)
    }
}
