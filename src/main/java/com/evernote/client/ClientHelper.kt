package com.evernote.client

import android.content.ContentValues

/**
 * Keeps the local copies of an account's linked-notebook data in step when one of them changes.
 */
object ClientHelper {

    /**
     * Gives the duplicates of the linked notebook [linkedNotebookGuid] (the rows of
     * duplicate_remote_notebooks that hold the same shared notebook under another link) the new
     * share name and stack, so that every link to that notebook shows the same name. Returns the
     * number of duplicate rows changed.
     */
    @JvmStatic
    fun updateLinkedNotebookInfo(account: Account2, linkedNotebookGuid: String, shareName: String?, stack: String?): Int {
        val values = ContentValues()
        values.put("share_name", shareName)
        values.put("stack", stack)
        return account.getDatabase().writableDatabase.update(
            "duplicate_remote_notebooks", values,
            "notebook_guid=(SELECT notebook_guid FROM remote_notebooks WHERE guid=?) AND guid!=?",
            arrayOf(linkedNotebookGuid, linkedNotebookGuid)
        )
    }
}
