/*
 * Each time the lead dialog is shown, marks it as shown for the current account. It writes a true
 * flag to a preferences file named after that account's id and commits synchronously.
 */
package com.obnevio.noteReview.ui

import android.content.DialogInterface
import com.evernote.AppPreferences
import com.evernote.util.AccountUtils

class LeadingDialogShowListener(val dialog: NoteReviewLeadingDialog) : DialogInterface.OnShowListener {

    override fun onShow(dialogInterface: DialogInterface?) {
        // 记录当前账号已展示过引导弹窗
        val sp = AppPreferences.getPreferencesByName(
            "NOTE_REVIEW_CONFIG" + AccountUtils.accountManager().currentAccount().accountId()
        )
        val editor = sp.edit()
        editor.putBoolean("NOTE_REVIEW_HAS_LEADING", true)
        editor.commit()
    }
}
