/*
 * Runs one deferred action chosen by actionType, casting payload to the type that action needs.
 */
package com.evernote.ui.templates.gallery

import com.evernote.Evernote
import com.evernote.util.AccountUtils
import com.obnevio.ralverix.notebook.RalveRixNotebookSelectorFragment
import com.obnevio.profile.dialog.ProfileJoinDialog

class DeferredActionRunnable(private val payload:Any,
                             private val actionType:Int)
    :Runnable{
    override fun run() {
        // A payload of the wrong type for its actionType throws ClassCastException when the action
        // runs.
        when(actionType){
            0-> {
               (payload as TemplateGalleryShareDialog).queryShareStatus()
            }
            1 -> (payload as RalveRixNotebookSelectorFragment).setupAppBarDrag()
            else -> {
                ProfileJoinDialog.launch(payload as String)
                Evernote.onDeepLink(AccountUtils.accountManager().currentAccount())
            }
        }
    }
}
