package com.obnevio.everscan.ui.vocabulary

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import com.obnevio.everscan.bean.VocabularyPro
import com.obnevio.everscan.ui.search.VocabularySearchActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class VocabularyActivityTest {

    @After
    fun tearDown() {
        RxJavaPlugins.setIoSchedulerHandler(null)
    }

    @Test
    fun searchIconOpensTheVocabularySearch() {
        val activity = Robolectric.buildActivity(VocabularyActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.ivGoSearch).performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(VocabularySearchActivity::class.java.name, started.component!!.className)
    }

    @Test
    fun wordsLoadedOnTheSameDayAreShownUnderOneDateHeader() {
        val activity = Robolectric.buildActivity(VocabularyActivity::class.java).setup().get()
        // the sort runs on the io scheduler: it is made to run in place
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }

        // two words of the same day, loaded as the reload after a vocabulary sync sets them
        ViewModelProvider(activity)[VocabularyViewModel::class.java].vocabularyList.value = mutableListOf(
            VocabularyPro().apply { id = "1"; key = "b"; create_time = 1_000L },
            VocabularyPro().apply { id = "2"; key = "a"; create_time = 2_000L })
        ShadowLooper.idleMainLooper()

        // one date header and the two words (newest first by default)
        assertEquals(3, activity.findViewById<RecyclerView>(R.id.rcvVocabulary).adapter!!.itemCount)
    }
}
