package com.obnevio.ralverix.util

import com.obnevio.ralverix.bean.RalveRixDotData
import com.obnevio.ralverix.bean.RalveRixProcessBean
import java.util.ArrayList

/**
 * One page's stored dots to render off-screen (DrawView.renderDots), with the page they belong to.
 * The stroke state of the rendering lives in [processBean].
 */
class DotsDrawData {
    var dotsList: ArrayList<RalveRixDotData> = ArrayList()
    var notebookGuid: String = ""
    var pageGuid: String? = null
    var pageId: Int = -1
    val processBean = RalveRixProcessBean()
}
