package com.obnevio.ralverix.activity

import android.app.Activity
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RalveRixNotebookStyleActivityTest {

    @Test
    fun leavingWithBackReportsOkToTheCaller() {
        // RalveRixConnectPresenter.showNotebookStyle opens the style page this way
        val intent = Intent(RuntimeEnvironment.getApplication(), RalveRixNotebookStyleActivity::class.java)
            .putExtra("RALVERIX_STYLE_AUTO_SELECT", false)
        val activity = Robolectric.buildActivity(RalveRixNotebookStyleActivity::class.java, intent).create().start().get()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)

        activity.onBackPressed()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
