/*
 * Supplies the verify activity itself as the WeChat session, returning that same activity on every
 * call.
 */
package com.evernote.ui.expungeuser.activity

import com.obnevio.wxapi.ApiProvider
import com.obnevio.wxapi.WeChatSession

class ActivityContextProvider internal constructor(
    private val activity: VerifyExpungeUserActivity
) : ApiProvider {
    override fun getProvider(): WeChatSession {
        return activity
    }
}
