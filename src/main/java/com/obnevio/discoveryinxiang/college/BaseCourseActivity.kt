/*
 * Base for the course screens, providing the college page address built from the current account's
 * service URL.
 */
package com.obnevio.discoveryinxiang.college

import com.evernote.ui.EvernoteActivity
import com.evernote.util.AccountUtils

abstract class BaseCourseActivity : EvernoteActivity() {

    companion object {
        @JvmStatic
        fun getCollegeUrl(): String {
            val userInfo = AccountUtils.accountManager().getAccount()
            val userBizInfo = userInfo.getInfo()
            // The path is appended as-is, with no check for a separator.
            return userBizInfo.getServiceUrl() + "/events/xueyuan"
        }
    }
}
