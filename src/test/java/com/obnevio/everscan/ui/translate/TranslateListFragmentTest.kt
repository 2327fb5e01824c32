package com.obnevio.everscan.ui.translate

import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.evernote.signIn
import com.obnevio.R
import com.obnevio.ai.rec.model.RecAiTidyupText
import com.obnevio.library.bean.Material
import com.obnevio.library.database.MaterialStore
import com.obnevio.library.types.SyncState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class TranslateListFragmentTest {
    @Test
    fun anAiTidyUpResultShowsItsParagraphsUnderTheTranscript() {
        signIn()
        val material = Material().apply { materialId = "m-8"; name = "Lecture"; resourceHash = "h-8"; localFilePath = ""; hasLocalFile = true; active = true; syncState = SyncState.SUCCESS.id; transferType = 0 }
        MaterialStore.insertMaterial(material).blockingFirst()
        val intent = Intent(RuntimeEnvironment.getApplication(), OfflineTranslateActivity::class.java).putExtra("KEY_DATA", material)
        val controller = Robolectric.buildActivity(OfflineTranslateActivity::class.java, intent).create().start()
        ShadowLooper.idleMainLooper()
        val page = controller.get().supportFragmentManager.findFragmentById(R.id.content) as TranslateFragment
        val list = page.childFragmentManager.findFragmentById(R.id.list_content) as TranslateListFragment
        // the AI tidy-up page hands its result to the activity's content model (RecAiTidyupPage.onTidyupResult)
        ViewModelProvider(controller.get()).get(TranslateContentViewModel::class.java).tidyupTextLiveData
            .postValue(listOf(RecAiTidyupText("Summary", "Two points"), RecAiTidyupText("To-dos", "Send notes")))
        ShadowLooper.idleMainLooper()
        val aiContent = list.requireView().findViewById<RecyclerView>(R.id.rv_ai_content)
        controller.stop().destroy() // unregisters the pages from the app-wide RxBus
        assertEquals(View.VISIBLE, aiContent.visibility)
        assertEquals(2, aiContent.adapter!!.itemCount)
    }
}
