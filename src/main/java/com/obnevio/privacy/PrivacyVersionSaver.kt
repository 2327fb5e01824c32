/*
 * Function object that records that the user agreed to the current privacy version. It copies the
 * version from remote config into global prefs, then broadcasts the agreement and resumes the
 * session tracker; the Long argument is not used.
 */
package com.obnevio.privacy

import android.content.Intent
import android.util.Log
import analytics2.SessionTracker
import app.config2.ConfigManager
import com.evernote.Evernote
import com.obnevio.utils.GlobalPrefs
import logging3.Timber as AppLogger

object PrivacyVersionSaver : (Long) -> Unit {
    override fun invoke(l: Long) {
        // Falls back to 1 when config has no value; the same key names both the config entry and
        // the stored pref.
        val privacyVersionInConfig = ConfigManager.getInstance().getValue("latest_privacy_changed_version_code_v1", 1)
        GlobalPrefs.putInt(
                "latest_privacy_changed_version_code_v1",
                privacyVersionInConfig
        )
        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(Log.INFO, null, null, "【privacy】delaySaveAgreePrivacyVersion 发送保存成功广播")
        }

        // 同意隐私并保存后发送广播
        Evernote
                .getAppContext()
                .sendBroadcast(Intent("com.obnevio.action.ACTION_USER_AGREE_PRIVACY_AND_SAVED"))
        SessionTracker.getInstance().resumeIfActive()
        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(
                    Log.INFO, null, null,
                    "【privacy】当前同意隐私版本：$privacyVersionInConfig"
            )
        }
    }
}
