/*
 * Keeps three Talk AI flags in a private shared-preferences file. The file is opened lazily
 * through the application object on first access, so that object must be set before any flag is
 * read or written.
 */
package com.obnevio.ai.talk.util

import android.content.Context
import android.content.SharedPreferences
import com.evernote.android.ce.formdialogrequest.AppInitHelper
import logging3.Timber as DebugLogger

/**
 * Talk AI偏好配置
 */
object TalkAIPreferences {

    private val preferences by lazy(object : () -> SharedPreferences {
        override fun invoke(): SharedPreferences {
            return AppInitHelper.app.getSharedPreferences("TalkAiPreference", Context.MODE_PRIVATE)
        }
    })

    fun setSubmitAnalysisTag(value: Boolean) {
        val editor = preferences.edit()
        // A false value removes the key instead of storing false, and because the getter defaults
        // to false, both cases read the same.
        if (value) {
            editor.putBoolean("submit_analysis_tag", true)
        } else {
            editor.remove("submit_analysis_tag")
        }
        editor.apply()
        DebugLogger.d { "editSubmitAnalysisTag=$value" }
    }

    val submitAnalysisTag: Boolean
        get() = preferences.getBoolean("submit_analysis_tag", false)

    var expandGrantList: Boolean
        get() = preferences.getBoolean("expand_grant_list", true)
        set(value) {
            // apply writes to disk in the background, but the next get sees the new value at once.
            preferences.edit().putBoolean("expand_grant_list", value).apply()
        }

    /**
     * True once the user dismissed the grant guide; reset when the grant is found missing.
     */
    var notShowGuide: Boolean
        get() = preferences.getBoolean("not_show_guide", false)
        set(value) {
            preferences.edit().putBoolean("not_show_guide", value).apply()
        }
}
