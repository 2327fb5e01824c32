/*
 * Builds intents for the quick-note buttons and works out which button types to show. Stored
 * button lists are migrated through three preference keys, V1 then V2 then V3, and V3 is then
 * filtered by library availability and space permission. Helpers put the session notebook guid on
 * an intent and look up a note guid by title. Stop-sharing requests are signed and posted with
 * BatchStopCallback, which shares the "delete_notes_guids" preference list with stopSharingNotes:
 * guids stay there until a request succeeds, so the next call sends them again.
 */
package app.print

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.text.TextUtils
import app.velvitra.repository.SpaceRepository
import interceptor.AppEventBusHolder as HttpClient
import app.net.callback.ResponseHandler
import app.security.digest.DigestHelper
import app.session.state.SessionStringHolder
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.client.analytics.AnalyticsTracker
import com.evernote.note.composer.NewNoteActivity
import com.evernote.note.composer.ReminderDialogActivity
import broadcast.BroadcastActions as EntrySource
import com.evernote.ui.skittles.SkittleType
import com.evernote.util.StringUtils2
import com.evernote.util.AccountUtils
import device.DeviceInfo as UserAgentUtil
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.error
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 快速笔记入口辅助类
 */
object QuickNoteHelper : AnkoLogger {

    /**
     * Changes and returns the same intent it was given, and returns null when noteType is null or
     * is a type with no branch. Each branch sets the target activity, maybe an action or extras,
     * and the jumpAction label used for analytics. For example, CAMERA goes to NewNoteActivity
     * with NOTE_TYPE 1 and the label "quick_camera", while TEXTNOTE keeps the default label
     * "new_note".
     */
    fun buildNewNoteIntent(context: Context, intent: Intent, noteType: SkittleType?, fromSkittles: Boolean, velviTraId: String?, velviTraNotebookId: String?): Intent? {

        noteType?.let { type ->
            var jumpAction = "new_note"
            when (type) {
                SkittleType.SUPER_NOTE -> {
                    intent.putExtra("SOURCE", EntrySource.SUPER_NOTE)
                    intent.action = "com.obnevio.action.SUPER_NOTE"
                    intent.setClass(context, NewNoteActivity::class.java)
                }
                SkittleType.TEXTNOTE -> {
                    intent.setClass(context, NewNoteActivity::class.java)
                }
                SkittleType.HANDWRITING -> {
                    intent.action = "com.obnevio.action.NEW_HANDWRITING"
                    intent.setClass(context, NewNoteActivity::class.java)
                    jumpAction = "quick_handwriting"
                }
                SkittleType.ATTACHMENT -> {
                    intent.putExtra("NOTE_TYPE", 7)
                    intent.setClass(context, NewNoteActivity::class.java)
                    jumpAction = "quick_attach"
                }
                SkittleType.CAMERA -> {
                    intent.putExtra("NOTE_TYPE", 1)
                    intent.setClass(context, NewNoteActivity::class.java)
                    jumpAction = "quick_camera"
                }
                SkittleType.AUDIO -> {
                    intent.putExtra("NOTE_TYPE", 2)
                    intent.setClass(context, NewNoteActivity::class.java)
                    jumpAction = "quick_audio"
                }
                SkittleType.REMINDER -> {
                    intent.setClass(context, ReminderDialogActivity::class.java)
                    jumpAction = "quick_reminder"
                }
                SkittleType.LIBRARY -> {
                    intent.action = "com.obnevio.action.NEW_LIBRARY_NOTE"
                    intent.setClass(context, NewNoteActivity::class.java)
                }
                else -> return null
            }
            // Set after the when, so the else branch returns before reaching it and every handled
            // type gets it.
            intent.putExtra("ACTION_CAUSE", 2)

            // The cases are checked in order. If the current account is business, the kind is
            // BUSINESS_BUSINESS. Otherwise, if any account is business, it is BUSINESS_PERSIONAL.
            // Otherwise the China check chooses PERSIONAL or EN. Only BUSINESS_BUSINESS is tested
            // below.
            val accountKind = when {
                AccountUtils.accountManager().account.isBusinessAccount() -> Account2.AccountKind.BUSINESS_BUSINESS
                AccountUtils.accountManager().getAccounts().any { it.isBusinessAccount() } -> Account2.AccountKind.BUSINESS_PERSIONAL
                else -> if (AccountUtils.accountManager().account.info().isChinaAccount()) Account2.AccountKind.PERSIONAL else Account2.AccountKind.EN
            }
            // A LINKED_NOTEBOOK_GUID already on the intent, such as one put by
            // putNotebookGuidExtra, is kept. The default business notebook is only filled in when
            // none is present.
            if (!intent.hasExtra("LINKED_NOTEBOOK_GUID") && accountKind == Account2.AccountKind.BUSINESS_BUSINESS) {
                intent.putExtra("LINKED_NOTEBOOK_GUID", AccountUtils.accountManager().account.info().getDefaultBusinessNotebookGuid())
            }

            // Space ids are only added when they are non-empty, so callers outside a space can
            // pass null or "".
            if (!StringUtils2.isEmpty(velviTraId)) {
                intent.putExtra("EXTRA_CO_SPACE_ID", velviTraId)
            }

            if (!StringUtils2.isEmpty(velviTraNotebookId)) {
                intent.putExtra("EXTRA_CO_SPACE_NOTEBOOK_ID", velviTraNotebookId)
            }

            if (fromSkittles) {
                AnalyticsTracker.trackEvent("new_note", jumpAction, "skittle", null)
            }
            return intent
        }
        return null
    }

    /**
     * 获取快速笔记类型
     */
    fun getQuickNoteButtons(): List<SkittleType> = getQuickNoteButtonsForSpace("")

    /**
     * 获取空间对应的快速笔记类型
     */
    fun getQuickNoteButtonsForSpace(velviTraId: String): List<SkittleType> {
        // Each migration step reads one key, writes an empty list back to it and writes the
        // converted list to the next key. The V1 block writes V2 before the V2 block reads it, so
        // one call can carry a V1 list all the way to V3. Example: V1 [TEXTNOTE, CAMERA] becomes
        // V2 [TEXTNOTE, CAMERA, LIBRARY], then V3 [TEXTNOTE, SUPER_NOTE, CAMERA, LIBRARY]. Later
        // calls find only V3 non-empty.
        try {
            // 兼容旧版本的业务
            AppPreferences.getStringList("QUICK_NOTE_BUTTON_CONFIGURATION")?.let {
                if (it.isNotEmpty()) {

                    val buttons = SkittleType.fromStringList(it)

                    // 快速笔记,图书馆笔记兼容
                    if (!buttons.contains(SkittleType.LIBRARY)) {
                        buttons.add(SkittleType.LIBRARY)
                    }

                    // 清除老旧的配置
                    AppPreferences.writeStringList("QUICK_NOTE_BUTTON_CONFIGURATION", SkittleType.toStringArrayList(ArrayList<SkittleType>()))

                    // 再设置V2的配置
                    AppPreferences.writeStringList("QUICK_NOTE_BUTTON_CONFIGURATION_V2", SkittleType.toStringArrayList(buttons))
                }
            }

            AppPreferences.getStringList("QUICK_NOTE_BUTTON_CONFIGURATION_V2")?.let {
                if (it.isNotEmpty()) {

                    val buttons = SkittleType.fromStringList(it)

                    // 新版增加了超级笔记支持，这里要做一次兼容
                    if (!buttons.contains(SkittleType.SUPER_NOTE)) {
                        // Inserted at index 1, right after the first stored button.
                        buttons.add(1, SkittleType.SUPER_NOTE)
                    }

                    // 超过8个时只保留前7个快速笔记按钮
                    if(buttons.size > 8) {
                        // subList is a view backed by buttons, so it is copied before clear();
                        // clearing first would empty the view too.
                        val sublist = ArrayList(buttons.subList(0, 7))
                        buttons.clear()
                        buttons.addAll(sublist)
                    }

                    // 清除老旧的配置
                    AppPreferences.writeStringList("QUICK_NOTE_BUTTON_CONFIGURATION_V2", SkittleType.toStringArrayList(ArrayList<SkittleType>()))

                    // 再设置V3的配置
                    AppPreferences.writeStringList("QUICK_NOTE_BUTTON_CONFIGURATION_V3", SkittleType.toStringArrayList(buttons))
                }
            }

            AppPreferences.getStringList("QUICK_NOTE_BUTTON_CONFIGURATION_V3")?.let {
                if (it.isNotEmpty()) {
                    // Whatever survives filtering is returned, even an empty list. The defaults at
                    // the end are only used when V3 is missing or empty, or an exception occurs.
                    var buttonTypes = parseButtonTypes(it)

                    // 部分按钮额外的逻辑，倒序遍历以便安全删除
                    for (index in buttonTypes.indices.reversed()) {
                        val button = buttonTypes[index]
                        when (button) {
                            SkittleType.LIBRARY -> {
                                // 图书馆不可用时去掉图书馆按钮
                                val account = Account2.isLibraryEnabled()
                                if (!account) {
                                    buttonTypes.removeAt(index)
                                }
                            }
                            // blockingFirst(false) blocks the calling thread until the permission
                            // query emits. The query falls back to false if it completes without
                            // emitting, so an empty result removes the reminder as well.
                            SkittleType.REMINDER -> {
                                // The reminder is only checked inside a space; an empty velviTraId,
                                // as from getQuickNoteButtons, always keeps it.
                                if (!TextUtils.isEmpty(velviTraId)) {
                                    // 空间不满足条件时去掉提醒按钮
                                    if ( !(SpaceRepository().querySpacePermission(velviTraId).blockingFirst(false) as Boolean) ) {
                                        buttonTypes.removeAt(index)
                                    }
                                }
                            }
                            else -> {
                            }
                        }
                    }

                    return buttonTypes
                }
            }
        } catch (e: Exception) {
            // AnkoLogger's error() only logs, so any exception during migration or filtering falls
            // through to the default lists.
            error(e)
        }

        // 这里加一种默认方案，没有提醒的，空间中的
        if (!TextUtils.isEmpty(velviTraId) && !(SpaceRepository().querySpacePermission(velviTraId).blockingFirst(false) as Boolean) ) {
            // Inside a space whose permission query gives false, the default list without a
            // reminder is used. Otherwise, including an empty velviTraId, the full default is
            // used. Both are copied into a new ArrayList, so the caller gets its own list.
            return ArrayList(SkittleType.getDefaultConfigWithoutReminder())
        } else {
            return ArrayList(SkittleType.getNotetypeDefaultConfig())
        }
    }

    /**
     * valueOf throws IllegalArgumentException for names with no enum constant; these are logged
     * and skipped. BUSINESS_LIBRARY and the TAB_ types map to null. mapNotNullTo drops both kinds.
     * Example: ["CAMERA", "TAB_TAG", "X"] gives [CAMERA].
     */
    private fun parseButtonTypes(strings: List<String>): ArrayList<SkittleType> {
        val deleteNotetypes = arrayListOf<String>()
        // The result is a mutable ArrayList, so the caller can removeAt entries while filtering.
        return strings.mapNotNullTo(ArrayList(strings.size)) {
            try {
                val buttonType = SkittleType.valueOf(it)
                when (buttonType) {
                    SkittleType.BUSINESS_LIBRARY,
                    SkittleType.TAB_SPACE,
                    SkittleType.TAB_NOTEBOOK,
                    SkittleType.TAB_TAG,
                    SkittleType.TAB_MORE_ITEM -> {
                        null
                    }
                    else -> buttonType
                }
            } catch (e: IllegalArgumentException) {
                error(e)
                null
            }
        }
    }


    /**
     * Does nothing when the session value is empty or the intent is null. Otherwise the value goes
     * under LINKED_NOTEBOOK_GUID if the current account's notebook helper reports it as linked,
     * else under NOTEBOOK_GUID.
     */
    fun putNotebookGuidExtra(intent: Intent?) {
        if (!TextUtils.isEmpty(SessionStringHolder.getValue())) {
            if (currentAccount().notebookHelper().isLinkedNotebook(SessionStringHolder.getValue())) {
                intent?.putExtra("LINKED_NOTEBOOK_GUID",
                        SessionStringHolder.getValue())
            } else {
                intent?.putExtra("NOTEBOOK_GUID", SessionStringHolder.getValue())
            }
        }
    }

    /**
     * The query takes the title as a bound argument and sorts by updated ascending, so the first
     * row is the matching note with the smallest updated value. The guid is kept only if that
     * row's title equals title under String.compareTo. It returns null when there are no rows or
     * an exception is caught.
     */
    fun findNoteGuidByTitle(title: String): String? {
        var guid: String? = null
        var c: Cursor? = null

        try {
            c = currentAccount().databaseHelper
                    .readableDatabase
                    .rawQuery("SELECT guid,title FROM notes WHERE title=? ORDER BY updated", arrayOf(title))

            if (c == null) return null
            if (c.count < 1) {
                c?.close()
                return null
            }

            c.moveToFirst()
            guid = c.getString(0)
            if ((c.getString(1)).compareTo(title) != 0) {
                guid = null
            }

            c.close()
        } catch (e: Exception) {
            error(e)
            c?.close()
            return null
        } catch (t: Throwable) {
            c?.close()
            throw t
        }
        return guid
    }

    /**
     * Read again on every call, so each method uses whichever account is current at that moment.
     */
    private fun currentAccount() = AccountUtils.accountManager().account

    /**
     * guids is the whole list that was sent. The persisted list is cleared only when the HTTP
     * status is 200 and the JSON "code" reads "200". Any other status or code, an unparsable body,
     * or onFailure stores guids, so stopSharingNotes resends them. Example: status 200 with body
     * {"code":"500"} keeps them pending.
     */
    class BatchStopCallback(val guids: ArrayList<String>) : ResponseHandler() {
        override fun onSuccess(httpStatus: Int, result: String) {
            try {
                val res = JSONObject(result)
                if (httpStatus == 200 &&
                        res.has("code") &&
                        200.toString() == res.optString("code")) {
                    PreferenceUtils.putList(Evernote.getAppContext(), "delete_notes_guids", ArrayList<String>())
                } else {
                    PreferenceUtils.putList(Evernote.getAppContext(), "delete_notes_guids", guids)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                PreferenceUtils.putList(Evernote.getAppContext(), "delete_notes_guids", guids)
            }
        }

        override fun onFailure(httpStatus: Int, errorMsg: String) {
            PreferenceUtils.putList(Evernote.getAppContext(), "delete_notes_guids", guids)
        }
    }

    /**
     * Merges the pending guids from preferences with notes and returns early only when both are
     * null or empty. Duplicates are not removed, so a guid that is in both lists is sent twice.
     */
    fun stopSharingNotes(notes: java.util.ArrayList<String>?) {
        try {
            val tempNote: MutableList<String>? = PreferenceUtils.getSerializableList<String>(Evernote.getAppContext(), "delete_notes_guids")
            var hasTemp = true
            if ((notes == null || notes.isEmpty()) && (tempNote == null || tempNote.isEmpty())) {
                hasTemp = false
            }

            if (!hasTemp) {
                return
            }

            val noteArray = ArrayList<String>()
            if (!tempNote.isNullOrEmpty()) {
                noteArray.addAll(tempNote)
            }

            if (!notes.isNullOrEmpty()) {
                noteArray.addAll(notes)
            }
            // The callback holds the same list object, so the sort below also changes the order it
            // persists.
            val callback = BatchStopCallback(noteArray)
            // Sorting makes the signed string independent of input order. guidArray is filled in
            // the same sorted order.
            noteArray.sort()
            val stringBuilder = StringBuilder()
            val guidArray = JSONArray()
            for (i in 0 until noteArray.size) {
                val noteGuid = noteArray[i]
                stringBuilder.append(noteGuid)
                guidArray.put(noteGuid)
            }

            val urlBuilder = StringBuilder().append(currentAccount().info().serviceUrl())
            urlBuilder.append("/third/share/note/batchStopSharing")

            // One timeStamp string goes into both the signed text and the body, so the server sees
            // the value that was signed.
            val timeStamp = System.currentTimeMillis().toString()
            stringBuilder.append(timeStamp)
            stringBuilder.append("BST")
            // The signed text is the sorted guids joined with no separator, then the timestamp,
            // then "BST". Example: guids ["b", "a"] at timestamp 42 give "ab42BST".
            val sig = DigestHelper.getInstance().digest(stringBuilder.toString())
            val param = JSONObject()
            param.put("authToken", currentAccount().authToken())
            param.put("guidArr", guidArray)
            param.put("timeStamp", timeStamp)
            param.put("token", sig)
            param.put("userAgent", UserAgentUtil.getUserAgent())
            val httpPost = HttpClient.getInstance().post()
            httpPost.url(urlBuilder.toString())
            httpPost.body(param.toString())
            // The response goes to BatchStopCallback, which decides whether the merged list stays
            // pending.
            httpPost.execute(callback)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

}
