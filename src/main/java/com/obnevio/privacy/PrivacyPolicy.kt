/*
 * Answers whether the user has agreed to the privacy terms, based on flags saved in GlobalPrefs.
 * The flag it reads depends on the account: the plain key with no account or a China account, and
 * the "_en" key for other accounts. shouldShowUpdateNotice also compares the saved agreed version
 * with the remote config version.
 */
package com.obnevio.privacy

import android.util.Log
import com.evernote.Evernote
import com.evernote.util.AccountUtils
import com.obnevio.utils.GlobalPrefs
import app.config2.ConfigManager
import logging3.Timber as LoggerExtension
import org.jetbrains.anko.AnkoLogger

object PrivacyPolicy : AnkoLogger {

    /**
     * Reads the plain agreement key, defaulting to false when it was never written.
     */
    fun isAgreedLocally(): Boolean {
        return GlobalPrefs.getBoolean(
            Evernote.getAppContext(),
            "sp_privacy_policy_is_agree",
            false
        )
    }

    /**
     * 仅根据本地是否有记录用户本人同意了隐私协议
     */
    @JvmStatic
    fun isPrivacyAgreed(): Boolean {
        // Only an exception inside the block switches to the plain key; a stored false is returned
        // as is, because getOrNull yields null only on failure.
        return runCatching {
            if (AccountUtils.accountManager()?.hasActiveAccount() != true) {
                isAgreedLocally()
            } else {
                if (AccountUtils.accountManager()
                        .activeAccountOrDefault.info().isChinaAccount()
                ) {
                    isAgreedLocally()
                } else {
                    GlobalPrefs.getBoolean(
                        Evernote.getAppContext(),
                        "sp_privacy_policy_is_agree_en",
                        false
                    )
                }
            }
        }.getOrNull() ?: run {
            isAgreedLocally()
        }
    }

    /**
     * True while the user has not agreed to the privacy policy: sign-up then asks for the agreement
     * instead of showing the passive disclaimer.
     */
    @JvmStatic
    fun isAgreementRequired(): Boolean = !isPrivacyAgreed()

    @JvmStatic
    fun shouldShowUpdateNotice(): Boolean {
        if (isPrivacyAgreed()) {
            // Both values default to 1. For example, stored 1 and config 2 logs the change and
            // returns false, while stored 2 and config 2 returns true; without agreement the
            // result is always false.
            val agreedVersion = GlobalPrefs.getInt("latest_privacy_changed_version_code_v1", 1)
            val configVersion = ConfigManager.getInstance().getValue("latest_privacy_changed_version_code_v1", 1)
            if (agreedVersion < configVersion) {
                if (LoggerExtension.isLoggable(Log.INFO, null)) {
                    LoggerExtension.log(Log.INFO, null, null, "【privacy】隐私协议已更新 agreedVersion:$agreedVersion ; configVersion:$configVersion")
                }
            } else {
                return true
            }
        }
        return false
    }

}
