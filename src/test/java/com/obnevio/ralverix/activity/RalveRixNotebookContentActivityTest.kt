package com.obnevio.ralverix.activity

import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RalveRixNotebookContentActivityTest {

    @Test
    fun confirmingTheBoardCommandItemTurnsTheCommandsOff() {
        // NotebookOpenClickListener opens a notebook with these extras
        val intent = Intent(RuntimeEnvironment.getApplication(), RalveRixNotebookContentActivity::class.java)
            .putExtra("NOTEBOOK_GUID", "nb-1").putExtra("NOTEBOOK_NAME", "Sketches")
            .putExtra("NOTEBOOK_ISACTIVE", true).putExtra("NOTEBOOK_STYLE", 0)
        val activity = Robolectric.buildActivity(RalveRixNotebookContentActivity::class.java, intent).create().start().get()
        // the fragment's own toolbar holds its menu (the shell's toolbar stays empty)
        val menu = activity.getMainFragment()!!.getToolbar()!!.menu

        menu.performIdentifierAction(R.id.ralverix_ever_board_command, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(activity.getString(R.string.enable_ever_board_command),
            menu.findItem(R.id.ralverix_ever_board_command).title.toString())
    }
}
