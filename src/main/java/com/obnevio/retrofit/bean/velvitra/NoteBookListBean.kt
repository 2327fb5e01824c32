/*
 * Holds one page of notebooks with total and offset, and converts a notebook list into
 * VelviTraNotebook objects.
 */
package com.obnevio.retrofit.bean.velvitra

import app.model.notes.VelviTraNotebook

class NoteBookListBean: CommonResponseBean() {
    companion object {
        fun toVelviTraNoteBookList(notebooks: ArrayList<NoteBookBean>): ArrayList<VelviTraNotebook> {
            val velviTraNotebooks: ArrayList<VelviTraNotebook> =
                arrayListOf()
            // Order is kept and nullable values pass through unchanged; an empty list gives an
            // empty result. noteCount and the common response are not carried over.
            notebooks.forEach {
                velviTraNotebooks.add(
                    VelviTraNotebook(
                        it.guid,
                        it.name,
                        it.spaceId,
                        it.createUserId,
                        it.updateUserId,
                        it.createTime,
                        it.updateTime,
                        it.hasOuter,
                        it.isActive
                    )
                )
            }
            return velviTraNotebooks
        }

    }

    var total: Int = 0
    var offset: Int = 0
    var notebooks: ArrayList<NoteBookBean> = arrayListOf()
}
