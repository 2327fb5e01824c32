package com.obnevio.everscan.ui.card

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.evernote.signIn
import com.obnevio.R
import com.obnevio.everscan.bean.VocabularyPro
import com.obnevio.everscan.ui.vocabulary.VocabularyCache
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VocabularyCardActivityTest {

    @Test
    fun cachedCardsOpenAtThePositionAndNextDimsOnTheLastCard() {
        VocabularyCache.vocabularies = arrayListOf("apple", "pear", "plum").mapTo(ArrayList()) { VocabularyPro().apply { key = it } }
        val intent = Intent(RuntimeEnvironment.getApplication(), VocabularyCardActivity::class.java).putExtra("position", 1)
        val activity = Robolectric.buildActivity(VocabularyCardActivity::class.java, intent).create().start().get()
        val pager = activity.findViewById<ViewPager>(R.id.vp_vocabulary_card)
        val next = activity.findViewById<View>(R.id.cardNext)
        assertEquals(1, pager.currentItem)
        assertEquals(1.0f, next.alpha, 0f)

        next.performClick()

        assertEquals(2, pager.currentItem)
        assertEquals(0.4f, next.alpha, 0f)
        assertEquals(1.0f, activity.findViewById<View>(R.id.cardPre).alpha, 0f)
        VocabularyCache.vocabularies = ArrayList()
    }

    @Test
    fun theCardStillShowsTheWordAfterTheScreenIsRotated() {
        val account = signIn()
        account.getAccountInfo().setUsername("ana", true)
        account.getAccountInfo().setAuthToken("token", true)
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        VocabularyCardActivity.startFromVocabulary(caller, arrayListOf(VocabularyPro().apply { key = "apple" }), 0)
        val controller = Robolectric.buildActivity(VocabularyCardActivity::class.java, shadowOf(caller).nextStartedActivity).create().start()

        controller.recreate()

        val adapter = controller.get().findViewById<ViewPager>(R.id.vp_vocabulary_card).adapter as VocabularyCardAdapter
        assertEquals(1, adapter.count)
        assertEquals("apple", (adapter.getItem(0).requireArguments().getSerializable("extra_vocabulary") as VocabularyPro).key)
        VocabularyCache.vocabularies = ArrayList()
    }
}
