/*
 * Tracks which task GUIDs have completed. The set is kept in memory after the first read of
 * completed_tasks.json from the current user's directory, and the file is rewritten whenever a new
 * GUID is added. clearCache drops only the memory copy, so the next call reloads from the file of
 * whichever account is current at that time.
 */
package com.obnevio.peltelio.note.presenter

import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import app.lanlevel.MediaHelper

/**
 * Simple in-memory cache for completed task GUIDs, persisted to a per-user JSON file
 */
object MNCompletedTasksCache {
    private var completedTaskGuids: MutableSet<String>? = null

    private fun completedTasksFile(): File {
        val cacheDir = AccountUtils.file()
            .getUserDirPath(AccountUtils.accountManager().getAccount().getUserId(), true)
        return File(cacheDir, "completed_tasks.json")
    }

    private fun loadFromFile(): MutableSet<String> {
        // Once loaded, the cached set is returned directly, and the file is not read again until
        // clearCache runs.
        completedTaskGuids?.let { return it }
        val file = completedTasksFile()
        val loaded = if (!file.exists()) mutableSetOf() else {
            try {
                val json = file.readText()
                val type = object : TypeToken<Set<String>>() {}.type
                Gson().fromJson<Set<String>>(json, type).toMutableSet()
            } catch (e: Throwable) {
                MediaHelper.logError("Failed to load completed tasks from file", e)
                // A file that cannot be read or parsed gives an empty set, which is then cached
                // like a loaded one.
                mutableSetOf()
            }
        }
        completedTaskGuids = loaded
        return loaded
    }

    fun isTaskCompleted(guid: String): Boolean {
        return loadFromFile().contains(guid)
    }

    fun markTaskCompleted(guid: String) {
        val current = loadFromFile()
        // add returns false for a GUID already in the set, so repeats cause no file write.
        if (current.add(guid)) {
            completedTasksFile().writeText(Gson().toJson(current))
            MediaHelper.logErrorIgnoringCause("Saved completed task: $guid")
        }
    }

    fun clearCache() {
        completedTaskGuids = null
        MediaHelper.logInfo("Cleared completed tasks cache")
    }
}
