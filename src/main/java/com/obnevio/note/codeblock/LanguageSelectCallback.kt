/*
 * Applies a language-set command result to CodeBlockLanguageDialog. On a positive result, it
 * updates the listener, the event state and the selection in the language adapters, then reloads
 * the list.
 */
package com.obnevio.note.codeblock

class LanguageSelectCallback(private val dialog: CodeBlockLanguageDialog, private val language: String) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        // Throws if the result is not a Number; a result of zero or below changes nothing.
        val code = (result as Number).toInt()
        if (code <= 0) {
            return
        }
        dialog.onLanguageSelected?.invoke(language)
        dialog.event.state?.lang = language

        dialog.allLanguageAdapter.selectedLanguage = language
        dialog.allLanguageAdapter.notifyItemRangeChanged(0, dialog.allLanguageAdapter.itemCount)

        dialog.allLanguageAdapter.allLanguageAdapter.apply {
            selectedLanguage = language
            notifyItemRangeChanged(0, itemCount)
        }

        // The search-result adapter is refreshed only while search keywords are set.
        if (dialog.searchKeyWords != null) {
            dialog.languageAdapter.selectedLanguage = language
            dialog.languageAdapter.notifyItemRangeChanged(0, dialog.languageAdapter.itemCount)
        }
        dialog.loadLanguages()
    }
}
