/*
 * Fetches the signed-in account's public profile over HTTP. If the returned nickname is non-empty,
 * it is saved in the default preferences under both the verify-nickname key and the
 * profile-nickname key. The user id and the service URL both come from the current account, and
 * request failures are ignored.
 */
package com.obnevio.ralverix.connect

import android.text.TextUtils
import com.evernote.AppPreferences
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.obnevio.discoveryinxiang.model.CommonUserInfo
import org.json.JSONException
import org.json.JSONObject

object UserProfileFetcher {
    @JvmStatic
    fun fetchVerifyNickname() {
        val requestBuilder = interceptor.AppEventBusHolder.getInstance().get()
        requestBuilder.addParam("userId", AccountUtils.accountManager().account.info.userId.toString())
        requestBuilder.url(AccountUtils.accountManager().account.info.serviceUrl + "/third/profile/public/restful/public-user-profile")
        requestBuilder.execute(object : app.net.callback.ResponseHandler() {
            override fun onFailure(
                    i: Int,
                    s: String
            ) {
            }

            override fun onSuccess(
                    statusCode: Int,
                    response: String
            ) {
                val jsonObject: JSONObject
                try {
                    jsonObject = JSONObject(response)
                    // If the userProfile object is missing, a JSONException is thrown and caught
                    // below, so nothing is written. Gson's own runtime exceptions are not caught
                    // by that handler.
                    val userInfo: CommonUserInfo = Gson().fromJson(jsonObject.getJSONObject("userProfile").toString(), CommonUserInfo::class.java)
                    val preferences = AppPreferences.getDefaultPreferences()
                    // TextUtils.isEmpty treats null and empty alike, so a missing nickname leaves
                    // both stored values unchanged.
                    if (!TextUtils.isEmpty(userInfo.nickname)) {
                        preferences.edit().putString("pref_key_profile_verify_nickname", userInfo.nickname).apply()
                        preferences.edit().putString("pref_key_profile_nickname", userInfo.nickname).apply()
                    }
                    // This is logged even when the nickname was empty and nothing was saved.
                    if (logging3.Timber.isLoggable(3, null)) logging3.Timber.log(3, null, null, "#####  fetchVerifyNickName = ${userInfo.nickname} --${AccountUtils.accountManager().account.info.userId}")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }
}
