/*
 * Handles the reply to the present-membership request. A reply is used only when the HTTP status
 * is 200, the body is non-empty and the parsed body's own code is also 200. It then stores the
 * type list in MembershipManager2, copies the non-null type names onto the account info and
 * notifies the manager's listener. A failed request is logged at error level.
 */
package com.obnevio.membership

import android.util.Log
import com.evernote.util.AccountUtils
import com.obnevio.membership.entity.MembershipResponseInfo
import com.obnevio.utils.GsonUtils
import app.net.callback.ResponseHandler as Callback
import logging3.Timber as Logger

class MembershipFetchCallback : Callback() {

    override fun onSuccess(statusCode: Int, response: String?) {
        if (statusCode != 200 || response.isNullOrEmpty()) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "YxPresentMembershipFetcher.fetch onSuccess:::statusCode=$statusCode,response=$response")
            }
            return
        }
        val responseInfo: MembershipResponseInfo? = GsonUtils.fromJson(response, MembershipResponseInfo::class.java)
        if (responseInfo?.success() == true) {
            // A missing data or type field stores an empty list, so the listener is still
            // notified, with no types.
            val typeList = responseInfo.data?.type ?: mutableListOf()
            MembershipManager2.setTypes(typeList)
            val numbers = arrayListOf<Int>()
            val typeName = arrayListOf<String>()
            // Reads back the list that was just stored and skips null entries, so typeName never
            // holds a null name.
            MembershipManager2.getTypes()?.forEach {
                if (it != null) {
                    numbers.add(it.type())
                    typeName.add(it.name)
                }
            }
            AccountUtils.accountManager().account.info().setPresentMembershipList(typeName)
            MembershipManager2.notifyListener(MembershipManager2)
        }

    }

    override fun onFailure(statusCode: Int, error: String?) {
        if (Logger.isLoggable(Log.ERROR, null)) {
            Logger.log(Log.ERROR, null, null, "YxPresentMembershipFetcher.fetch onFailure:::statusCode=$statusCode,error=$error")
        }
    }

}
