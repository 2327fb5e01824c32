/*
 * Builds a page-list request body where keys differ from field names: `pageSize` goes under
 * `size`, `lastPageGuid` under `pageGuid` and `hasDelete` under `needDelete`. Every value except
 * `notebookGuid` is sent as a string, so `pageSize` 20 becomes "20" and `hasDelete` true becomes
 * "true".
 */
package com.obnevio.ralverix.request

import org.json.JSONObject

class PageListBodyProvider(
    private val notebookGuid: String,
    private val type: Int,
    private val pageSize: Int,
    private val time: Long,
    private val lastPageGuid: String?,
    private val hasDelete: Boolean
) : () -> String {
    override fun invoke(): String {
        return JSONObject().apply {
            put("notebookGuid", notebookGuid)
            put("type", type.toString())
            put("size", pageSize.toString())
            put("time", time.toString())
            put("pageGuid", lastPageGuid ?: "")
            put("needDelete", hasDelete.toString())
        }.toString()
    }
}
