/*
 * Decides where a pick-list page's dots come from. A non-empty local list is stored and loaded
 * directly, while a null or empty list starts a notebook data request answered by
 * NoteBookDotsCallback.
 */
package com.obnevio.ralverix.view.adapter

import com.obnevio.ralverix.bean.RalveRixDotData
import com.obnevio.ralverix.bean.RalveRixNoteBookPageBean
import com.obnevio.ralverix.notebook.DrawView
import com.obnevio.ralverix.request.PenApi
import com.obnevio.ralverix.view.holder.RalveRixNoteBookPickHolder

internal class NoteBookDotsLambda(
    private val adapter: RalveRixNoteBookPickAdapter,
    private val drawView: DrawView,
    private val holder: RalveRixNoteBookPickHolder,
    private val page: RalveRixNoteBookPageBean
) : (ArrayList<RalveRixDotData>?) -> Unit {

    override fun invoke(dots: ArrayList<RalveRixDotData>?) {
        if (dots.isNullOrEmpty()) {
            // The fetched dots reach the same loadDots call as the local branch, through the
            // callback.
            PenApi.getPenNotebookData(
                page.notebookGuid,
                page.pageId,
                page.pageGuid,
                0L,
                NoteBookDotsCallback(
                    page,
                    adapter,
                    drawView,
                    holder
                ),
                null
            )
        } else {
            page.mDotsBeanList = dots
            adapter.loadDots(drawView, holder, page)
        }
    }
}
