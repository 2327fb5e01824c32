package com.evernote.ui.cooperation

import android.content.Context
import android.content.Intent
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity

/**
 * The screen of one notebook of a co-space: hosts CooperationSpaceNotesFragment, which reads the extras co_space_id,
 * co_space_name, co_notebook_guid, co_notebook_name and co_space_hide_skittle as its arguments.
 */
class CooperationSpaceNotesActivity : EvernoteFragmentActivity() {

    override fun createFragment(): EvernoteFragment {
        return CooperationSpaceNotesFragment()
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    companion object {
        @JvmStatic
        fun start(
            context: Context?, spaceId: String?, spaceName: String?, notebookGuid: String?,
            notebookName: String?, hideSkittle: Boolean
        ) {
            if (context == null) {
                return
            }
            val intent = Intent(context, CooperationSpaceNotesActivity::class.java)
            intent.putExtra("co_space_id", spaceId)
            intent.putExtra("co_space_name", spaceName)
            intent.putExtra("co_notebook_guid", notebookGuid)
            intent.putExtra("co_notebook_name", notebookName)
            intent.putExtra("co_space_hide_skittle", hideSkittle)
            context.startActivity(intent)
        }
    }
}
