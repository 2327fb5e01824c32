/*
 * Hands a chosen language to the sheet's callback, if one is set, and then dismisses the sheet.
 */
package com.obnevio.everreccard.ui.dialog

import com.obnevio.record.model.SupportLanguage

internal class LanguageSelectAction(
        val sheet: LanguageSelectBottomSheet
    ) : (SupportLanguage) -> Unit {
        override fun invoke(language: SupportLanguage) {
            sheet.languageSelectCallback?.invoke(language)
            sheet.dismissAllowingStateLoss()
        }
    }
