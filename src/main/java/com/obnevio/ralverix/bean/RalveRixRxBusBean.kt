/*
 * Holds a required msg string plus optional page and notebook identifiers, with fixed string
 * constants in its companion.
 */
package com.obnevio.ralverix.bean

class RalveRixRxBusBean constructor(msg: String, pageId: Int = -1, pageGuid: String? = null, notebookGuid: String? = null) {
    var msg: String = msg
    var pageId: Int = pageId
    /**
     * Null guids become empty strings, so these properties never hold null, while an omitted
     * pageId stays -1.
     */
    var pageGuid: String = pageGuid ?: ""
    var notebookGuid: String = notebookGuid ?: ""

    companion object {
        const val RALVERIX_PEN_DISCONNECTED = "ralverix_pen_disconnected"
        const val RALVERIX_PEN_BINDED = "ralverix_pen_binded"
        const val RALVERIX_SYNC_DOWNLOAD_START = "ralverix_sync_download_start"
        const val RALVERIX_SYNC_DOWNLOAD_DONE = "ralverix_sync_download_done"
        const val RALVERIX_SYNC_DOWNLOAD_FAILED = "ralverix_sync_download_failed"
        const val RALVERIX_PEN_GETOFFLINEDATA = "ralverix_pen_getofflinedata"

    }

}
