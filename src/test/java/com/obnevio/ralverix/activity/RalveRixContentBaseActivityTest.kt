package com.obnevio.ralverix.activity

import android.content.Intent
import android.view.View
import com.evernote.Evernote
import com.evernote.signIn
import com.obnevio.R
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RalveRixContentBaseActivityTest {

    @Test
    fun aBasicUserSavingToTheAlbumGetsTheTrackDownloadPaywall() {
        (Evernote.getAppContext() as Evernote).initializeApplication()
        signIn()
        // the base screen is opened as one of its content screens, here the preview
        val intent = Intent(RuntimeEnvironment.getApplication(), RalveRixContentPreviewActivity::class.java)
            .putExtra("noteBookGuid", "nb-1").putExtra("dotPageId", 0).putExtra("page_guid", "page-1").putExtra("nbType", 0)
        val activity = Robolectric.buildActivity(RalveRixContentPreviewActivity::class.java, intent).create().start().get()

        activity.findViewById<View>(R.id.container_gallery).performClick()
        ShadowLooper.idleMainLooper()

        assertNotNull(activity.supportFragmentManager.findFragmentByTag("showSavePayWall"))
    }
}
