/*
 * Analytics parameter map that starts with one entry: the model's notebookGuid under NOTE_ID.
 */
package com.obnevio.peltelio.comment.viewmodel

import analytics.AnalyticsDimension

internal class NoteParamMap(model: CommentViewModel) :
    HashMap<AnalyticsDimension?, String?>() {

    init {
        put(AnalyticsDimension.NOTE_ID, model.notebookGuid)
    }
}
