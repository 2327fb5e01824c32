/*
 * Gathers stateless helpers for note history: eligibility checks, version sorting, timestamp text,
 * analytics events, error classification, content fingerprints and the restore sequence.
 * performRestore takes every side effect as a lambda. It runs sync, an optional check, count and
 * generate, a wait check and a local load in that order, and maps each failure to a
 * NativeHistorySaveOutcome. generateResult turns the count and generator lambdas into one result
 * for it, and isConflictError decides which sync failures count as conflicts.
 */
package com.evernote.ui.note.nativehistory

import android.content.Context
import android.os.Build
import app.image.Note
import app.sync.NoteSync
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import edam.EDAMUserException as UserException
import edam.ErrorCode

object NativeHistoryUtils {

    /**
     * Arguments are swapped to sort newest first, so savedAt 200 comes before 100.
     */
    class VersionComparator : Comparator<NativeHistoryVersion> {
        override fun compare(o1: NativeHistoryVersion, o2: NativeHistoryVersion): Int {
            return compareValues(o2.savedAt, o1.savedAt)
        }
    }

    /**
     * Every event shares the note_history category; plain actions pass an empty label.
     */
    private fun event(action: String, label: String): NativeHistoryTrackEvent {
        return NativeHistoryTrackEvent("note_history", action, label)
    }

    fun resolveLocale(context: Context?): Locale {
        // Without a context or configuration the default locale is used.
        val configuration = context?.resources?.configuration ?: return Locale.getDefault()
        // From API 24 the first configured locale is taken; an empty list or a null locale falls
        // back to the default.
        val locale: Locale? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val locales = configuration.locales
            if (locales.isEmpty) null else locales.get(0)
        } else {
            configuration.locale
        }
        return locale ?: Locale.getDefault()
    }

    fun isEligible(facts: NativeHistoryEntryFacts): Boolean {
        // The first blocking condition returns false; true needs a non-empty guid, kind other than
        // 4 and every flag below false.
        val guid = facts.guid
        if (guid.isNullOrEmpty()) {
            return false
        }
        if (facts.rte) {
            return false
        }
        if (facts.deleted) {
            return false
        }
        if (facts.aiMedia) {
            return false
        }
        if (facts.outlineBlockEditor) {
            return false
        }
        if (facts.rteHistoryDetail) {
            return false
        }
        if (facts.preview) {
            return false
        }
        if (facts.marker) {
            return false
        }
        if (facts.kind == 4) {
            return false
        }
        if (facts.readOnly) {
            return false
        }
        return true
    }

    fun canPrompt(facts: NativeHistoryEntryFacts): Boolean {
        if (!NativeHistoryUtils.isEligible(facts)) {
            return false
        }
        // Eligible notes in a space need noteOwner, others need personalNote.
        return if (facts.space) facts.noteOwner else facts.personalNote
    }

    @JvmStatic
    fun isUnset(usn: Int, guid: String?, savedAt: Int): Boolean {
        // True only when usn is 0, guid is null or empty and savedAt is 0; so (0, "", 0) is unset
        // but (0, null, 5) is not.
        if (usn != 0) {
            return false
        }
        if (!guid.isNullOrEmpty()) {
            return false
        }
        return savedAt == 0
    }

    fun sortVersionsDescending(versions: List<NativeHistoryVersion>): List<NativeHistoryVersion> {
        // Returns a new sorted list and leaves the input order as it was.
        return versions.sortedWith(NativeHistoryUtils.VersionComparator())
    }

    fun formatTimestamp(
        savedAt: Long,
        now: Long = System.currentTimeMillis(),
        locale: Locale = Locale.getDefault()
    ): String {
        // Zero or negative times give an empty string.
        if (savedAt <= 0) {
            return ""
        }
        val timeZone = TimeZone.getDefault()
        val saved = Calendar.getInstance(timeZone, locale)
        saved.timeInMillis = savedAt
        val nowCalendar = Calendar.getInstance(timeZone, locale)
        nowCalendar.timeInMillis = now
        // The year appears only when it differs from now's year, so the same-year English pattern
        // is MMM d HH:mm:ss instead of MMM d, yyyy HH:mm:ss.
        val sameYear = saved[Calendar.YEAR] == nowCalendar[Calendar.YEAR]
        // Chinese is matched by language alone, so any Chinese region gets the Chinese patterns.
        val isZh = locale.language == Locale.CHINESE.language
        val format = if (isZh && sameYear) "MM月 dd日 HH:mm:ss" else if (isZh) "yyyy年 MM月 dd日 HH:mm:ss" else if (sameYear) "MMM d HH:mm:ss" else "MMM d, yyyy HH:mm:ss"
        val formatter = SimpleDateFormat(format, locale)
        // The formatter uses the same default zone as the year comparison, so the two agree near
        // midnight of a new year.
        formatter.timeZone = timeZone
        return formatter.format(Date(savedAt))
    }

    fun showEvent(): NativeHistoryTrackEvent {
        return NativeHistoryUtils.event("show", "")
    }

    fun previewEvent(): NativeHistoryTrackEvent {
        return NativeHistoryUtils.event("preview", "")
    }

    fun restoreButtonEvent(): NativeHistoryTrackEvent {
        return NativeHistoryUtils.event("click", "restore_button")
    }

    fun replaceEvent(): NativeHistoryTrackEvent {
        return NativeHistoryUtils.event("restore", "replace")
    }

    fun saveNewEvent(): NativeHistoryTrackEvent {
        return NativeHistoryUtils.event("restore", "save_new")
    }

    /**
     * A history write succeeded when no save failed, no error message came, and the state heard
     * (0 when the save completed without one) is one the callers go on after (1, 2).
     */
    fun isWriteSuccessful(code: Int, errorMessage: String?, failedCount: Int): Boolean {
        // For example (2, null, 0) succeeds, while (3, null, 0) and (1, "", 1) fail.
        return failedCount == 0 && errorMessage.isNullOrEmpty() && code in 0..2
    }

    fun isConflictError(error: Throwable): Boolean {
        if (error is NoteSync.NoteConflictException) {
            return true
        }
        if (error is UserException && error.errorCode == ErrorCode.DATA_CONFLICT) {
            return true
        }
        val cause = error.cause
        // Walks the cause chain, so a conflict wrapped in other exceptions at any depth still
        // counts.
        return cause != null && NativeHistoryUtils.isConflictError(cause)
    }

    fun toContentSummary(note: Note?): NativeHistoryNoteFingerprint? {
        // Null when the note, its set content hash, or a non-empty hash is missing.
        if (note == null || !note.isSetContentHash) {
            return null
        }
        val hash = note.contentHash
        if (hash == null) {
            return null
        }
        if (hash.isEmpty()) {
            return null
        }
        val title = if (note.title != null) note.title else ""
        val sb = StringBuilder()
        // Each byte becomes two lowercase hex digits, so a 16-byte hash yields 32 characters.
        for (element in hash) {
            sb.append(String.format(Locale.US, "%02x", java.lang.Byte.valueOf(element.toByte())))
        }
        // -1 marks a note whose content length is not set.
        val contentLength = if (note.isSetContentLength) note.contentLength else -1
        return NativeHistoryNoteFingerprint(
            title = title,
            contentHash = sb.toString(),
            contentLength = contentLength
        )
    }

    fun performRestore(
        canRestore: Boolean,
        syncAction: () -> Unit,
        countFunction: () -> Int,
        generateFunction: (Int) -> NativeHistoryGenerateResult,
        waitCheck: () -> Boolean,
        loadLocal: () -> Unit,
        checkFunction: () -> Boolean
    ): OutcomeResult {
        // Nothing runs when restore is not allowed; the failure is SAVE_LOCAL.
        if (!canRestore) {
            return OutcomeResult.Failed(
                failure = NativeHistorySaveOutcome.SAVE_LOCAL,
                restoreParkedEditor = false
            )
        }
        try {
            syncAction.invoke()
        } catch (e: Exception) {
            // A first sync failure is CONFLICT when isConflictError matches, otherwise SYNC.
            val outcome = if (NativeHistoryUtils.isConflictError(e)) NativeHistorySaveOutcome.CONFLICT else NativeHistorySaveOutcome.SYNC
            return OutcomeResult.Failed(
                failure = outcome,
                restoreParkedEditor = false
            )
        }
        var check = false
        // A throwing check counts as false, so counting and generation still run.
        try {
            check = checkFunction.invoke()
        } catch (_: Exception) {
        }
        val result: NativeHistoryGenerateResult
        // A true check skips counting and generation and goes straight to the wait check.
        if (check) {
            result = NativeHistoryGenerateResult.Success
        } else {
            result = try {
                val first = NativeHistoryUtils.generateResult(countFunction, generateFunction)
                // On a conflict, sync once more and generate again
                if (first is NativeHistoryGenerateResult.Unavailable) {
                    try {
                        syncAction.invoke()
                    } catch (syncErr: Exception) {
                        return if (NativeHistoryUtils.isConflictError(syncErr)) {
                            OutcomeResult.Failed(
                                failure = NativeHistorySaveOutcome.CONFLICT,
                                restoreParkedEditor = false
                            )
                        } else {
                            // A non-conflict error from the second sync reaches the catch below
                            // and ends as SYNC.
                            throw syncErr
                        }
                    }
                    // The second result is used as is, so a second Unavailable maps to CONFLICT
                    // below.
                    NativeHistoryUtils.generateResult(countFunction, generateFunction)
                } else {
                    first
                }
            } catch (_: Exception) {
                // Any exception escaping this block, the rethrown sync error included, ends as
                // SYNC.
                return OutcomeResult.Failed(
                    failure = NativeHistorySaveOutcome.SYNC,
                    restoreParkedEditor = false
                )
            }
        }
        // Results are compared by identity; anything other than Success, Unavailable or Limited,
        // such as Cancelled, ends as GENERATE.
        return when {
            // A false wait check fails as WRITE without loading anything.
            result === NativeHistoryGenerateResult.Success ->
                if (!waitCheck.invoke()) OutcomeResult.Failed(
                    failure = NativeHistorySaveOutcome.WRITE,
                    restoreParkedEditor = false
                ) else try {
                    loadLocal.invoke()
                    OutcomeResult.Succeeded
                } catch (e: Exception) {
                    // Only a throwing local load asks the caller to restore the parked editor.
                    OutcomeResult.Failed(
                        failure = NativeHistorySaveOutcome.WRITE,
                        restoreParkedEditor = true
                    )
                }
            result === NativeHistoryGenerateResult.Unavailable -> OutcomeResult.Failed(
                failure = NativeHistorySaveOutcome.CONFLICT,
                restoreParkedEditor = false
            )
            result === NativeHistoryGenerateResult.Limited -> OutcomeResult.Failed(
                failure = NativeHistorySaveOutcome.REPEAT,
                restoreParkedEditor = false
            )
            else -> OutcomeResult.Failed(
                failure = NativeHistorySaveOutcome.GENERATE,
                restoreParkedEditor = false
            )
        }
    }

    private fun generateResult(
        countProvider: () -> Int,
        generator: (Int) -> NativeHistoryGenerateResult
    ): NativeHistoryGenerateResult {
        val usn = countProvider.invoke()
        // A count of zero or less is Unavailable, so usn 0 triggers the one extra sync in
        // performRestore.
        if (usn <= 0) {
            return NativeHistoryGenerateResult.Unavailable
        }
        return try {
            generator.invoke(usn)
        } catch (_: Exception) {
            NativeHistoryGenerateResult.Cancelled
        }
    }
}
