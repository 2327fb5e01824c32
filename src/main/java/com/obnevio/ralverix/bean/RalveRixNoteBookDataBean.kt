/*
 * Mutable holder shaped like the JSON sample below: a status object plus a list of groups, where
 * each group holds entries pairing a time string with an encoded dots string. Every field starts
 * as null or zero, so callers must handle absent parts, and nothing here parses or decodes the
 * data.
 */
package com.obnevio.ralverix.bean

class RalveRixNoteBookDataBean {

    /**
     * dots : [{"dots":[{"time":"1","dots":"AQa5QQAAAAAAAAAAAAAAAAAAAAAMAAAAAAACAAAA2PH3CJsjAA=="},{"time":"2","dots":"AQa5QQAAAAAAAAAAAAAAAAAAAAAMAAAAAAACAAAAkQMaC8QJAA=="}]},{"dots":[{"time":"3","dots":"AQa5QQAAAAAAAAAAAAAAAAAAAAAMAAAAAAADAAAA+jgCDCUOAA=="},{"time":"4","dots":"AQa5QQAAAAAAAAAAAAAAAAAAAAAMAAAAAAADAAAA+jgCDCUOAA=="},{"time":"5","dots":"AQa5QQAAAAAAAAAAAAAAAAAAAAAMAAAAAAADAAAApVUCMWMOAA=="},{"time":"6","dots":"AQa5QQAAAAAAAAAAAAAAAAAAAAAMAAAAAAADAAAApVUCMWMOAA=="}]}]
     * commonResponse : {"code":0,"msg":""}
     */
    var commonResponse: CommonResponseBean? = null
    var dots: List<DotsBeanX>? = null

    /**
     * Three levels share the name dots: the outer list, each group's list, and each entry's
     * string.
     */
    class DotsBeanX {
        /**
         * dots : [{"time":"1","dots":"AQa5QQAAAAAAAAAAAAAAAAAAAAAMAAAAAAACAAAA2PH3CJsjAA=="},{"time":"2","dots":"AQa5QQAAAAAAAAAAAAAAAAAAAAAMAAAAAAACAAAAkQMaC8QJAA=="}]
         */
        var dots: List<DotsBean>? = null

        class DotsBean {
            /**
             * time : 1
             * dots : AQa5QQAAAAAAAAAAAAAAAAAAAAAMAAAAAAACAAAA2PH3CJsjAA==
             */
            var time: String? = null
            /**
             * Kept as the raw encoded text and not decoded in this class.
             */
            var dots: String? = null
        }
    }

    class CommonResponseBean {
        /**
         * code : 0
         * msg :
         */
        var code = 0
        var msg: String? = null
    }
}
