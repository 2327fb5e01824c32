/*
 * Click handler for one language row: it passes that row's language to the adapter's
 * onItemSelected.
 */
package com.obnevio.everreccard.ui.dialog

import com.obnevio.record.model.SupportLanguage

internal class LanguageClickAction(
        val adapter: LanguageSelectBottomSheet.LanguageAdapter,
        val language: SupportLanguage
    ) : () -> Unit {
        override fun invoke() {
            adapter.onItemSelected(language)
        }
    }
