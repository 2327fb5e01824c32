package com.evernote.ui.cooperation

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.view.View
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
class CooperationSpaceTrashActivityTest {

    @Test
    fun aSpaceWithNothingDeletedShowsAnEmptyTrash() {
        signIn()
        // a space's trash menu item opens it with the space's id and name
        val intent = Intent(RuntimeEnvironment.getApplication(), CooperationSpaceTrashActivity::class.java)
            .putExtra("co_space_id", "space-1").putExtra("co_space_name", "Team")
        val activity = Robolectric.buildActivity(CooperationSpaceTrashActivity::class.java, intent).setup().get()
        val screen = activity.findViewById<View>(R.id.cooperation_space_trash_list).parent as ViewGroup

        // the trash is read on the io scheduler and shown on the main thread, in place of the stub
        repeat(50) { if (screen.findViewById<View>(R.id.trash_empty) != null) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() } }

        val empty = (0 until screen.childCount).map(screen::getChildAt).filterIsInstance<TextView>().single()
        assertEquals(activity.getString(R.string.co_space_trash_empty), empty.text.toString())
        assertTrue(empty.isShown)
    }
}
