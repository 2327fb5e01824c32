package com.evernote.ui.note.bean

import androidx.annotation.Keep
import com.obnevio.discoveryinxiang.model.CommonUserInfo

/**
 * The public profile response of one user ("userProfile": id, nickname, avatar url), as the note
 * screens read it to show a collaborator's portrait.
 */
@Keep
class PortraitDataBean {
    var userProfile: CommonUserInfo? = null
}
