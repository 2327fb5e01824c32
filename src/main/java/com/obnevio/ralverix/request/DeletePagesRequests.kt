/*
 * Sends one delete request for a batch of page guids to `pen/deletePenNotebookPage` through
 * `ByteUtils.sendThirdPartyRequest`. The body comes from `DeletePagesBodyProvider`, which
 * serializes the notebook guid and a copy of the guids with fastjson when invoked.
 */
package com.obnevio.ralverix.request

import com.alibaba.fastjson.JSON
import com.obnevio.ralverix.bean.DeletePenNotebookPageRequest
import com.obnevio.utils.ByteUtils
import app.net.callback.ResponseHandler as Callback

object DeletePagesRequests {
    /**
     * Lets Java callers use `DeletePagesRequests.deletePagesRequest(...)` without going through
     * `INSTANCE`.
     */
    @JvmStatic
    fun deletePagesRequest(
            callback: Callback,
            notebookGuid: String,
            list: List<String>
    ) {
        ByteUtils.sendThirdPartyRequest(
                "pen/deletePenNotebookPage",
                DeletePagesBodyProvider(notebookGuid, list),
                callback
        )
    }

    private class DeletePagesBodyProvider(
            private val notebookGuid: String,
            private val pageGuids: List<String>
    ) : () -> String {
        override fun invoke(): String {
            // Copies into an `ArrayList` sized to the input, keeping guid order.
            val pages = ArrayList<String>(pageGuids.size)
            pageGuids.forEach { pages.add(it) }
            return JSON.toJSONString(
                    DeletePenNotebookPageRequest(
                            notebookGuid,
                            pages
                    )
            )
        }
    }
}
