/*
 * Wraps a mutable ArrayList of UserInfo records as one event payload.
 */
package com.obnevio.everscan.bean

import androidx.annotation.Keep
import com.evernote.android.ce.event.UserInfo

@Keep
class UserInfoEvent(
    var list: ArrayList<UserInfo>
)
