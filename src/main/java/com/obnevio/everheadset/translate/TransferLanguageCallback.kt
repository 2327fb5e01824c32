/*
 * Handles a pick in the dialog's language list. A TransferLanguageData item becomes the dialog's
 * transferLang, is marked selected in its adapter and is passed to updateTranslateSelection. Items
 * of any other type are ignored.
 */
package com.obnevio.everheadset.translate

internal class TransferLanguageCallback(private val dialog: RecDeviceTranslateSettingPage.InnerDialog) :
    (LanguageItem) -> Unit {
    override fun invoke(item: LanguageItem) {
        (item as? TransferLanguageData)?.apply {
            dialog.transferLang = this
            dialog.transferAdapter?.selectedItem = dialog.transferLang
            dialog.transferAdapter?.notifyDataSetChanged()
            dialog.updateTranslateSelection(this)
        }
    }
}
