package com.evernote.task.ui.presenter

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import com.evernote.ui.phone.DrawerNoteListActivity
import com.evernote.util.AccountUtils

/**
 * Button of the real-time note dialog (6610) that lets the user choose an existing note for the
 * real-time text instead of a new one: [kind] 1 opens the note list of the default account from
 * [target], a Context. The dialog is dismissed afterwards.
 */
class DialogChoiceListener(
    @JvmField val target: Any,
    @JvmField val kind: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (kind == 1) {
            val context = target as Context
            val intent = Intent(context, DrawerNoteListActivity::class.java)
            AccountUtils.accountManager().addAccountToIntent(intent, AccountUtils.defaultAccount())
            context.startActivity(intent)
        }
        dialog?.dismiss()
    }
}
