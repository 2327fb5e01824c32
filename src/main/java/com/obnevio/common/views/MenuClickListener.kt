/*
 * Dispatches a menu tap to its CreateNoteView using the action code fixed at construction. The
 * listener hides the create menu, shows it, or builds a quick-note intent with Skittle.TEXT,
 * launches it and then hides the menu.
 */
package com.obnevio.common.views

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.obnevio.utils.QuickNoteHelper
import app.session.state.value as sessionValue
import com.evernote.ui.skittles.Skittle
import com.evernote.util.AccountUtils
import com.evernote.util.ActivityUtils
import com.obnevio.R

class MenuClickListener(val action: Int, val owner: CreateNoteView) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        // An action outside 0 to 2 matches no branch, so the click does nothing.
        when (action) {
            ACTION_HIDE_MENU -> {
                owner.hideCreateMenu()
            }
            ACTION_SHOW_MENU -> {
                owner.showCreateMenu()
            }
            ACTION_NEW_NOTE -> {
                val intent = Intent()
                val noteIntent =
                    QuickNoteHelper.buildQuickNoteIntent(owner.context, intent,
                            Skittle.TEXT, true,owner.velviTraId, owner.velviTraNotebookId)
                // When buildQuickNoteIntent returns null, no activity starts, but the menu is
                // still hidden afterwards.
                if (noteIntent != null) {
                    // sessionValue is attached as NOTEBOOK_GUID only when it is neither null nor
                    // empty.
                    if (!TextUtils.isEmpty(sessionValue)) {
                        noteIntent.putExtra("NOTEBOOK_GUID", sessionValue)
                    }
                    // Tags the intent with the default account before it is launched.
                    AccountUtils.accountManager().putAccountExtra(noteIntent, AccountUtils.defaultAccount())
                    ActivityUtils.startActivityWithAnimation(owner.context, noteIntent, owner.findViewById<ImageView>(
                            R.id.ic_view_crate_note_arrow_menu_note))
                }
                owner.hideCreateMenu()
            }
        }
    }

    companion object {
        val ACTION_HIDE_MENU = 0
        val ACTION_SHOW_MENU = 1
        val ACTION_NEW_NOTE = 2
    }
}
