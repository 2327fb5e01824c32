/*
 * Handles the user's homepage info response, which feeds the Mine page background. Failures and
 * unusable responses clear the background with loadBackground(null). A usable response stores the
 * publish and saved counters in the default preferences, saves the URL in backgroundUrl, then
 * loads it.
 */
package com.obnevio.mine.fragment

import android.text.TextUtils
import android.util.Log
import com.evernote.AppPreferences
import com.google.gson.Gson
import com.obnevio.discoveryinxiang.model.BlogUser
import com.obnevio.discoveryinxiang.model.UserHomePageInfo
import com.obnevio.discoveryinxiang.util.UserInfoManager
import app.net.callback.ResponseHandler as Callback

class UserHomePageCallback internal constructor(private val mineFragment: MineFragment) : Callback() {
    override fun onFailure(code: Int, message: String?) {
        Log.i("MineFragment", "mine homepage bg url error：" + message)
        mineFragment.loadBackground(null)
    }

    /**
     * Every path that does not end with a usable URL calls loadBackground(null): a non-200 code,
     * an empty body, unparsable JSON, a missing user or an empty background URL.
     */
    override fun onSuccess(code: Int, json: String?) {
        if (code != 200) {
            mineFragment.loadBackground(null)
            return
        }
        if (TextUtils.isEmpty(json)) {
            mineFragment.loadBackground(null)
            return
        }
        var resp: UserHomePageInfo? = null
        // A parse error is caught and printed. resp then stays null and falls into the
        // missing-user branch below.
        try {
            resp = Gson().fromJson(json,
                UserHomePageInfo::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val user: BlogUser? = resp?.blogUser
        if (user == null || TextUtils.isEmpty(user.backgroundImageUrl)) {
            mineFragment.loadBackground(null)
            return
        }

        // The getInstance result is unused. The counters are written straight to the default
        // preferences.
        UserInfoManager.getInstance()
        // apply commits the edit asynchronously, so a read made right after may not see the new
        // value yet.
        AppPreferences.getDefaultPreferences().edit().putLong("pref_key_published_note_counts", user.publishCounter.toLong()).apply()
        UserInfoManager.getInstance()
        AppPreferences.getDefaultPreferences().edit().putLong("pref_key_saved_note_counts", user.savedCounter.toLong()).apply()

        // The URL is stored on the fragment before loading, so the fragment still holds it after
        // this callback returns.
        mineFragment.backgroundUrl = user.backgroundImageUrl
        mineFragment.loadBackground(mineFragment.backgroundUrl)
    }
}
