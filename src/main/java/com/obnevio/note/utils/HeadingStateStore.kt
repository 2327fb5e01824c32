/*
 * Persists each note's heading state as Gson JSON, one file per note guid under a "HeadingState"
 * folder in app-private storage. Saving writes the whole HeadingState, and loading reads back only
 * its folded list.
 */
package com.obnevio.note.utils

import android.content.Context
import com.evernote.note.composer.richtext.ce.beans.HeadingState
import com.google.gson.Gson

import java.io.File

object HeadingStateStore {
    private val gson = Gson()

    /**
     * Returns null when the guid is null or empty or when no file has been saved for that note.
     */
    fun loadFoldedState(context: Context, noteGuid: String?): List<String>? {
        if (noteGuid.isNullOrEmpty()) return null
        val dir = File(context.filesDir, "HeadingState")
        val file = File(dir, noteGuid)
        if (!file.exists()) return null
        // Gson returns null for empty text, so the safe call then yields null instead of throwing.
        val headingState = gson.fromJson(file.readText(), HeadingState::class.java)
        return headingState?.folded
    }

    /** Deletes the saved states of all notes (the user's data is wiped, as on sign-out). */
    @JvmStatic
    fun clear(context: Context) {
        File(context.filesDir, "HeadingState").deleteRecursively()
    }

    fun saveHeadingState(context: Context, headingState: HeadingState?) {
        val noteGuid = headingState?.noteGuid
        // A null state or blank guid is ignored, since the guid is the file name.
        if (noteGuid.isNullOrEmpty()) return
        val dir = File(context.filesDir, "HeadingState")
        // The folder must exist before writing; a later save for the same note overwrites the
        // file.
        dir.mkdirs()
        val file = File(dir, noteGuid)
        val json = gson.toJson(headingState)
        file.writeText(json)
    }
}
