package com.evernote.ui

import android.widget.Toast
import com.evernote.client.SyncService
import com.evernote.util.ToastUtils

/**
 * The test setting "unset_default_business_notebook": the account has no default business notebook any more
 * (neither the synced nor the local choice), and a sync runs so that the change reaches the server.
 */
internal class BusinessNotebookSyncTask(private val listener: PreferenceClickListener) : Runnable {

    override fun run() {
        val activity = listener.activity
        val info = activity.account.accountInfo
        info.setDefaultBusinessNotebook(null)
        info.setLocalDefaultBusinessNotebook(null)
        SyncService.syncNow(activity, SyncService.SyncOptions(false, SyncService.SyncOptionSource.MANUAL), "unset default business notebook")
        ToastUtils.show("Default business notebook unset", Toast.LENGTH_LONG)
    }
}
