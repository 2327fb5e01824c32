/*
 * Parses a profile JSON response and copies its avatar URL and nickname onto each adapter user
 * whose userID equals the profile's userId as a string, calling notifyDataSetChanged once per
 * match. A response without userProfile changes nothing, and failures are only logged.
 */
package com.evernote.ui.note.noteversion

import com.evernote.ui.note.bean.PortraitDataBean
import com.google.gson.Gson
import com.tencent.tpns.baseapi.base.util.Logger
import app.net.callback.ResponseHandler as Callback

class PortraitProfileCallback(private val adapter: ItemHistoryPortraitAdapter) : Callback() {
    override fun onFailure(code: Int, error: String) {
        Logger.d("jdoe", "!!!! error == $error")
    }

    override fun onSuccess(code: Int, response: String) {
        val bean: PortraitDataBean = Gson().fromJson(response, PortraitDataBean::class.java)
        val userProfile = bean.userProfile
        if (userProfile != null) {
            val userId = userProfile.userId
            adapter.getUsers().filter {
                userId.toString() == it.userID
            }.forEach {
                it.avatarUrl = userProfile.avatarUrl
                it.name = userProfile.nickname
                adapter.notifyDataSetChanged()
            }
        }
    }
}
