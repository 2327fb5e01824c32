/*
 * Holds a share response: a code and message plus a nested Content of share fields, which start as
 * -1, empty text, 0 or null until set.
 */
package com.evernote.share.model

import androidx.annotation.Keep

class PreShareBean {
    @Keep
    class Content {
        /**
         * Starts at -1, which differs from SUCCESS_STATE.
         */
        var status = -1

        var sharePath = ""
        var message = ""
        var enMessage = ""
        var sharePic = ""
        var shareIcon = ""
        var webPageUrl = ""
        var miniProgramType = 0
        var miniAppId = ""
        var description = ""
        var title = ""
        var shareUrlForPublic: String? = null
        var pendingShareNoteId: String? = null
    }

    companion object {
        const val SUCCESS_STATE = 1
    }

    var code = -1
    var message = ""
    var content = Content()
}
