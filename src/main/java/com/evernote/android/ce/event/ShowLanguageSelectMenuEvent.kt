package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * All three fields are required and must be non-null when read from JSON.
 */
@JsonClass(generateAdapter = true)
/**
 * Shows the language select menu of a code block.
 * @param pos: position of code block node
 * @param languages: languages to choose from
 *
 */
data class ShowLanguageSelectMenuEvent(val pos: Int, val languages: List<CodeBlockLanguage>, val index: Int) : CeEvent()
