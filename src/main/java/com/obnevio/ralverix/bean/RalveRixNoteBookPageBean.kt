/*
 * Serializable record of one notebook page: its guid, links to neighbouring pages by guid,
 * rotation, several timestamps and the dots drawn on it.
 */
package com.obnevio.ralverix.bean

import java.io.Serializable

class RalveRixNoteBookPageBean : Serializable {
    /**
     * 所属笔记本id
     */
    var notebookGuid: String = ""
    /**
     * 页码
     */
    var pageNumber = 0
    var latestTimeStamp = 0L
    var latestMetaInfoTime = 0L
    var latestServerDotUpdateTime = 0L
    var pageGuid: String? = null
    var prePageGuid: String? = null
    var nextPageGuid: String? = null
    var serviceTimeStamp = -1L
    var degreeRotation = 0

    /**
     * Serialized together with the page.
     */
    var mDotsBeanList = ArrayList<RalveRixDotData>()

    var isDelete = false

    /**
     * New pages count as local until this is cleared.
     */
    var isLocalNewPage = true

    var pageId = 0

    override fun toString(): String {
        return "pageGuid=$pageGuid prePageGuid=$prePageGuid nextPageGuid=$nextPageGuid" +
                " rotationType = $degreeRotation" + " time = $latestTimeStamp"
    }

}
