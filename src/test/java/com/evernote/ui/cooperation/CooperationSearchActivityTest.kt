package com.evernote.ui.cooperation

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.view.ViewStub
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.evernote.signIn
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CooperationSearchActivityTest {

    @Test
    fun aSubmittedSearchThatFindsNothingSaysSo() {
        signIn()
        // as CooperationSearchActivity.start opens it from a space's search button
        val intent = Intent(RuntimeEnvironment.getApplication(), CooperationSearchActivity::class.java)
            .putExtra("co_space_id", "space-1").putExtra("co_space_name", "Team").putExtra("co_space_search_hint", "Search Team")
        val activity = Robolectric.buildActivity(CooperationSearchActivity::class.java, intent).setup().get()
        val stub = activity.findViewById<ViewStub>(R.id.no_search_result_stub)
        val parent = stub.parent as ViewGroup
        val at = parent.indexOfChild(stub)

        val input = activity.findViewById<EditText>(R.id.search)
        input.setText("zebra")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        shadowOf(Looper.getMainLooper()).idle()

        val shown = parent.getChildAt(at) as TextView
        assertEquals(activity.getString(R.string.txt_empty_result), shown.text.toString())
        assertTrue(shown.isShown)
    }
}
