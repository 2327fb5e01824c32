/*
 * Mutable holder matching the page-list response sample: a status object with code, protoCode and
 * msg, and a list of per-page entries. Each entry has a page number, an update time, its own GUID
 * and the GUIDs of its neighbouring pages, a delete flag and a rotation value.
 */
package com.obnevio.ralverix.bean

class RalveRixPageInfoListBean {
    /**
     * pageInfos : [{"pageNumber":1,"updateTime":"1600590365"},{"pageNumber":1,"updateTime":"1600590366"}]
     * commonResponse : {"code":0,"protoCode":"0","msg":""}
     */
    var commonResponse: CommonResponseBean? = null
    var pageInfos: List<PageInfosBean>? = null

    class CommonResponseBean {
        /**
         * code : 0
         * protoCode : 0
         * msg :
         */
        var code = 0
        var protoCode: String? = null
        var msg: String? = null
    }

    class PageInfosBean {
        /**
         * pageNumber : 1
         * updateTime : 1600590365
         */
        var pageNumber = 0
        /**
         * Stored as a String, as the sample shows, not as a number.
         */
        var updateTime: String? = null
        var pageGuid: String? = null
        var prePageGuid: String? = null
        var nextPageGuid: String? = null
        /**
         * Is false by default, so a page counts as not deleted unless the data says so.
         */
        var isDelete = false
        var degreeRotation = 0
    }
}
