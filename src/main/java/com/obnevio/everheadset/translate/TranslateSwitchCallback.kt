/*
 * Handles a pick in the dialog's translate list. A TranslateLanguageData item is stored as the
 * dialog's translateType and marked selected in its adapter. Items of any other type are ignored.
 */
package com.obnevio.everheadset.translate

internal class TranslateSwitchCallback(private val dialog: RecDeviceTranslateSettingPage.InnerDialog) :
    (LanguageItem) -> Unit {
    override fun invoke(item: LanguageItem) {
        (item as? TranslateLanguageData)?.apply {
            dialog.translateType = this
            dialog.translateAdapter?.selectedItem = dialog.translateType
            dialog.translateAdapter?.notifyDataSetChanged()
        }
    }
}
