package com.obnevio.ralverix.util

/**
 * The page being rendered off-screen: registered before rendering starts, so that the renderer
 * starts its stroke state on that page (no page change, no screen reset, on the first dot).
 */
object DrawingPageHolder {
    @Volatile
    var notebookGuid: String = ""
        private set
    @Volatile
    var pageId: Int = -1
        private set
    @Volatile
    var pageGuid: String? = null
        private set

    @JvmStatic
    fun setPage(notebookGuid: String, pageId: Int, pageGuid: String?) {
        this.notebookGuid = notebookGuid
        this.pageId = pageId
        this.pageGuid = pageGuid
    }

    /** True when the given page is the one registered. */
    @JvmStatic
    fun isPage(notebookGuid: String, pageId: Int): Boolean =
        this.notebookGuid == notebookGuid && this.pageId == pageId
}
