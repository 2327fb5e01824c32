package com.obnevio.ai.talk.service

import com.evernote.Evernote
import com.evernote.util.AccountUtils
import com.obnevio.ai.AiFeatureGate
import com.obnevio.ai.talk.TalkAIActivity
import com.obnevio.utils.AccountPrefs

class TalkServiceImpl : TalkService {

    /**
     * 获取AuthToken
     */
    fun getAuthToken(): String {
        val accountManager = AccountUtils.accountManager()
        return accountManager.account.authToken!!
    }

    fun getBaseUrl(): String {
        // Falls back to the fixed base URL whenever the service URL is null.
        return AccountUtils.accountManager().account.accountInfo.serviceUrl ?: "https://app.notes.example"
    }

    /**
     * 读取Flag
     */
    override fun readFlag(key: String, defaultValue: Boolean): Boolean {
        // The default comes from the interface, so an omitted defaultValue reads as false.
        return AccountPrefs.getBoolean(Evernote.getAppContext(), key, defaultValue)
    }

    fun getIntSetting() : Int {
        return AccountUtils.accountManager().account.accountInfo.userId
    }

    fun setFlag(key: String, value: Boolean) {
        AccountPrefs.putBoolean(Evernote.getAppContext(), key, value)
    }

    fun showAgreement(activity: TalkAIActivity, onAgree: (Boolean) -> Unit) {
        // onAgree runs only from showAiApplyDialog's callback and always receives true.
        AiFeatureGate.showAiApplyDialog(activity) { onAgree.invoke(true) }
    }
}
