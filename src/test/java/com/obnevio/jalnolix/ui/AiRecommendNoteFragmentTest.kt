package com.obnevio.jalnolix.ui

import android.app.Activity
import android.os.Looper
import androidx.core.os.bundleOf
import com.evernote.signIn
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AiRecommendNoteFragmentTest {

    @Test
    fun aCancelledLinkEditSaysTheLinkFailed() {
        signIn()
        val activity = Robolectric.buildActivity(JalnoLixActivity::class.java).setup().get()
        // RelatedNoteLinkDetailDialog shows the recommendations for a tapped graph node with these arguments
        val fragment = AiRecommendNoteFragment().apply {
            arguments = bundleOf("note_id" to "note-guid", "note_type" to 1,
                "fragment_tag" to GraphNodeFragment::class.simpleName)
        }
        activity.supportFragmentManager.beginTransaction().replace(R.id.graph_container, fragment).commitNow()

        // the user backs out of the link editor the fragment started
        fragment.onActivityResult(222, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(activity.getString(R.string.associate_fail), ShadowToast.getTextOfLatestToast())
    }
}
