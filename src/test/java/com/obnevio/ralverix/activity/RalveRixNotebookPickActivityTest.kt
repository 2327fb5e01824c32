package com.obnevio.ralverix.activity

import android.content.Intent
import android.widget.TextView
import com.evernote.signIn
import com.obnevio.R
import com.obnevio.ralverix.bean.FavoriteInfo
import com.obnevio.ralverix.bean.FavoriteMetaPageBean
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import com.obnevio.ralverix.util.FavoriteFileStore
import com.obnevio.ralverix.viewmodel.NotebookType
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RalveRixNotebookPickActivityTest {

    @After
    fun tearDown() {
        RxJavaPlugins.setIoSchedulerHandler(null)
    }

    @Test
    fun theNotebooksOwnPagesAreCountedForPicking() {
        signIn()
        // two pages of the notebook and one of another, added as PageManager.createPage adds a page
        RalveRixNotebookDatabase.insertPage("nb-1", "1", "page-1", true, 0L)
        RalveRixNotebookDatabase.insertPage("nb-1", "2", "page-2", true, 0L)
        RalveRixNotebookDatabase.insertPage("nb-2", "1", "page-3", true, 0L)
        val intent = Intent(RuntimeEnvironment.getApplication(), RalveRixNotebookPickActivity::class.java)
            .putExtra("extras_note_guid", "nb-1").putExtra("extras_notebook_type", NotebookType.RALVERIX_NOTEBOON_TYPE_BLACK.id)
        // onCreate's page query hands its result on through the io scheduler: it is made to run in place, on the main thread
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val activity = Robolectric.buildActivity(RalveRixNotebookPickActivity::class.java, intent).create().get()
        RxJavaPlugins.setIoSchedulerHandler(null)
        ShadowLooper.idleMainLooper()

        assertEquals("2", activity.findViewById<TextView>(R.id.tv_total).text.toString())
    }

    @Test
    fun collectedPagesAreStoredOnceInTheFavoriteBookAndTheScreenCloses() {
        signIn()
        val intent = Intent(RuntimeEnvironment.getApplication(), RalveRixNotebookPickActivity::class.java)
            .putExtra("extras_note_guid", "nb-1")
        // the store's writes hand their result on through the io scheduler: it is made to run in place
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val activity = Robolectric.buildActivity(RalveRixNotebookPickActivity::class.java, intent).create().get()
        val favorite = FavoriteInfo().apply { guid = "fav-collect" }
        val pages = arrayListOf(FavoriteMetaPageBean("fp-1", 0, 1), FavoriteMetaPageBean("fp-2", 0, 2))
        RalveRixNotebookPickActivity.saveFavorites(activity, favorite, pages)
        ShadowLooper.idleMainLooper()

        assertEquals(listOf("fp-1", "fp-2"), FavoriteFileStore.readBookMeta("fav-collect").pages!!.map { it["guid"] })
        assertTrue(activity.isFinishing)
    }
}
