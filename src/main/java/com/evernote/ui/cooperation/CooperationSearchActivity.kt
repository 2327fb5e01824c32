package com.evernote.ui.cooperation

import android.content.Context
import android.content.Intent
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity

/**
 * The search in a co-space (or in one of its notebooks): hosts CooperationSearchFragment, which reads the extras
 * co_space_id, co_space_name, co_notebook_guid and co_space_search_hint as its arguments.
 */
class CooperationSearchActivity : EvernoteFragmentActivity() {

    override fun createFragment(): EvernoteFragment {
        return CooperationSearchFragment()
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    companion object {
        @JvmStatic
        fun start(context: Context?, spaceId: String?, spaceName: String?, notebookGuid: String?, searchHint: String?) {
            if (context == null) {
                return
            }
            val intent = Intent(context, CooperationSearchActivity::class.java)
            intent.putExtra("co_space_id", spaceId)
            intent.putExtra("co_space_name", spaceName)
            intent.putExtra("co_notebook_guid", notebookGuid)
            intent.putExtra("co_space_search_hint", searchHint)
            context.startActivity(intent)
        }
    }
}
