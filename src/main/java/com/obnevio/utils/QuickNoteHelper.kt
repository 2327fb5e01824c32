/*
 * Works out which quick-note buttons to show, turns a chosen button into a launch intent, and
 * carries out note lookups and batched stop-sharing requests for the current account.
 * getButtonsForVelviTra moves stored button lists forward through the V1 and V2 preference keys
 * into the account info, adds new button types once, then filters them by account state.
 * buildQuickNoteIntent maps one of those buttons to a target activity and extras. observeNoteCount
 * runs a provider count on an IO scheduler and delivers it on the main thread. stopSharingNotes
 * merges guids saved after earlier failures with new ones and posts them, and StopSharingCallback
 * clears or re-saves that pending list depending on the response.
 */
package com.obnevio.utils

import messaging.AttachmentType
import messagestore.MessageAttachment
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.text.TextUtils
import android.util.Log
import interceptor.AppEventBusHolder
import app.net.callback.ResponseHandler as Callback
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.client.Account2
import com.evernote.client.tracker.Tracker
import com.evernote.eninkcontrol.model.ResultEmitter
import com.evernote.note.composer.NewNoteActivity
import com.evernote.note.composer.ReminderDialogActivity
import com.evernote.publicinterface.ProviderContract
import com.evernote.ui.skittles.Skittle
import com.evernote.ui.skittles.SkittlesManager
import com.evernote.util.AccountUtils
import com.evernote.util.StringUtils2
import com.obnevio.velvitra.dbhelper.VelviTraHelper
import com.obnevio.everreccard.helper.EverRecCardUtils
import com.obnevio.record.ui.RecordingActivity
import io.reactivex.Observable as Observable2
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import rx.android.AndroidSchedulers
import io.reactivex.internal.operators.observable.ObservableCreate
import io.reactivex.internal.functions.Functions as IoSchedulers
import org.jetbrains.anko.AnkoLogger
import io.reactivex.plugins.RxJavaPlugins as ObservableFactory
import schedulers.RxSchedulers
import device.DeviceInfo
import broadcast.BroadcastActions
import share.ShareManager
import sessionstore.SessionHolder
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no state of its own: each call reads the current account again through the account getter
 * or AccountUtils, so results follow account switches. AnkoLogger supplies loggerTag for the error
 * logs.
 */
object QuickNoteHelper : AnkoLogger {

    /**
     * Pushes the number of note rows to the emitter. The count stays 0 when the cursor is null or
     * has no rows. The cursor is closed in finally before emitting. An exception from the query
     * leaves this method before emit is reached.
     */
    private fun countNotes(it: ObservableEmitter<Int>) {
        var cursor: Cursor? = null
        var count = 0
        try {
            val notesProvider = account.notesProvider
            // 1: 当前账户 isExpired, 2: 其他账户 isExpired, 3: isPremium, 4: 其他
            val flag = if (AccountUtils.accountManager().account.isExpired) {
                1
            } else {
                var hasExpired = false
                // Every account is scanned without breaking early; the current one is already
                // known not to be expired in this branch.
                for (item in AccountUtils.accountManager().getAccounts()) {
                    if (item.isExpired) {
                        hasExpired = true
                    }
                }
                if (hasExpired) {
                    2
                } else if (!AccountUtils.accountManager().account.info().isPremium) {
                    4
                } else {
                    3
                }
            }
            cursor = notesProvider.query(
                if (flag == 1) ProviderContract.LinkedNotesContract.CONTENT_URI
                else ProviderContract.NoteDirectUris.CONTENT_URI, null, null, null,
                ""
            )
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.count
            }
        } finally {
            cursor?.close()
        }
        ResultEmitter.emit(count, it)
    }

    /**
     * Turns stored names into Skittle values and keeps their order. Names that valueOf rejects are
     * skipped, with an error log when that level is loggable, and so are the five types in the
     * empty when branch. Example: [TEXT, WORK_CHAT, BOGUS, AUDIO] gives [TEXT, AUDIO].
     */
    private fun parseButtonTypes(list: List<String>): ArrayList<Skittle> {
        // The input size is only an upper bound, because entries can be dropped.
        val buttonConfiguration: ArrayList<Skittle> = ArrayList(list.size)
        for (value in list) {
            try {
                val skittle = Skittle.valueOf(value)
                // 以下类型不显示入口
                when (skittle) {
                    Skittle.DOCUMENT_CAMERA,
                    Skittle.BUSINESS_CARD_CAMERA,
                    Skittle.POST_IT_CAMERA,
                    Skittle.SPEECH_TO_TEXT,
                    Skittle.WORK_CHAT -> {
                    }
                    else -> buttonConfiguration.add(skittle)
                }
            } catch (e: IllegalArgumentException) {
                if (Log.isLoggable(loggerTag, Log.ERROR)) {
                    Log.e(loggerTag, e.toString())
                }
            }
        }
        return buttonConfiguration
    }

    /**
     * Passes an empty velviTraId, so REMINDER is never removed by the co-space check.
     */
    val buttons: List<Skittle>
        get() = getButtonsForVelviTra("")

    /**
     * Steps run in a fixed order: V1 preference into V2, V2 into the account info, read the
     * account info (or fall back to V3), add meeting recording once, then filter by state. Any
     * exception, or no non-empty list from any source, returns a copy of notetypeDefaultConfig. A
     * list that becomes empty only through filtering is returned empty.
     */
    fun getButtonsForVelviTra(velviTraId: String): List<Skittle> {
        try {
            val accountInfo = AccountUtils.accountManager().account.info()
            val stringList =
                AppPreferences.getStringList("QUICK_NOTE_BUTTON_CONFIGURATION")
            // A non-empty V1 list is upgraded: LIBRARY is appended if missing, and OUTLINE then
            // MIND_MAP are appended if MIND_MAP is missing.
            if (stringList != null && stringList.isNotEmpty()) {
                // A null from fromStringList throws here, and the outer catch turns that into the
                // default list.
                val buttonConfiguration = Skittle.fromStringList(stringList)!!
                if (!buttonConfiguration.contains(Skittle.LIBRARY)) {
                    buttonConfiguration.add(Skittle.LIBRARY)
                }
                if (!buttonConfiguration.contains(Skittle.MIND_MAP)) {
                    buttonConfiguration.add(Skittle.OUTLINE)
                    buttonConfiguration.add(Skittle.MIND_MAP)
                }
                // V1 is emptied before V2 is written, so later calls see an empty V1 and skip this
                // block.
                AppPreferences.writeStringList(
                    "QUICK_NOTE_BUTTON_CONFIGURATION",
                    Skittle.toStringArrayList(ArrayList())
                )
                AppPreferences.writeStringList(
                    "QUICK_NOTE_BUTTON_CONFIGURATION_V2",
                    Skittle.toStringArrayList(buttonConfiguration)
                )
            }
            val stringList2 =
                AppPreferences.getStringList("QUICK_NOTE_BUTTON_CONFIGURATION_V2")
            // A non-empty V2 list gets SUPER_NOTE put first and MIND_MAP added if they are
            // missing. It is then cut to the panel size and moved into the account info, and V2 is
            // emptied so this also runs once.
            if (stringList2 != null && stringList2.isNotEmpty()) {
                val buttonConfiguration2 = Skittle.fromStringList(stringList2)!!
                if (!buttonConfiguration2.contains(Skittle.SUPER_NOTE)) {
                    buttonConfiguration2.add(0, Skittle.SUPER_NOTE)
                }
                if (!buttonConfiguration2.contains(Skittle.MIND_MAP)) {
                    // The index equals the size, so this add appends MIND_MAP at the end.
                    val index = buttonConfiguration2.size

                    try {
                        buttonConfiguration2.add(index, Skittle.MIND_MAP)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Example: with skittleCount 6 and 8 entries, only the first 6 are kept.
                val maxBtnSize = SkittlesManager.skittleCount
                if (buttonConfiguration2.size > maxBtnSize) {
                    // 先复制, 再清空原列表
                    val subList = ArrayList(buttonConfiguration2.subList(0, maxBtnSize))
                    buttonConfiguration2.clear()
                    buttonConfiguration2.addAll(subList)
                }
                AppPreferences.writeStringList(
                    "QUICK_NOTE_BUTTON_CONFIGURATION_V2",
                    Skittle.toStringArrayList(ArrayList())
                )
                accountInfo.setQuickNoteButtonConfiguration(
                    Skittle.toStringArrayList(buttonConfiguration2)
                )
            }
            // The account info takes precedence. V3 is consulted only when the account info has no
            // entries, and then its raw strings are stored, including names that parseButtonTypes
            // drops.
            val savedButtons = accountInfo.quickNoteButtonConfiguration
            val buttonConfiguration3 = if (savedButtons != null && savedButtons.isNotEmpty()) {
                parseButtonTypes(savedButtons)
            } else {
                val stringList3 =
                    AppPreferences.getStringList("QUICK_NOTE_BUTTON_CONFIGURATION_V3")
                if (stringList3 != null && stringList3.isNotEmpty()) {
                    accountInfo.setQuickNoteButtonConfiguration(stringList3)
                    parseButtonTypes(stringList3)
                } else {
                    null
                }
            }
            // Failures in the meeting-recording step are swallowed, so the list still goes on to
            // filtering.
            try {
                if (buttonConfiguration3 != null && buttonConfiguration3.isNotEmpty()) {
                    Log.d("NoteUtils", "getUserConfiguration")
                    // Once this preference is true the step never runs again, so a later removal
                    // of MEETING_RECORDING by the user is not undone.
                    val hasAddedMeetingRecording =
                        AppPreferences.getBoolean(
                            "HAS_ADDED_MEETING_RECORDING_ONCE",
                            false
                        )
                    if (!hasAddedMeetingRecording) {
                        // Example: [TEXT, AUDIO, CAMERA] becomes [TEXT, AUDIO, MEETING_RECORDING,
                        // CAMERA]. Without AUDIO, both AUDIO and MEETING_RECORDING are appended at
                        // the end.
                        val indexOf = buttonConfiguration3.indexOf(Skittle.AUDIO)
                        if (indexOf != -1) {
                            if (!buttonConfiguration3.contains(Skittle.MEETING_RECORDING)) {
                                buttonConfiguration3.add(
                                    indexOf + 1,
                                    Skittle.MEETING_RECORDING
                                )
                            }
                        } else {
                            if (!buttonConfiguration3.contains(Skittle.AUDIO)) {
                                buttonConfiguration3.add(Skittle.AUDIO)
                            }
                            if (!buttonConfiguration3.contains(Skittle.MEETING_RECORDING)) {
                                buttonConfiguration3.add(Skittle.MEETING_RECORDING)
                            }
                        }
                        // The list is stored before filtering, and the filtering below never
                        // writes back. So buttons hidden for account state stay in the saved
                        // configuration and return when the state changes.
                        accountInfo.setQuickNoteButtonConfiguration(
                            Skittle.toStringArrayList(buttonConfiguration3)
                        )
                        AppPreferences.writeBoolean(
                            "HAS_ADDED_MEETING_RECORDING_ONCE",
                            true
                        )
                    }
                }
            } catch (ignored: Throwable) {
            }
            if (buttonConfiguration3 != null && buttonConfiguration3.isNotEmpty()) {
                // After removeAt, index is stepped back, so the element that shifted into that
                // slot is checked next. Example: removing at 2 sets index to 1, then index++ reads
                // the former element 3.
                var index = 0
                while (index < buttonConfiguration3.size) {
                    val skittle = buttonConfiguration3[index]

                    if (skittle == Skittle.REMINDER) {
                        // REMINDER is dropped only inside a co-space, and only when the
                        // VelviTraHelper check returns false. With an empty velviTraId it always
                        // stays.
                        if (!TextUtils.isEmpty(velviTraId) && !VelviTraHelper().deleteRelated(
                                velviTraId
                            ).blockingFirst(
                                false
                            )
                        ) {
                            // blockingFirst waits on the calling thread for the check's first
                            // value, and uses false if it completes without one.
                            buttonConfiguration3.removeAt(index)
                            index--
                        }
                    } else if (skittle == Skittle.LIBRARY) {
                        // LIBRARY stays only while needsUpgrade returns true.
                        if (!EverRecCardUtils.needsUpgrade()) {
                            buttonConfiguration3.removeAt(index)
                            index--
                        }
                    } else if (skittle == Skittle.MIND_MAP || skittle == Skittle.OUTLINE) {
                        // MIND_MAP and OUTLINE stay only for flag 3: the current account is not
                        // expired, no account is expired, and the current account is premium. The
                        // flag is recomputed for each such entry.
                        var flag = 4
                        if (AccountUtils.accountManager().account.isExpired) {
                            flag = 1
                        } else {
                            var hasExpired = false
                            for (item in AccountUtils.accountManager().getAccounts()) {
                                if (item.isExpired) {
                                    hasExpired = true
                                }
                            }
                            if (hasExpired) {
                                flag = 2
                            } else if (AccountUtils.accountManager().account.info().isPremium) {
                                flag = 3
                            }
                        }
                        if (flag != 3) {
                            buttonConfiguration3.removeAt(index)
                            index--
                        }
                    }
                    index++
                }
                return buttonConfiguration3
            }
        } catch (th: Exception) {
            if (Log.isLoggable(loggerTag, Log.ERROR)) {
                Log.e(loggerTag, th.toString())
            }
        }

        // The ArrayList constructor copies, so callers can change the result without touching the
        // shared default.
        return ArrayList<Skittle>(Skittle.notetypeDefaultConfig)
    }

    /**
     * Read on every access rather than cached.
     */
    private val account: Account2
        get() = AccountUtils.accountManager().account

    @Throws(Exception::class)
    fun isNoteInVelviTra(str: String?): Boolean {
        return account.uiHelper.isVelviTraNote(str)
    }

    fun isLinkedNotebook(str: String?): Boolean {
        return account.noteStoreProvider.isLinkedNotebook(str)
    }

    /**
     * Uses SessionHolder.sessionToken as the notebook guid. It goes under LINKED_NOTEBOOK_GUID
     * when the note store reports it as linked, and under NOTEBOOK_GUID otherwise. An empty token
     * or a null intent adds nothing.
     */
    fun putNotebookGuidExtra(intent: Intent?) {
        if (!TextUtils.isEmpty(SessionHolder.sessionToken)) {
            if (account.noteStoreProvider.isLinkedNotebook(
                    SessionHolder.sessionToken
                )
            ) {
                if (intent != null) {
                    intent.putExtra("LINKED_NOTEBOOK_GUID", SessionHolder.sessionToken)
                }
            } else if (intent != null) {
                intent.putExtra("NOTEBOOK_GUID", SessionHolder.sessionToken)
            }
        }
    }

    /**
     * Mutates and returns the intent that is passed in. A null skittle, or a type without a
     * branch, returns null and leaves the intent unchanged. z turns on event tracking, and str is
     * the label reported for that event.
     */
    fun buildQuickNoteIntent(
        context: Context, intent: Intent, skittle: Skittle?, z: Boolean,
        velviTraId: String?, velviTraNotebookId: String?
    ): Intent? {
        val tempIntent = intent
        val str: String
        when (skittle) {
            Skittle.HANDWRITING -> {
                tempIntent.action = "com.obnevio.action.NEW_HANDWRITING"
                tempIntent.setClass(context, NewNoteActivity::class.java)
                str = "quick_handwriting"
            }
            Skittle.AUDIO -> {
                tempIntent.setClass(context, RecordingActivity::class.java)
                str = "quick_audio"
            }
            Skittle.MEETING_RECORDING -> {
                tempIntent.setClass(context, RecordingActivity::class.java)
                tempIntent.putExtra("is_meeting_mode", true)
                str = "meeting_recording"
            }
            Skittle.REMINDER -> {
                tempIntent.setClass(context, ReminderDialogActivity::class.java)
                str = "quick_reminder"
            }
            Skittle.ATTACHMENT -> {
                tempIntent.putExtra("NOTE_TYPE", 7)
                tempIntent.setClass(context, NewNoteActivity::class.java)
                str = "quick_attach"
            }
            Skittle.CAMERA -> {
                tempIntent.putExtra("NOTE_TYPE", 1)
                tempIntent.setClass(context, NewNoteActivity::class.java)
                str = "quick_camera"
            }
            Skittle.TEXT -> {
                tempIntent.setClass(context, NewNoteActivity::class.java)
                str = "new_note"
            }
            Skittle.LIBRARY -> {
                tempIntent.action = "com.obnevio.action.NEW_LIBRARY_NOTE"
                tempIntent.setClass(context, NewNoteActivity::class.java)
                str = "quick_library"
            }
            Skittle.SUPER_NOTE -> {
                tempIntent.putExtra("SOURCE", BroadcastActions.SUPER_NOTE)
                tempIntent.action = "com.obnevio.action.SUPER_NOTE"
                tempIntent.setClass(context, NewNoteActivity::class.java)
                str = "click_peltelio"
            }
            Skittle.OUTLINE -> {
                tempIntent.putExtra("CONTENT_CLASS", BroadcastActions.RICH_EVERMIND)
                tempIntent.putExtra("is_outline_note", true)
                tempIntent.setClass(context, NewNoteActivity::class.java)
                str = "click_outline"
            }
            Skittle.MIND_MAP -> {
                tempIntent.putExtra("CONTENT_CLASS", BroadcastActions.RICH_EVERMIND)
                tempIntent.putExtra("is_outline_note", false)
                tempIntent.setClass(context, NewNoteActivity::class.java)
                str = "click_mindmap"
            }

            else -> return null
        }
        // The flag uses the same 1–4 meaning as in countNotes: 1 is the current account expired, 2
        // another account expired, 3 premium and 4 otherwise. Only flag 1 affects the intent.
        tempIntent.putExtra("ACTION_CAUSE", 2)
        var flag = 2
        if (AccountUtils.accountManager().account.isExpired) {
            flag = 1
        } else {
            var hasExpired = false
            for (item in AccountUtils.accountManager().getAccounts()) {
                if (item.isExpired) {
                    hasExpired = true
                }
            }
            if (!hasExpired) {
                flag = if (!AccountUtils.accountManager().account.info().isPremium) 4 else 3
            }
        }
        // A guid already set by the caller, for example through putNotebookGuidExtra, is not
        // overwritten.
        if (flag == 1 && !tempIntent.hasExtra("LINKED_NOTEBOOK_GUID")) {
            tempIntent.putExtra(
                "LINKED_NOTEBOOK_GUID",
                AccountUtils.accountManager().account.info().linkedNotebookGuid
            )
        }
        // The co-space extras are added only for non-empty ids, so target activities can use
        // hasExtra to tell whether a co-space applies.
        if (!StringUtils2.isEmpty(velviTraId)) {
            tempIntent.putExtra("EXTRA_CO_SPACE_ID", velviTraId)
        }

        if (!StringUtils2.isEmpty(velviTraNotebookId)) {
            tempIntent.putExtra("EXTRA_CO_SPACE_NOTEBOOK_ID", velviTraNotebookId)
        }

        if (z) {
            Tracker.trackEvent("new_note", str, "skittle", null)
        }
        return tempIntent
    }

    /**
     * Returns the guid of the first matching row, or null when there is no row or on any logged
     * exception. The ordering is by updated and ascending, so that row is the least recently
     * updated note with the title.
     */
    fun findNoteGuidByTitle(title: String): String? {
        var cursor: Cursor? = null
        return try {
            cursor = account.database.readableDatabase.rawQuery(
                "SELECT guid,title FROM notes WHERE title=? ORDER BY updated", arrayOf(title)
            )
            if (cursor == null) return null
            if (cursor.count < 1) {
                cursor.close()
                return null
            }
            cursor.moveToFirst()
            val entry = cursor.getString(0)
            // Requires an exact string match on top of the SQL equality, which can depend on the
            // column collation.
            if (cursor.getString(1).compareTo(title) != 0) {
                cursor.close()
                return null
            }
            cursor.close()
            entry
        } catch (e: Exception) {
            if (Log.isLoggable(loggerTag, Log.ERROR)) {
                Log.e(loggerTag, e.toString())
            }
            cursor?.close()
            null
        } finally {
            cursor?.close()
        }
    }

    /**
     * Without a co-space id, the shard id is filled in synchronously and passed to the callback on
     * the calling thread. With one, the space guid is fetched on IO and delivered on the main
     * thread, and an error is delivered as an empty string. The Disposable is discarded, hence the
     * lint suppression.
     */
    @SuppressLint("CheckResult")
    fun resolveShardId(noteGuid: String, velviTraId: String?, l: ((String) -> Unit)?) {
        if (TextUtils.isEmpty(velviTraId)) {
            val msg = MessageAttachment()
            msg.guid = noteGuid
            msg.type = AttachmentType.NOTE
            AccountUtils.accountManager().account.messageUtil.populateAttachment(msg, noteGuid)
            l?.invoke(msg.getShardId())
        } else {
            VelviTraHelper().getSpaceGuid(velviTraId)
                .subscribeOn(RxSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem("")
                .subscribe(
                    { l?.invoke(it) },
                    IoSchedulers.ON_ERROR_MISSING,
                    IoSchedulers.EMPTY_ACTION,
                    IoSchedulers.emptyConsumer()
                )
        }
    }

    /**
     * The Observable is cold: each subscription runs countNotes again on an IO thread. onAssembly
     * passes the source through any installed RxJava plugin hook.
     */
    fun observeNoteCount(): Observable2<Int> {
        val source = ObservableOnSubscribe<Int> { countNotes(it) }
        return ObservableFactory.onAssembly(ObservableCreate(source))
            .onErrorReturn { null }
            .subscribeOn(RxSchedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Returns without a request when both the new and the saved guid lists are empty. Saved guids
     * come first, and distinct keeps the first occurrence of each guid.
     */
    fun stopSharingNotes(guids: ArrayList<String>?) {

        try {
            val retList = ArrayList<String>()
            val savedGuids = AccountPrefs.getSerializableList<String>(Evernote.getAppContext(),
                "delete_notes_guids"
            ) as List<String>?

            if ((guids == null || guids.isEmpty()) && (savedGuids == null || savedGuids.isEmpty())
            ) return

            // 合并上次未成功提交的 guid 与本次的 guid
            if (savedGuids != null && savedGuids.isNotEmpty()) {
                retList.addAll(savedGuids)
            }
            if (guids != null && guids.isNotEmpty()) {
                retList.addAll(guids)
            }

            // The callback holds this same list object, so the dedupe below changes what it later
            // saves.
            val eApiCallback = StopSharingCallback(retList)

            val distinctGuids = retList.distinct()
            retList.clear()
            retList.addAll(distinctGuids)

            // The token input is the guids joined with no separator, then the timestamp, then the
            // suffix. Example: [a, b] and time 1000 give "ab1000BST". The same timestamp is sent
            // in the body so the two match.
            var sb = StringBuilder()

            val jSONArray = JSONArray()
            for (i in 0 until retList.size) {
                sb.append(retList[i])
                jSONArray.put(retList[i])
            }

            val baseUrl =
                account.info().serviceUrl + "/third/share/note/batchStopSharing"

            val time = System.currentTimeMillis().toString()
            val encryption = ShareManager.getInstance().generateToken(sb.toString() + time + "BST")
            val jSONObject = JSONObject()
            jSONObject.put("authToken", account.authToken)
            jSONObject.put("guidArr", jSONArray)
            jSONObject.put("timeStamp", time)
            jSONObject.put("token", encryption)
            jSONObject.put("userAgent", DeviceInfo.getUserAgent())

            // An exception while building the request is only printed. The callback does not run
            // then, so the pending list in preferences is left as it was.
            AppEventBusHolder.getInstance().newRequest().apply {
                url(baseUrl)
                body(jSONObject.toString())
                execute(eApiCallback)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 失败时保存 guid, 下次再提交
    class StopSharingCallback(private val guids: ArrayList<String>) : Callback() {
        /**
         * The whole merged list is saved, so the next stopSharingNotes call retries it along with
         * any new guids.
         */
        override fun onFailure(statusCode: Int, error: String) {
            AccountPrefs.putList(Evernote.getAppContext(),
                "delete_notes_guids",
                guids
            )
        }

        /**
         * The pending list is cleared only for HTTP 200 together with a body code of "200";
         * optString also matches a numeric 200. Any other outcome, including unparseable JSON,
         * saves the list again.
         */
        override fun onSuccess(statusCode: Int, response: String) {
            try {
                val jsonRes = JSONObject(response)
                if (statusCode == 200 && jsonRes.has("code") && "200" == jsonRes.optString("code")) {
                    AccountPrefs.putList(Evernote.getAppContext(),
                        "delete_notes_guids",
                        ArrayList<String>()
                    )
                    return
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            AccountPrefs.putList(Evernote.getAppContext(),
                "delete_notes_guids",
                guids
            )
        }
    }

}
