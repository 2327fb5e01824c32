/*
 * Builds, only when invoked, the fastjson body for creating pen-notebook pages. Each guid is
 * paired, in list order, with its rotation type read from the page database at that moment.
 */
package com.obnevio.ralverix.request

import com.alibaba.fastjson.JSON
import com.obnevio.ralverix.bean.CreatePageData
import com.obnevio.ralverix.bean.CreatePenNotebookPageRequest
import com.obnevio.ralverix.database.RalveRixNotebookDatabase as RalveRixPageDao

class CreatePagesBodyProvider(
    private val notebookGuid: String,
    private val pageGuids: List<String>
) : () -> String {
    override fun invoke(): String {
        val pages = pageGuids.map { pageGuid ->
            CreatePageData(
                pageGuid,
                RalveRixPageDao.queryRotationType(notebookGuid, pageGuid)
            )
        }
        return JSON.toJSONString(
            CreatePenNotebookPageRequest(
                notebookGuid,
                ArrayList(pages)
            )
        )
    }
}
