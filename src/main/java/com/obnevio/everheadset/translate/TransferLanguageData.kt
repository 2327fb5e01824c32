/*
 * One language: its display resource, model name and label, with textResId returning the resource.
 */
package com.obnevio.everheadset.translate

data class TransferLanguageData(val languageRes: Int, val language: String, val label: String) : LanguageItem() {

    override val textResId: Int get() {
        return languageRes
    }
}
