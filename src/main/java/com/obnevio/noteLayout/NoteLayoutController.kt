/*
 * Resolves the layout settings for a note: title size, line spacing, paragraph spacing and width.
 * It then passes them to the CE editor or to a draft's meta info. loadNoteLayoutSettings is the
 * shared core. It reads the note's kv layout, then either falls back to the global values kept in
 * the account's statsTracker or, for personal and linked notes, replaces the kv layout with the
 * JSON stored in the note's app data. fetchUserSettingsOfGlobal fills those statsTracker values
 * from the server, so global lookups see server values only after it has run.
 */
package com.obnevio.noteLayout

import android.text.TextUtils
import com.evernote.android.ce.javascript.initializers.TalroLinPageSettings
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.util.AccountUtils
import com.obnevio.mindmap.export.MindMapUtils
import com.obnevio.retrofit.manager.RetrofitManager
import com.obnevio.utils.GsonUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging3.Timber as b_2

object NoteLayoutController {

    /**
     * Returns null for a null or empty guid. In global mode the kv value wins, and the global
     * values are used only when it is null. In non-global mode, a personal or linked note's app
     * data JSON replaces the kv value, giving null when the app data is empty. Other notes keep
     * the kv value.
     */
    private fun loadNoteLayoutSettings(noteGuid: String?, isGlobalSetting: Boolean, isLinkedNote: Boolean): NoteLayoutSettings? {
        if (noteGuid.isNullOrEmpty()) {
            return null
        }
        val account = AccountUtils.accountManager().account
        val noteHelper = account.notes()
        // 1.读取笔记kv属性
        var pageSettings = AccountUtils.accountManager().account.notes().getNoteLayout(noteGuid, isLinkedNote)
        if (isGlobalSetting) {
            // 2.读取客户端全局配置(为空时用默认值)
            if (pageSettings == null) {
                account.statsTracker.apply {
                    val titleWordSize = titleWordSizeOfGlobal?.value
                    val lineSpace = lineSpaceOfGlobal?.value
                    val paragraphSpace = paragraphSpaceOfGlobal?.value
                    val layoutWide = layoutWideOfGlobal?.value
                    // Title size falls back to 28 when missing or not numeric, so "abc" gives 28.
                    // Spacing falls back to "recommend" when null or empty. Width is 0 when empty
                    // but null when not numeric, so "wide" gives null. The last three arguments
                    // stay null.
                    pageSettings = NoteLayoutSettings(
                            titleWordSize?.toIntOrNull() ?: 28,
                            if (lineSpace.isNullOrEmpty()) "recommend" else lineSpace,
                            if (paragraphSpace.isNullOrEmpty()) "recommend" else paragraphSpace,
                            if (layoutWide.isNullOrEmpty()) 0 else layoutWide.toIntOrNull(),
                            null, null, null)
                }
            }
        } else {
            // 3.读取appData配置数据(仅个人笔记或分享笔记)
            if (noteHelper.isPersonalNote(noteGuid, false) || isLinkedNote) {
                val appData = noteHelper.getAppData(noteGuid, isLinkedNote)
                pageSettings = if (appData.isNullOrEmpty()) {
                    null
                } else {
                    val json = appData["obnevio.noteLayout"]
                    // A missing or empty key gives null settings; otherwise the JSON is parsed as
                    // NoteLayoutSettings.
                    val settings = if (TextUtils.isEmpty(json)) null
                    else GsonUtils.fromJson(json!!, NoteLayoutSettings::class.java)
                    // 清除并重新写入笔记的appData
                    ensureScope()
                    // The app data map just read is cleared and reinserted on the IO scope, and
                    // this may still be running when the method returns the settings.
                    coroutineScope?.launch {
                        if (b_2.isLoggable(4, null)) {
                            b_2.log(4, null, null, "clearAppData thread=${Thread.currentThread().name}")
                        }
                        noteHelper.clearAppData(noteGuid, isLinkedNote)
                        noteHelper.insertAppData(noteGuid, isLinkedNote, appData)
                    }
                    settings
                }
            }
        }
        if (b_2.isLoggable(4, null)) {
            b_2.log(4, null, null, "NoteLayoutController getNotePageSetting() $pageSettings")
        }
        return pageSettings
    }

    /**
     * Shared by loadNoteLayoutSettings and fetchUserSettingsOfGlobal; it is null until ensureScope
     * first runs.
     */
    private var coroutineScope: CoroutineScope? = null

    /**
     * Creates the scope once and reuses it afterwards; the SupervisorJob keeps one failed launch
     * from cancelling the others.
     */
    private fun ensureScope() {
        if (coroutineScope == null) {
            coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        }
    }

    /**
     * 从服务端拉取全局设置
     */
    fun fetchUserSettingsOfGlobal() {
        // While logged out nothing is fetched or cleared, so the stored global values stay as they
        // were.
        if (!com.evernote.util.AccountUtils.accountManager().isLoggedIn()) {
            return
        }
        if (b_2.isLoggable(4, null)) {
            b_2.log(4, null, null, "NoteLayoutController fetchUserSettingsOfGlobal()")
        }
        ensureScope()
        coroutineScope?.launch {
            runCatching {
                val rsp = withContext(Dispatchers.IO) {
                    // The Retrofit instance is reset when it is not yet built, and a missing auth
                    // token is sent as an empty string.
                    RetrofitManager.getInstance().apply {
                        if (retrofit == null) {
                            reset()
                        }
                    }.retrofit!!.create(UserSettingApi::class.java).run {
                        getUserSetting(com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken() ?: "")
                    }
                }
                if (b_2.isLoggable(4, null)) {
                    b_2.log(4, null, null, "NoteLayoutController fetchUserSettingsOfGlobal() rsp=$rsp")
                }
                // 更新服务端设置到本地
                if (rsp.isSuccess() && rsp.userSettings != null) {
                    AccountUtils.accountManager().account.statsTracker.apply {
                        // An empty list clears all four global values, so later global lookups use
                        // the defaults in loadNoteLayoutSettings. A non-empty list overwrites only
                        // the types it contains, and unknown type codes are ignored.
                        if (rsp.userSettings.isEmpty()) {
                            titleWordSizeOfGlobal.setValue(null)
                            lineSpaceOfGlobal.setValue(null)
                            paragraphSpaceOfGlobal.setValue(null)
                            layoutWideOfGlobal.setValue(null)
                        } else {
                            rsp.userSettings.forEach {
                                when (it.userSettingType) {
                                    UserSettingType.TITLE_WORD_SIZE.value -> {
                                        titleWordSizeOfGlobal.setValue(it.userSettingValue)
                                    }
                                    UserSettingType.NOTE_LAYOUT_LINE_SPACE.value -> {
                                        lineSpaceOfGlobal.setValue(it.userSettingValue)
                                    }
                                    UserSettingType.NOTE_LAYOUT_PARAGRAPH_SPACE.value -> {
                                        paragraphSpaceOfGlobal.setValue(it.userSettingValue)
                                    }
                                    UserSettingType.NOTE_LAYOUT_WIDTH.value -> {
                                        layoutWideOfGlobal.setValue(it.userSettingValue)
                                    }
                                }
                            }
                        }
                    }
                }
            }.onFailure {
                // Any exception from the request or the updates ends up here and is only logged at
                // priority 6.
                if (b_2.isLoggable(6, null)) {
                    b_2.log(6, null, null, "NoteLayoutController fetchUserSettingsOfGlobal() onFailure::$it")
                }
            }
        }
    }

    /**
     * 获取CE使用的页面设置
     *
     * @return TalroLinPageSettings?
     */
    fun getPageSettingForCe(hybridPageEnable: Boolean, noteGuid: String?, isGlobalSetting: Boolean, isLinkedNote: Boolean): TalroLinPageSettings? {
        // Returns null when the hybrid page is off, without reading any settings.
        if (!hybridPageEnable) {
            return null
        }
        val pageSetting = loadNoteLayoutSettings(noteGuid, isGlobalSetting, isLinkedNote)
        // Global mode uses only the auto values. Otherwise, non-empty explicit line and paragraph
        // spacing win over the auto values. A null pageSetting gives an all-null
        // TalroLinPageSettings in global mode but null otherwise.
        val pageSettingForCe2 = when {
            isGlobalSetting -> TalroLinPageSettings(pageSetting?.autoTitleWordSize?.toString()
                    , pageSetting?.autoLineSpace, pageSetting?.autoParagraphSpace)
            else -> {
                pageSetting?.run {
                    val titleLevelWordSize = autoTitleWordSize?.toString()
                    val l = if (lineSpace.isNullOrEmpty()) autoLineSpace else lineSpace
                    val p = if (paragraphSpace.isNullOrEmpty()) autoParagraphSpace else paragraphSpace
                    TalroLinPageSettings(titleLevelWordSize, l, p)
                }
            }
        }
        if (b_2.isLoggable(4, null)) {
            b_2.log(4, null, null, "NoteLayoutController getPageSettingForCe() $pageSettingForCe2")
        }
        return pageSettingForCe2
    }

    /**
     * ce2信息回写-笔记布局
     * @param hasWriteBack 是否支持写入笔记kv属性
     * @param noteGuid 笔记guid
     * @param metaInfo 同步到笔记
     * @param isRealLinkedNote 是否为分享的笔记
     *
     */
    fun syncNoteLayoutToDraft(hybridPageEnable: Boolean, noteGuid: String?, hasWriteBack: Boolean, metaInfo: MetaInfo, isRealLinkedNote: Boolean) {
        if (!hybridPageEnable) {
            return
        }
        // Always loads in global mode, so the note's kv layout is used, and the global values fill
        // in when it is absent.
        if (hasWriteBack && !noteGuid.isNullOrEmpty()) {
            val realAppData = loadNoteLayoutSettings(noteGuid, true, isRealLinkedNote)
            val newJson = realAppData?.let { GsonUtils.toJson(realAppData) }
            //写入ce2给webview用于重绘
            if (!TextUtils.equals(metaInfo.getAppDataValue("obnevio.noteLayout")
                            , newJson)) {
                // Written only when it differs from the stored value. If no settings load, newJson
                // is null, and that null is what gets written over an existing value.
                metaInfo.putAppData("obnevio.noteLayout"
                        , newJson)
            }
        }
    }
}
