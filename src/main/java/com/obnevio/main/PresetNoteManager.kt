/*
 * Creates starter notes for a newly created account. preSetNotes checks a remote config switch and
 * a 30-second window since account creation, then picks one weighted group from a JSON config and
 * imports each of that group's bundled asset notes as a draft. The presetStarted flag blocks a
 * second run in the same process until clear() resets it. For each note, the id passed to the
 * per-note callback is tracked as an analytics event and posted to presetLiveData; the id is null
 * when createPresetNote catches an error. pickPresetGroup turns one random draw into a group by
 * cumulative weights.
 */
package com.obnevio.main

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import analytics.AnalyticsDimension
import app.config2.ConfigManager
import com.evernote.client.tracker.Tracker
import com.evernote.payment.NewPaymentCallbacks
import com.evernote.util.AccountUtils
import com.evernote.util.NoteXmlParser
import com.evernote.util.QuickSendNoteSaver
import com.google.gson.Gson
import com.obnevio.main.preset.PresetGroupInfo
import com.obnevio.main.preset.PresetGroups
import java.io.IOException
import java.io.InputStream
import kotlin.random.Random
import logging3.Timber as Logger
import sessionstore.SessionHolder

object PresetNoteManager {

    /**
     * Receives each preset note id through postValue, so it can be fed from any thread; null is
     * posted when creating a note throws.
     */
    val presetLiveData: MutableLiveData<String?> = MutableLiveData()

    /**
     * Set before any note is created and reset only by clear(), so a run that fails partway still
     * blocks later runs.
     */
    private var presetStarted = false
    private val gson = Gson()

    /**
     * Lets preSetNotes run again; notes that were already created are left in place.
     */
    fun clear() {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "preset clear presetDone = false")
        }
        presetStarted = false
    }

    // 仅在账号创建后30秒内，按apollo配置的分组权重创建预置笔记
    fun preSetNotes(context: Context) {
        // Remote switch that defaults to enabled when the key is absent.
        val needPreset: Boolean = ConfigManager.getInstance().getValue("preset_notes", true)
        if (!needPreset) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "preset preSetNotes not need by apollo!")
            }
            return
        }
        val accountInfo = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo()

        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "preset preSetNotes accountCreatedDate = ${accountInfo.accountCreatedDate}")
        }
        // Runs only within 30000 ms of account creation. For example, an account created 12 s ago
        // proceeds, while one created 45 s ago only logs a timeout.
        if (System.currentTimeMillis() - accountInfo.accountCreatedDate < 30000) {
            try {
                if (presetStarted) {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "preset createPresetNoteIfNeed presetStarted = true")
                    }
                    return
                }

                // Set before the config is parsed, so an exception further down still leaves the
                // flag on.
                presetStarted = true
                // Fallback config with four groups, A to D, each weighted 0.25. Each note name
                // maps to the asset preset/<name>.notes.
                val defaultPercents = "{\n" +
                        "    \"A\": {\n" +
                        "        \"weight\": 0.25,\n" +
                        "        \"notes\": [\"clip\", \"outline\"]\n" +
                        "    },\n" +
                        "    \"B\": {\n" +
                        "        \"weight\": 0.25,\n" +
                        "        \"notes\": [\"clip_v2\", \"outline_v2\"]\n" +
                        "    },\n" +
                        "    \"C\": {\n" +
                        "        \"weight\": 0.25,\n" +
                        "        \"notes\": [\"clip_v2\", \"ai\"]\n" +
                        "    },\n" +
                        "    \"D\": {\n" +
                        "        \"weight\": 0.25,\n" +
                        "        \"notes\": [\"ai\", \"media\"]\n" +
                        "    }\n" +
                        "}"
                var jsonPercent = ConfigManager.getInstance().getValue("preset_notes_abtest", defaultPercents)
                // A config value shorter than 10 characters falls back to the default. Longer
                // malformed JSON makes fromJson throw, which the outer catch handles, ending the
                // run.
                if (jsonPercent.length < 10) {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "preset json invalid !")
                    }
                    jsonPercent = defaultPercents
                }
                val presetGroups: PresetGroups = gson.fromJson(jsonPercent, PresetGroups::class.java)
                val presetGroup = pickPresetGroup(presetGroups)
                // The A/B exposure event is sent only when hasWinner() returns false.
                if (!presetGroups.hasWinner()) {
                    Tracker.trackEvent("ab_test", "preset_note_and", presetGroups.getGroupName(presetGroup), null)
                }


                presetGroup.notes.forEach { noteName ->
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "preset createPresetNoteIfNeed noteName = $noteName")
                    }
                    // A missing asset is logged and skipped, so the group's other notes are still
                    // created.
                    val inputStream: InputStream? = try {
                        context.assets.open("preset/$noteName.notes")
                    } catch (e: IOException) {
                        if (Logger.isLoggable(6, null)) {
                            Logger.log(6, null, e, "preset getInputStreamFromAssets failed !")
                        }
                        null
                    }

                    if (inputStream != null) {
                        createPresetNote(inputStream, context) {
                            // Maps asset names to analytics labels. For example, clip_v2 becomes
                            // cliper_note, and media falls through to other_note.
                            var analyticsName = "other_note"
                            when (noteName) {
                                "ai" -> analyticsName = "AI_note"
                                "outline", "outline_v2" -> analyticsName = "outline_note"
                                "clip", "clip_v2" -> analyticsName = "cliper_note"
                            }
                            Tracker.trackEvent("notelist", analyticsName, "create", mapOf(AnalyticsDimension.NOTE_ID to "$it"))
                            presetLiveData.postValue(it)
                        }
                    }
                }
            } catch (e: Exception) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, e, "preset createPresetNoteIfNeed failed !")
                }
            }
        } else {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "preset preSetNotes time out !")
            }
        }
    }

    /**
     * Makes a cumulative-weight pick from one uniform draw in [0,1). With every weight at 0.25, a
     * draw of 0.6 is not below 0.25 or 0.5 but is below 0.75, so C is chosen. Any draw at or past
     * the summed A to C weights lands on D, including when the weights do not sum to 1.
     */
    private fun pickPresetGroup(presetGroups: PresetGroups): PresetGroupInfo {
        val rand = Random.nextDouble()
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "preset getPreSetGroup  random = $rand")
        }
        return with(presetGroups) {
            when {
                rand < A.weight -> A
                rand < A.weight + B.weight -> B
                rand < A.weight + B.weight + C.weight -> C
                else -> D
            }
        }
    }

    /**
     * 创建预置笔记
     */
    private fun createPresetNote(inputStream: InputStream, context: Context, callback: (String?) -> Unit) {
        try {
            val opAccount = AccountUtils.accountManager().account
            // Returns without invoking the callback, so nothing is tracked or posted for this note
            // while the account has no default notebook.
            if (opAccount.info()?.defaultNotebook == null) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "preset defaultNotebook is null for now")
                }
                return
            }
            // A non-empty SessionHolder.sessionToken is passed as the notebook argument; otherwise
            // the account's default notebook is used.
            val notebook = if (!TextUtils.isEmpty(SessionHolder.sessionToken)) SessionHolder.sessionToken else opAccount.info().defaultNotebook

            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "preset start createPresetNote")
            }
            val saver = QuickSendNoteSaver(context, opAccount, null, notebook, null, NewPaymentCallbacks(callback))
            // Saves the parsed note as a draft.
            saver.setDraftMode(true)
            NoteXmlParser(false, false, null).parseNote("", inputStream, saver)
        } catch (e: Throwable) {
            // Catches any Throwable, not only exceptions, and reports null to the callback so that
            // tracking and presetLiveData still see the failed note.
            callback.invoke(null)
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, e, "preset createPresetNote failed !")
            }
        }
    }
}
