/*
 * Immutable setup payload bundling simple media data with client, page URL, auth, user and display
 * settings; five fields have no default and must be passed.
 */
package com.evernote.note.composer.richtext.ce.beans

import androidx.annotation.Keep

import com.evernote.util.LocaleUtils2
import com.obnevio.utils.DarkModeUtils

import com.alibaba.fastjson.annotation.JSONField as JsonFieldName

@Keep
data class MNMediaSetupData(
        val mediaData: MNSimpleMediaData,
        val client: String = "android",
        val ceurl: String = "https://local.notes.example/access_ce_local/peso-android-framed.html",
        val auth: String = "",
        val serverUrl: String = "",
        val userId: Int,
        val serviceLevel: Int,
        @JsonFieldName(name = "isSuperVip") val isSuperVip: Boolean,
        val showTrigger: Boolean,
        val darkMode: Boolean = DarkModeUtils.isDarkMode(),
        val lang: String = if (LocaleUtils2.isChinese()) "zh" else "en",
        val margin: MNMarginData = MNMarginData()
)
