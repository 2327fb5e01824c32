/*
 * Callback that takes a loaded page list, logs it when level 4 is loggable, and passes it to the
 * activity with the notebook guid and type fixed at construction.
 */
package com.obnevio.ralverix.activity

import com.obnevio.ralverix.bean.RalveRixNoteBookPageBean
import logging3.Timber as Logger

internal class NoteBookPagesLoadedHandler(
private val activity: RalveRixContentRealTimeActivity,
private val notebookGuid: String?,
private val notebookType: Int
) : (ArrayList<RalveRixNoteBookPageBean>) -> Unit {

    override fun invoke(pages: ArrayList<RalveRixNoteBookPageBean>) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "RALVERIX::CRUD:: fetchDataAndRefresh initDbData: $pages")
        }
        activity.setPageList(pages, notebookGuid, notebookType)
    }
}
