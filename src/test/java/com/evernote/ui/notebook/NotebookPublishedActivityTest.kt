package com.evernote.ui.notebook

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class NotebookPublishedActivityTest {

    @Test
    fun offlineItShowsTheNetworkErrorInsteadOfLoading() {
        val intent = Intent(RuntimeEnvironment.getApplication(), NotebookPublishedActivity::class.java)
            .putExtra("EXTRA_NOTEBOOK_GUID", "nb-guid-1")
            .putExtra("EXTRA_NOTEBOOK_NAME", "Team notes")
        val controller = Robolectric.buildActivity(NotebookPublishedActivity::class.java, intent)
        for (context in listOf(RuntimeEnvironment.getApplication(), controller.get())) {
            shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        }
        val activity = controller.create().start().get()
        ShadowLooper.idleMainLooper()

        assertTrue(activity.isDialogShowing(1279))
        assertFalse(activity.isDialogShowing(1277))
    }
}
