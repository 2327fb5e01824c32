package com.obnevio.ai.talk.service

import androidx.constraintlayout.core.b_2
import androidx.constraintlayout.core.parser.a_2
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
        return accountManager.account.authToken
    }

    fun getBaseUrl(): String {
        // Falls back to the fixed base URL whenever b_2.b() returns null.
        return b_2.b() ?: "https://app.notes.example"
    }

    /**
     * 读取Flag
     */
    override fun readFlag(key: String, defaultValue: Boolean): Boolean {
        // The default comes from the interface, so an omitted defaultValue reads as false.
        return AccountPrefs.getBoolean4(Evernote.getAppContext(), key, defaultValue)
    }

    fun getIntSetting() : Int {
        return a_2.c()
    }

    fun setFlag(key: String, value: Boolean) {
        AccountPrefs.putBoolean(Evernote.getAppContext(), key, value)
    }

    fun showAgreement(activity: TalkAIActivity, onAgree: (Boolean) -> Unit) {
        // onAgree runs only from requireAgreement's callback and always receives true.
        AiFeatureGate.requireAgreement(activity) { onAgree.invoke(true) }
    }
}
